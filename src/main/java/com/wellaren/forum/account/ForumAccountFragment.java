/*
 * Shows a forum module's account screen as two cards, one for the account and one for the forum,
 * and routes taps, menu actions and search to other forum activities. onActivityCreated reads the
 * module id, looks up the module and starts LoadAccountTask with both cards hidden. The task loads
 * the forum config and signs in with stored credentials in the background. It then builds fresh
 * AccountCard and ForumCard instances from the module's current state, shows them and fades out
 * the progress bar. Refresh, request code 111 and sign-out all change or reload this state.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.common.ColorHelper;
import com.wellaren.common.ErrorLogger;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.forum.BaseFragment;
import com.wellaren.util.BackgroundTask;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.news_latest.R;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

public final class ForumAccountFragment extends BaseFragment implements
		SearchView.OnCloseListener, SearchView.OnQueryTextListener {

	/**
	 * The most recent load; the refresh menu starts a new one only when this is null or has
	 * finished.
	 */
	private LoadAccountTask loadTask;

	private CardViewNative accountCard;
	private CardViewNative forumCard;
	protected ApplicationContext appContext;
	/**
	 * Taken from the "ARG_MODULE_ID" argument and passed to every forum manager call and every
	 * activity launched from here.
	 */
	protected long moduleId;
	protected MenuItem searchMenuItem = null;
	/**
	 * Module looked up by moduleId; LoadAccountTask fills its config and user, and both cards read
	 * them to decide which rows to show.
	 */
	private ForumModule account;
	private SearchView searchView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this flag Android never calls onCreateOptionsMenu for this fragment, so the
		// search and refresh items would not appear.
		setHasOptionsMenu(true);
		// The application object must be an ApplicationContext or this cast throws; config,
		// forumManager and credentialStore are all read through it.
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		View v = null;
		// A theme value of "DARK" picks the dark layout; any other value falls to the light one,
		// and the card row layouts and title colors use the same test.
		if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
			v = inflater.inflate(R.layout.forum_account_dark, null);
		} else {
			v = inflater.inflate(R.layout.forum_account_light, null);
		}
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Bundle.getLong returns 0 when the key is absent, so a fragment created without this
		// argument looks up module 0.
		moduleId = getArguments().getLong("ARG_MODULE_ID");
		account = appContext.forumManager.getModule(moduleId);
		// The cards are found through the activity's view tree and hidden until the first load
		// finishes, so empty cards never flash on screen.
		accountCard = (CardViewNative) getActivity().findViewById(
				R.id.card_account);
		accountCard.setVisibility(View.GONE);
		forumCard = (CardViewNative) getActivity().findViewById(
				R.id.card_forum);
		forumCard.setVisibility(View.GONE);
		loadTask = new LoadAccountTask();
		loadTask.execute();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_browse_option_menu, menu);
		try {
			MenuItem refreshMenuItem = menu.findItem(R.id.menu_refresh);
			this.searchMenuItem = menu.findItem(R.id.menu_search);
			// Search is offered only when guests may search or the user is signed in, and only
			// inside MainActivity; otherwise the item is hidden. If account is still null here,
			// the exception goes to the outer catch and the menu stays as inflated.
			if ((account.isGuestSearchEnabled() || account.isSignedIn()) && getActivity() instanceof MainActivity) {
				this.searchMenuItem.setVisible(true);
				searchView = (SearchView) this.searchMenuItem.getActionView();
				// The inner try lets the icon coloring below still run when the search view setup
				// fails.
				try {
					searchView.setIconifiedByDefault(true);
					searchView.setQueryHint(getString(R.string.search_hint));
					// Searchable info comes from the host activity's component.
					SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
					if (null != searchManager) {
						SearchableInfo searchableInfo = searchManager.getSearchableInfo(getActivity().getComponentName());
						searchView.setSearchableInfo(searchableInfo);
					}
					searchView.setOnQueryTextListener(this);
					searchView.setOnCloseListener(this);
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}

				// parseColor throws on a malformed color string, which the outer catch logs; when
				// ColorHelper reports white as the contrasting color, the white icons are used.
				if (ColorHelper.getContrastColor(Color.parseColor(appContext.config.theme.ActionBarBgColor)) == Color.WHITE) {
					refreshMenuItem.setIcon(R.drawable.ic_refresh_white_24dp);
					this.searchMenuItem.setIcon(R.drawable.ic_search_white_24dp);
				} else {
					refreshMenuItem.setIcon(R.drawable.ic_refresh_black_24dp);
					this.searchMenuItem.setIcon(R.drawable.ic_search_black_24dp);
				}
			} else {
				// In this branch the refresh icon keeps whatever icon the menu resource gives it.
				this.searchMenuItem.setVisible(false);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_refresh) {
			// A tap while a load is still running is ignored, so two loads never overlap through
			// this path.
			if ((loadTask == null) || loadTask.status == BackgroundTask.Status.FINISHED) {
				// Reload the account in the background
				loadTask = new LoadAccountTask();
				loadTask.execute();
			}
		}
		// Always delegates to super, so the item is not reported as handled here.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 111 triggers a reload; any other result is left to super.
		if (requestCode == 111) {
			// Reload the account in the background
			loadTask = new LoadAccountTask();
			loadTask.execute();
		}
	}

	/**
	 * Loads config and session off the UI thread, then rebuilds both cards from whatever state the
	 * module ends up in.
	 */
	private final class LoadAccountTask extends BackgroundTask {

		@Override
		protected Object doInBackground() {
			return loadAccount();
		}

		/**
		 * Config is fetched only when missing, and sign-in runs only when there is no user.
		 * Credentials already held by the manager win over the stored ones. Any exception is
		 * logged and gives false, but onPostExecute builds the cards whatever the result.
		 */
		private Boolean loadAccount() {
			try {
				if (account.config == null) {
					appContext.forumManager.loadConfig(moduleId);
				}
				if (account.user == null) {
					if (!appContext.forumManager.hasCredentials()) {
						String username = appContext.credentialStore.getUserName(account);
						String password = appContext.credentialStore.getPassword(account);
						appContext.forumManager.setCredentials(username, password);
					}
					appContext.forumManager.signIn(moduleId);
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				return false;
			}

			return true;
		}

		@Override
		protected void onPreExecute() {
			try {
				// getView() can be null before the view exists; the resulting exception is logged
				// rather than stopping the load.
				ProgressBar progressBar = (ProgressBar) getView().findViewById(
						R.id.progress);
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			// If the fragment has been detached by the time the work finishes, it returns before
			// getString or any view access, which would fail on a detached fragment.
			if (!ForumAccountFragment.this.isAdded()) {
				return;
			}
			// New card objects are built on every load so the rows match the current sign-in
			// state, for example after a sign-out.
			AccountCard card = new AccountCard(appContext);
			card.A();

			// The first load attaches the card directly; later loads pass the new card to the
			// existing view instead.
			if (accountCard.getCard() == null) {
				accountCard.setCard(card);
			} else {
				accountCard.a(card);
			}
			accountCard.setVisibility(View.VISIBLE);
			ForumCard forumcard = new ForumCard(appContext);
			forumcard.A();

			if (forumCard.getCard() == null) {
				forumCard.setCard(forumcard);
			} else {
				forumCard.a(forumcard);
			}
			forumCard.setVisibility(View.VISIBLE);
			final ProgressBar progressBar;
			try {
				// The bar fades out and is hidden only when the animation ends, through
				// HideProgressListener.
				if (getView() != null) {
					progressBar = (ProgressBar) getView().findViewById(
							R.id.progress);
					Animation fadeOut = AnimationUtils.loadAnimation(
							getActivity(), R.anim.fade_out_fast);
					fadeOut.setAnimationListener(new HideProgressListener(
							progressBar));
					progressBar.startAnimation(fadeOut);
				}
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
		}

		@Override
		protected void onCancelled() {

		}

	}

	/**
	 * An animation alone does not change visibility, so without setting GONE at the end the bar
	 * would reappear once the fade finished.
	 */
	final class HideProgressListener implements Animation.AnimationListener {

		private ProgressBar progressBar;

		public HideProgressListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

	}

	/**
	 * Forum card listing an optional People row followed by a Statistics row.
	 */
	public final class ForumCard extends it.gmariotti.cardslib.library.prototypes.a_2 {

		private List<c> cardItems;

		public ForumCard(Context context) {
			super(context);
		}

		@Override
		protected i a() {

			ForumHeaderCard header = new ForumHeaderCard(m());

			header.a(getString(R.string.forum));
			return header;
		}

		@Override
		protected void b() {

			a(false);
		}

		public final class ForumHeaderCard extends i {
			/**
			 * ForumCard.a() leaves this unset, so the forum header always hides its icon.
			 */
			public String imageUrl;

			public ForumHeaderCard(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			/**
			 * Hides the icon when there is no URL; otherwise it loads the URL through Fresco, with
			 * a failure only logged. The title text and its theme color are set either way.
			 */
			@Override
			public void a(View view) {
				if (view != null) {

					SimpleDraweeView iconImageView = (SimpleDraweeView) view
							.findViewById(R.id.card_header_ico);
					if (iconImageView != null) {
						if (TextUtils.isEmpty(imageUrl)) {
							iconImageView.setVisibility(View.GONE);
						} else {
							try {
								PipelineDraweeControllerBuilder builder = Fresco
										.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(
												Uri.parse(imageUrl))
												.build());
								// With autoplay off, an animated image shows without starting its
								// animation.
								builder.setAutoPlayAnimations(false);
								// Passing the old controller lets Fresco reuse it instead of
								// building a fresh one each time the header binds.
								iconImageView.setController(builder
										.setOldController(iconImageView.getController())
										.build());
							} catch (Exception ex) {
								ErrorLogger.log(ex);
							}
						}
					}

					TextView textView = (TextView) view
							.findViewById(R.id.card_header_title);
					if (textView != null) {
						textView.setText(A);
						if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
							textView.setTextColor(appContext.getResources()
									.getColor(R.color.theme_dark_title));
						} else {
							textView.setTextColor(appContext.getResources()
									.getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}

		@Override
		protected List<c> c() {
			// The list is rebuilt on every call, so rows track the module's current config and
			// user.
			cardItems = new ArrayList<c>();
			// Config flags are strings: only exactly "1" enables a feature, and null counts as
			// disabled.
			// people list needs the forum config and either guest access or a signed-in user
			if (account.config != null && !account.isPeopleHidden()
					&& ((account.config.guestPeopleEnabled != null && account.config.guestPeopleEnabled.equals("1"))
							|| account.isSignedIn())) {
				// Example: with guestPeopleEnabled "0" and no user, no People row; after sign-in
				// the same config shows it, unless the module hides people.
				ForumRowItem item = new ForumRowItem(this);
				item.title = getString(R.string.people);
				item.key = "PEOPLE";
				item.iconResId = R.drawable.ic_group_grey600_48dp;
				cardItems.add(item);
			}

			// Statistics is added unconditionally, so this card always has at least one row.
			ForumRowItem item = new ForumRowItem(this);
			item.title = getString(R.string.statistics);
			item.key = "STATISTICS";
			item.iconResId = R.drawable.ic_view_list_grey600_18dp;
			cardItems.add(item);

			return cardItems;
		}

		/**
		 * No row sets value, so row_value receives null, which a TextView shows as empty text.
		 */
		@Override
		public View a(c cardItem, View convertView) {
			TextView textViewField = (TextView) convertView
					.findViewById(R.id.row_label);
			TextView textViewValue = (TextView) convertView
					.findViewById(R.id.row_value);
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.icon);
			ForumRowItem item = (ForumRowItem) cardItem;
			textViewField.setText(item.title);
			textViewValue.setText(item.value);
			imageView.setImageResource(item.iconResId);
			// Tints every icon the same light blue, at alpha 200 of 255, about 78 percent opacity.
			imageView.setColorFilter(Color.argb(200, 60, 178, 239));
			return convertView;
		}

		@Override
		public int d() {
			if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}

		public final class ForumRowItem extends a_3 {

			public String title;
			public String value;
			public int iconResId;
			public String key;

			public ForumRowItem(b_2 parent) {
				super(parent);

				// The click action is chosen by key; a key matching no branch does nothing, and a
				// null key would throw on equals.
				a(new d() {
					@Override
					public void a(c cardItem) {
						ForumRowItem sItem = (ForumRowItem) cardItem;
						if (sItem.key.equals("STATISTICS")) {
							Intent i = new Intent(appContext,
									ForumStatisticsActivity.class);
							i.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(i);
						} else if (sItem.key.equals("PEOPLE")) {
							Intent i = new Intent(appContext,
									ForumPeopleActivity.class);
							i.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(i);
						}
					}
				});
			}
		}

	}

	public final class AccountCard extends it.gmariotti.cardslib.library.prototypes.a_2 {

		private List<c> cardItems;

		public AccountCard(Context context) {
			super(context);
		}

		@Override
		protected i a() {

			AccountHeaderCard header = new AccountHeaderCard(m());

			// The signed-in header shows the user name and avatar URL. Otherwise it shows the
			// generic account title with no URL, which makes the header fall back to the default
			// avatar.
			if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName)) {
				header.a(account.user.userName);
				header.imageUrl = account.user.avatarUrl;
			} else {
				header.a(getString(R.string.account));
			}

			return header;
		}

		@Override
		protected void b() {

			a(false);
		}

		public final class AccountHeaderCard extends i {
			public String imageUrl;

			public AccountHeaderCard(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			/**
			 * Unlike the forum header, an empty URL shows a default avatar drawable matching the
			 * theme rather than hiding the icon. Any load failure is logged and the title is still
			 * set.
			 */
			@Override
			public void a(View view) {
				if (view != null) {

					SimpleDraweeView iconImageView = (SimpleDraweeView) view
							.findViewById(R.id.card_header_ico);
					if (iconImageView != null) {
						try {
							if (TextUtils.isEmpty(imageUrl)) {
								if (appContext.config.theme.PrimaryBgColor
										.equals("DARK")) {
									PipelineDraweeControllerBuilder builder = Fresco
											.newDraweeControllerBuilder()
											.setImageRequest(ImageRequestBuilder
													.newBuilderWithSource(UriUtil.getUriForResourceId(R.drawable.default_avatar_dark))
													.build());
									builder.setAutoPlayAnimations(false);
									iconImageView.setController(builder
											.setOldController(iconImageView.getController())
											.build());
								} else {
									PipelineDraweeControllerBuilder builder = Fresco
											.newDraweeControllerBuilder()
											.setImageRequest(ImageRequestBuilder
													.newBuilderWithSource(UriUtil.getUriForResourceId(R.drawable.default_avatar_light))
													.build());
									builder.setAutoPlayAnimations(false);
									iconImageView.setController(builder
											.setOldController(iconImageView.getController())
											.build());
								}
							} else {
								PipelineDraweeControllerBuilder builder = Fresco
										.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(
												Uri.parse(imageUrl))
												.build());
								builder.setAutoPlayAnimations(false);
								iconImageView.setController(builder
										.setOldController(iconImageView.getController())
										.build());
							}
						} catch (Exception ex) {
							ErrorLogger.log(ex);
						}
					}

					TextView textView = (TextView) view
							.findViewById(R.id.card_header_title);
					if (textView != null) {
						textView.setText(A);
						if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
							textView.setTextColor(appContext.getResources()
									.getColor(R.color.theme_dark_title));
						} else {
							textView.setTextColor(appContext.getResources()
									.getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}

		@Override
		protected List<c> c() {
			// Rows come in a fixed order: Sign in and Sign up when signed out; Messages,
			// Conversations, Profile and Sign out when signed in. Example: signed in with messages
			// off and conversations on gives Conversations, Profile, Sign out.
			cardItems = new ArrayList<c>();
			if (!account.isSignedIn()) {
				AccountRowItem item = new AccountRowItem(this);
				item.title = getString(R.string.sign_in);
				item.key = "SIGNIN";
				item.iconResId = R.drawable.ic_person_grey600_18dp;
				cardItems.add(item);
			}

			if (!account.isSignedIn()) {
				// Sign-up needs the config loaded and its flag exactly "1"; a missing config hides
				// the row.
				if (account.config != null && account.config.signUpEnabled != null
						&& account.config.signUpEnabled.equals("1")) {
					AccountRowItem item = new AccountRowItem(this);
					item.title = getString(R.string.sign_up);
					item.key = "SIGNUP";
					item.iconResId = R.drawable.ic_person_grey600_18dp;
					cardItems.add(item);
				}
			}

			if (account.isSignedIn() && account.isMessageEnabled()) {
				AccountRowItem item = new AccountRowItem(this);
				item.title = getString(R.string.messages);
				item.key = "MESSAGE";
				item.iconResId = R.drawable.ic_message_grey600_18dp;
				cardItems.add(item);
			}

			if (account.isSignedIn() && account.isConversationEnabled()) {
				AccountRowItem item = new AccountRowItem(this);
				item.title = getString(R.string.conversations);
				item.key = "CONVERSATION";
				item.iconResId = R.drawable.ic_message_grey600_18dp;
				cardItems.add(item);
			}

			if (account.isSignedIn()) {
				AccountRowItem item = new AccountRowItem(this);
				item.title = getString(R.string.profile);
				item.key = "PROFILE";
				item.iconResId = R.drawable.ic_account_circle_grey600_48dp;
				cardItems.add(item);
			}

			if (account.isSignedIn()) {
				AccountRowItem item = new AccountRowItem(this);
				item.title = getString(R.string.sign_out);
				item.key = "SIGNOUT";
				item.iconResId = R.drawable.ic_person_grey600_18dp;
				cardItems.add(item);
			}

			return cardItems;
		}

		@Override
		public View a(c cardItem, View convertView) {
			TextView textViewField = (TextView) convertView
					.findViewById(R.id.row_label);
			TextView textViewValue = (TextView) convertView
					.findViewById(R.id.row_value);
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.icon);
			AccountRowItem item = (AccountRowItem) cardItem;
			textViewField.setText(item.title);
			textViewValue.setText(item.value);
			imageView.setImageResource(item.iconResId);
			imageView.setColorFilter(Color.argb(200, 60, 178, 239));
			return convertView;
		}

		@Override
		public int d() {
			if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}

		public final class AccountRowItem extends a_3 {

			public String title;
			public String value;
			public int iconResId;
			public String key;

			public AccountRowItem(b_2 parent) {
				super(parent);

				a(new d() {
					@Override
					public void a(c cardItem) {
						AccountRowItem sItem = (AccountRowItem) cardItem;
						if (sItem.key.equals("MESSAGE")) {
							Intent i = new Intent(appContext,
									ForumMessageActivity.class);
							i.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(i);
						} else if (sItem.key.equals("CONVERSATION")) {
							Intent i = new Intent(appContext,
									ForumConversationActivity.class);
							i.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(i);
						} else if (sItem.key.equals("SETTINGS")) {
							Intent i = new Intent(appContext,
									ForumSettingsActivity.class);
							i.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(i);
						} else if (sItem.key.equals("PEOPLE")) {
							Intent i = new Intent(appContext,
									ForumPeopleActivity.class);
							i.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(i);
						} else if (sItem.key.equals("PROFILE")) {
							// Sign-in state is checked again at tap time, since it may have
							// changed after the card was built; the profile screen gets the user's
							// name and id.
							if (account.isSignedIn()) {
								Intent i = new Intent(appContext,
										ForumProfileActivity.class);
								i.putExtra("ARG_MODULE_ID", moduleId);
								i.putExtra("ARG_USER_NAME", account.user.userName);
								i.putExtra("ARG_USER_ID", account.user.userId);
								getActivity().startActivity(i);
							}
						} else if (sItem.key.equals("SIGNIN")) {
							Intent i = new Intent(appContext,
									ForumSignInActivity.class);
							i.putExtra("ARG_MODULE_ID", moduleId);
							// Sign-in and sign-up are started on the host activity with request
							// codes 3 and 7.
							getActivity().startActivityForResult(i, 3);
						} else if (sItem.key.equals("SIGNUP")) {
							Intent i = new Intent(appContext,
									ForumSignUpActivity.class);
							i.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivityForResult(i, 7);
						} else if (sItem.key.equals("SIGNOUT")) {
							// The null listener on "no" just dismisses the dialog with nothing
							// changed.
							new AlertDialog.Builder(getActivity())
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setMessage(
											getString(R.string.sign_out_prompt))
									.setPositiveButton(
											getString(R.string.yes),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Local state is cleared right away. SignOutTask
													// runs in the background, and refresh is called
													// without waiting for it. The host must be a
													// MainActivity or the cast throws.
													account.user = null;
													appContext.credentialStore
															.setUserName(account, null);
													appContext.credentialStore.setPassword(account,
															null);
													new SignOutTask().execute();
													((MainActivity) getActivity())
															.refresh();
												}
											}).setNegativeButton(getString(R.string.no), null).show();
						}
					}
				});
			}

		}

	}

	/**
	 * Sends the sign-out and then clears the manager's session and token whatever the sign-out
	 * call returns.
	 */
	private final class SignOutTask extends BackgroundTask {

		private boolean loaded;

		@Override
		protected Object doInBackground() {
			// The sign-out result is stored in loaded.
			loaded = appContext.forumManager.signOut(moduleId);
			appContext.forumManager.session = null;
			appContext.forumManager.sessionToken = null;
			return null;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Object result) {
			// Only checks that the fragment is still attached; no views are updated after sign-out
			// here.
			try {
				if (!isAdded()) {
					return;
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				return;
			}
		}

		@Override
		protected void onCancelled() {

		}

	}

	@Override
	public boolean onClose() {
		// Returning false lets SearchView carry out its default close behavior.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Returning false leaves text changes to SearchView's default handling; there is no live
		// search.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Opens the search screen with the module id and the submitted query, then collapses the
		// search view. Returning true marks the submit as handled, so SearchView does not launch
		// its own search.
		Intent i = new Intent(appContext, ForumSearchActivity.class);
		i.putExtra("ARG_MODULE_ID", moduleId);
		i.putExtra("ARG_SEARCH_QUERY", query);
		getActivity().startActivity(i);
		this.searchMenuItem.collapseActionView();
		return true;
	}

}

/*
 * Drives MainActivity and ForumStatisticsActivity under Robolectric against a local HTTP server
 * fed from stubs/forum.json. Every AsyncTask goes to a paused executor, so nothing runs in the
 * background until settle() pumps it together with the main looper. Tests shape the server's
 * answers by editing the JSON, store credentials before opening a screen, and read cards as lists
 * of labels. Each test gets a fresh application, so changes to the settings or the module stay
 * within one test.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.news_latest.R;
import com.sun.net.httpserver.HttpServer;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.stub.ForumServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The account and statistics screens, run as the app joins them, against the forum server's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ForumScreensTest.DeviceApplication.class)
public class ForumScreensTest {

	/** The app with the native library folder that a device gives it, where the image library looks. */
	public static class DeviceApplication extends ApplicationContext {
		@Override
		public void onCreate() {
			// Must come before super.onCreate, which initialises the image library.
			getApplicationInfo().nativeLibraryDir = getCacheDir().getPath();
			super.onCreate();
		}
	}

	/**
	 * Holds submitted tasks until runAll, which returns how many ran.
	 */
	private final PausedExecutorService background = new PausedExecutorService();
	private ApplicationContext app;
	private ForumModule module;
	private JSONObject data;
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		// Routes every AsyncTask, and so every BackgroundTask, to the paused executor; this must
		// happen before any screen opens.
		ShadowPausedAsyncTask.overrideExecutor(background);
		app = (ApplicationContext) RuntimeEnvironment.getApplication();
		// As an app built for the current platform: a screen started from outside an activity throws.
		app.getApplicationInfo().targetSdkVersion = android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM;
		// The module that ForumManager holds; this assumes settings.json gives it id 1, the id
		// every intent here carries.
		module = app.forumManager.getModule(1);
		// Tests edit this object to change what the server answers.
		data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/forum.json")), "UTF-8"));
		server = ForumServer.start(data, 0);
		// ForumManager holds this same ForumModule, so its calls now reach the local server; the
		// port is read back after the server starts.
		module.url = "http://localhost:" + server.getAddress().getPort() + "/forum";
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** Runs the background tasks and what they post, until nothing is left. */
	private void settle() {
		// Runs at least one pass, so main-thread posts run even when no task is queued; idling can
		// post new tasks, which the loop then runs in turn.
		do {
			background.runAll();
			shadowOf(Looper.getMainLooper()).idle();
		} while (background.hasQueuedTasks());
	}

	private MainActivity openAccount(String userName, String password) {
		// Stored before the screen is built, because it reads them while loading; null for both
		// leaves nothing stored, so the screen loads signed out.
		app.credentialStore.setUserName(module, userName);
		app.credentialStore.setPassword(module, password);
		// setup() takes the activity through create, start and resume; settle() then runs its
		// loading.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		return activity;
	}

	private Activity openStatistics() {
		// Carries module 1 as ARG_MODULE_ID, as a started screen would receive it.
		Intent intent = new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L);
		Activity activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
		settle();
		return activity;
	}

	/** The card's title, then one "label" or "label=value" a row. */
	private static List<String> card(Activity activity, int cardId) {
		ViewGroup card = (ViewGroup) activity.findViewById(cardId);
		List<String> lines = new ArrayList<String>();
		// Child 0 is the header; each later child is one row.
		lines.add(((TextView) card.getChildAt(0).findViewById(R.id.card_header_title)).getText().toString());
		for (int i = 1; i < card.getChildCount(); i++) {
			String value = ((TextView) card.getChildAt(i).findViewById(R.id.row_value)).getText().toString();
			// An empty value leaves only the label, such as "Sign in"; otherwise the line reads
			// like "Threads=2".
			lines.add(((TextView) card.getChildAt(i).findViewById(R.id.row_label)).getText()
					+ (value.isEmpty() ? "" : "=" + value));
		}
		return lines;
	}

	private static void tap(Activity activity, int cardId, String label) {
		ViewGroup card = (ViewGroup) activity.findViewById(cardId);
		for (int i = 1; i < card.getChildCount(); i++) {
			if (((TextView) card.getChildAt(i).findViewById(R.id.row_label)).getText().toString().equals(label)) {
				card.getChildAt(i).performClick();
				return;
			}
		}
		// Fails the test by name when the card has no such row.
		throw new AssertionError("no row " + label);
	}

	/** The image that the card's header icon asks the image library for. */
	private static String requestedImage(Activity activity) {
		String controller = String.valueOf(((SimpleDraweeView) activity.findViewById(R.id.card_header_ico)).getController());
		// Keeps the text after "ImageRequest{uri=" up to the next comma, which is the requested
		// image's URI.
		return controller.replaceFirst(".*ImageRequest\\{uri=([^,]*),.*", "$1");
	}

	private static int iconOf(Activity activity, int itemId) {
		// The drawable's source resource id tells which icon, white or black, the menu got.
		return shadowOf(shadowOf(activity).getOptionsMenu().findItem(itemId).getIcon()).getCreatedFromResId();
	}

	private Intent nextStarted(Class<?> screen) {
		// Takes the next Intent from the application's queue of started screens, so each call
		// checks one start; every one must carry module 1.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
		return intent;
	}

	@Test
	public void openSignsInWithStoredCredentialsInTheDarkTheme() {
		MainActivity activity = openAccount("alice", "secret");

		// Signed in, the card's title is the user name and its rows are the signed-in ones.
		assertEquals(Arrays.asList("alice", "Messages", "Conversations", "Profile", "Sign out"),
				card(activity, R.id.card_account));
		assertEquals(Arrays.asList("Forum", "People", "Statistics"), card(activity, R.id.card_forum));
		TextView title = (TextView) activity.findViewById(R.id.card_header_title);
		assertEquals(app.getResources().getColor(R.color.theme_dark_title), title.getCurrentTextColor());
		assertEquals(UriUtil.getUriForResourceId(R.drawable.default_avatar_dark).toString(), requestedImage(activity));
		View progress = activity.findViewById(R.id.progress);
		// Moves the main clock on by a second, so work posted with a delay of up to that long has
		// run before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, progress.getVisibility());
	}

	@Test
	public void aWrongPasswordLeavesTheSignedOutRowsInTheLightTheme() throws Exception {
		// config.theme is the settings object that every screen reads, so the light layouts are
		// used.
		app.config.theme.PrimaryBgColor = "LIGHT";
		// The server now lets guests see people, yet the module's peopleHidden keeps the People
		// row out.
		data.getJSONObject("config").put("guestPeopleEnabled", "1");
		module.peopleHidden = true;
		// The server refuses this password, so the screen shows the signed-out rows.
		MainActivity activity = openAccount("alice", "wrong");

		assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), card(activity, R.id.card_account));
		assertEquals(Arrays.asList("Forum", "Statistics"), card(activity, R.id.card_forum));
		TextView title = (TextView) activity.findViewById(R.id.card_header_title);
		assertEquals(app.getResources().getColor(R.color.theme_light_title), title.getCurrentTextColor());
		assertEquals(UriUtil.getUriForResourceId(R.drawable.default_avatar_light).toString(), requestedImage(activity));
	}

	@Test
	public void rowsOpenTheirScreensAndSigningInTurnsTheCard() {
		MainActivity activity = openAccount(null, null);
		assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), card(activity, R.id.card_account));

		tap(activity, R.id.card_account, "Sign up");
		// Sign up is also started for a result.
		Intent signUp = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(ForumSignUpActivity.class.getName(), signUp.getComponent().getClassName());
		tap(activity, R.id.card_account, "Sign in");
		org.robolectric.shadows.ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
		// 3 is the request code that MainActivity.onActivityResult answers with refresh().
		assertEquals(3, signIn.requestCode);
		// Built from the same intent, so it reads the module id that the account screen sent.
		ForumSignInActivity signInScreen = Robolectric.buildActivity(ForumSignInActivity.class, signIn.intent).setup().get();
		ViewGroup form = (ViewGroup) signInScreen.findViewById(android.R.id.content);
		// The content view's only child is the form's LinearLayout, holding name, password and
		// button.
		ViewGroup fields = (ViewGroup) form.getChildAt(0);
		((TextView) fields.getChildAt(0)).setText("bob");
		((TextView) fields.getChildAt(1)).setText("hunter2");
		fields.getChildAt(2).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(signInScreen).getResultCode());
		// Hands RESULT_OK to MainActivity, which builds a new account fragment that signs in as
		// bob with the credentials just stored.
		shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, null);
		settle();
		assertEquals(Arrays.asList("bob", "Messages", "Conversations", "Profile", "Sign out"),
				card(activity, R.id.card_account));

		tap(activity, R.id.card_account, "Messages");
		nextStarted(ForumMessageActivity.class);
		tap(activity, R.id.card_account, "Conversations");
		nextStarted(ForumConversationActivity.class);
		tap(activity, R.id.card_account, "Profile");
		Intent profile = nextStarted(ForumProfileActivity.class);
		assertEquals("bob", profile.getStringExtra("ARG_USER_NAME"));
		// User id 2 comes from the server's answer to bob's sign-in.
		assertEquals(2L, profile.getLongExtra("ARG_USER_ID", 0));
		tap(activity, R.id.card_forum, "People");
		nextStarted(ForumPeopleActivity.class);
		tap(activity, R.id.card_forum, "Statistics");
		nextStarted(ForumStatisticsActivity.class);
	}

	@Test
	public void signOutAsksThenDropsTheUserTheCredentialsAndTheSession() throws Exception {
		MainActivity activity = openAccount("alice", "secret");
		// The server counts three online while alice's session is open, and two after it ends.
		assertEquals(Long.valueOf(3), app.forumManager.getStatistics(1).data.totalOnline);

		tap(activity, R.id.card_account, "Sign out");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to sign out?", shadowOf(dialog).getMessage().toString());
		// Confirms; settle() then runs the sign-out call and the reload.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();

		assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), card(activity, R.id.card_account));
		assertNull(app.credentialStore.getUserName(module));
		assertNull(app.forumManager.session);
		assertEquals(Long.valueOf(2), app.forumManager.getStatistics(1).data.totalOnline);
	}

	@Test
	public void refreshAndResult111ReloadOnceAndIconsAreWhiteOnADarkActionBar() {
		MainActivity activity = openAccount(null, null);
		// Stored after the first load, so only a reload can sign alice in.
		app.credentialStore.setUserName(module, "alice");
		app.credentialStore.setPassword(module, "secret");

		MenuItem refresh = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_refresh);
		// Two taps in a row start a single load task, as runAll shows.
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		assertEquals(1, background.runAll());
		settle();
		assertEquals("alice", card(activity, R.id.card_account).get(0));

		ViewGroup accountCard = (ViewGroup) activity.findViewById(R.id.card_account);
		Object shown = ((it.gmariotti.cardslib.library.view.CardViewNative) accountCard).getCard();
		// Result 111 sent to the fragment also rebuilds its card, replacing the card object shown
		// before.
		activity.getSupportFragmentManager().getFragments().get(0).onActivityResult(111, Activity.RESULT_OK, null);
		settle();
		assertNotSame(shown, ((it.gmariotti.cardslib.library.view.CardViewNative) accountCard).getCard());

		// The menu is read again after a fresh fragment; a dark action bar colour gets the white
		// icons.
		activity.refresh();
		settle();
		assertEquals(R.drawable.ic_refresh_white_24dp, iconOf(activity, R.id.menu_refresh));
		assertEquals(R.drawable.ic_search_white_24dp, iconOf(activity, R.id.menu_search));
	}

	@Test
	public void aSubmittedSearchOpensTheSearchScreenAndCollapses() {
		MainActivity activity = openAccount(null, null);
		activity.refresh();
		settle();

		MenuItem search = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search);
		assertTrue(search.isVisible());
		// Expanding the view, then submitting with setQuery's true flag, must start the search
		// screen.
		search.expandActionView();
		((SearchView) search.getActionView()).setQuery("rules", true);

		Intent intent = nextStarted(ForumSearchActivity.class);
		assertEquals("rules", intent.getStringExtra("ARG_SEARCH_QUERY"));
		assertFalse(search.isActionViewExpanded());
	}

	@Test
	public void statisticsShowOneGroupedRowPerCountInOrder() throws Exception {
		// 12345 appears with grouping separators, as 12,345.
		data.put("guestsOnline", 12345);
		Activity activity = openStatistics();

		// The rows follow a fixed order: threads, posts, members, active members, online, guests
		// online.
		assertEquals(Arrays.asList("Statistics", "Threads=2", "Posts=5", "Members=3", "Active members=2",
				"Online=12,345", "Guests online=12,345"), card(activity, R.id.card_statistics_stats));
		assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
	}

	@Test
	public void aLongValueIsCutAndItsRowToastsItWhole() throws Exception {
		// A value too long for its row is cut: the 23-character grouped number shows its first 19
		// characters and "...", and tapping the row toasts the whole number.
		data.put("guestsOnline", 123456789012345678L);
		Activity activity = openStatistics();

		assertEquals("Guests online=123,456,789,012,345...", card(activity, R.id.card_statistics_stats).get(6));
		tap(activity, R.id.card_statistics_stats, "Guests online");
		assertEquals("123,456,789,012,345,678", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void statisticsRefreshAndResult111Reload() throws Exception {
		Activity activity = openStatistics();
		// Counts that the server no longer sends lose their rows instead of showing empty.
		data.remove("threads");
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		settle();
		assertEquals(Arrays.asList("Statistics", "Members=3", "Online=2", "Guests online=2"),
				card(activity, R.id.card_statistics_stats));

		// Result 111 reloads the statistics, so the new guest count shows.
		data.put("guestsOnline", 7);
		((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().getFragments().get(0)
				.onActivityResult(111, Activity.RESULT_OK, null);
		settle();
		assertEquals("Guests online=7", card(activity, R.id.card_statistics_stats).get(3));
		assertEquals(R.drawable.ic_refresh_white_24dp, iconOf(activity, R.id.menu_refresh));
	}

	@Test
	public void aFailedStatisticsCallShowsTheEmptyViewAndTheServersMessage() throws Exception {
		// With this value the statistics call fails, and the server's message, which names
		// threads, is toasted.
		data.put("threads", 5);
		Activity activity = openStatistics();

		// On failure, the empty view takes the place of the hidden card.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.card_statistics_stats).getVisibility());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("threads"));
	}

	@Test
	public void menuIconsAreBlackOnALightActionBar() {
		// Set before the screens open, because show() colours the bar then. #FFEB3B has brightness
		// 220, which is light, so the icons turn black.
		app.config.theme.ActionBarBgColor = "#FFEB3B";
		assertEquals(R.drawable.ic_refresh_black_24dp, iconOf(openStatistics(), R.id.menu_refresh));
		MainActivity activity = openAccount(null, null);
		activity.refresh();
		settle();
		assertEquals(R.drawable.ic_refresh_black_24dp, iconOf(activity, R.id.menu_refresh));
		assertEquals(R.drawable.ic_search_black_24dp, iconOf(activity, R.id.menu_search));
	}

}

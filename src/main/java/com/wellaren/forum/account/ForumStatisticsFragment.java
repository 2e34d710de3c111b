/*
 * Shows a forum module's statistics as a single card with one row per counter, loading them off
 * the main thread through StatisticsLoadTask. onActivityCreated reads the module id, hides both
 * the card and the empty text, and starts the first load; the refresh menu item and a return with
 * request code 111 start further loads. Each load turns the non-null counters into StatisticItem
 * rows, builds a StatisticsCard from them and shows the card, or shows the empty view when nothing
 * came back. The dark or light layouts and colors are picked throughout by comparing
 * PrimaryBgColor with "DARK".
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.Toast;

import com.wellaren.common.ColorUtils;
import com.wellaren.common.ErrorLogger;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.StatisticItem;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.entity.forum.ForumStatistics;
import com.wellaren.service.forum.ServiceResult;
import com.wellaren.util.LoadTask;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.news_latest.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {

    /**
     * Read from the "ARG_MODULE_ID" argument; Bundle.getLong gives 0 when the key is absent, and
     * getArguments() must not be null.
     */
    protected long moduleId;
    protected ApplicationContext context;

    /**
     * Looked up once by moduleId; the background load checks its details before fetching
     * statistics.
     */
    private ForumModule module;
    /**
     * Holds the most recent load so the refresh item can tell whether one is still running.
     */
    private StatisticsLoadTask statisticsTask;

    // UI
    private CardViewNative cardView;

    /**
     * Shown instead of the card when a load fails or yields no rows; the two views are kept
     * mutually exclusive.
     */
    private TextView emptyView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this the fragment's onCreateOptionsMenu is never called and the refresh item
        // does not appear.
        setHasOptionsMenu(true);

        // The application object must be an ApplicationContext, or this cast throws; the config
        // and forum managers are reached through it.
        context = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        if (context.configManager.settings.PrimaryBgColor.equals("DARK")) {
            // The root is inflated with no parent, so the view is not attached here.
            return inflater.inflate(R.layout.forum_statistics_dark, null);
        }
        return inflater.inflate(R.layout.forum_statistics_light, null);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        moduleId = this.getArguments().getLong("ARG_MODULE_ID");
        module = this.context.forumManager.getModule(moduleId);

        // Looked up through the activity rather than the fragment view, so the ids must exist in
        // the activity's hierarchy by now; both start hidden until the first result arrives.
        cardView = (CardViewNative) this.getActivity().findViewById(R.id.card_statistics_stats);
        cardView.setVisibility(View.GONE);

        emptyView = (TextView) this.getActivity().findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);

        statisticsTask = new StatisticsLoadTask();
        statisticsTask.execute();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Menu
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.forum_statistics_option_menu, menu);

        try {
            final MenuItem refresh = menu.findItem(R.id.menu_refresh);

            // Color.parseColor throws on a malformed color string; the catch logs it and the icon
            // stays as declared in the menu resource.
            int actionBarColor = Color.parseColor(context.configManager.settings.ActionBarBgColor);
            int brightness = ColorUtils.getBrightness(actionBarColor);
            // A brightness result of -1 picks the white icon; any other value picks the black one.
            if (brightness == -1) {
                refresh.setIcon(R.drawable.ic_refresh_white_24dp);
            } else {
                refresh.setIcon(R.drawable.ic_refresh_black_24dp);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }

    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_refresh:
                // Taps while a load is running are ignored, so at most one refresh-started load is
                // in flight; a new task is created because a task instance is executed only once
                // here.
                if (statisticsTask == null || statisticsTask.status == LoadTask.Status.FINISHED) {
                    statisticsTask = new StatisticsLoadTask();
                    statisticsTask.execute();
                }
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);
        switch (requestCode) {
            case 111:
                // Unlike the refresh item, this starts a load without checking whether one is
                // already running.
                statisticsTask = new StatisticsLoadTask();
                statisticsTask.execute();
                break;
        }

    }

    private final class StatisticsLoadTask extends LoadTask {

        @Override
        protected final void onPreExecute() {
            //Progress
            try {
                // Any failure finding the progress bar is only logged, so the load still proceeds.
                final ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected final Object doInBackground() {
            // Runs off the main thread; the returned object is handed to onPostExecute, and a null
            // means the load threw.
            return loadStatistics();
        }

        @SuppressWarnings("unchecked")
        @Override
        protected final void onPostExecute(Object result) {
            // The result is whatever loadStatistics returned, so it is either null or a
            // ServiceResult of ForumStatistics.
            ServiceResult<ForumStatistics> serviceResult = (ServiceResult<ForumStatistics>) result;

            // A detached fragment has no activity, and getString below would throw
            // IllegalStateException, so late results are dropped.
            if (!isAdded()) {
                return;
            }

            // Null, unsuccessful and data-less results are all treated as empty; a non-empty
            // service message is also shown as a toast.
            if (serviceResult == null || !serviceResult.success || serviceResult.data == null) {
                cardView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);

                if (serviceResult != null && serviceResult.message != null
                        && serviceResult.message.length() > 0) {
                    Toast.makeText(getActivity(), serviceResult.message, Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                // A default DecimalFormat uses the device locale's grouping, so a count of 12345
                // shows as "12,345" in an English locale.
                DecimalFormat format = new DecimalFormat();

                List<StatisticItem> items = new ArrayList<StatisticItem>();
                // Rows are added in a fixed order (threads, posts, members, active members,
                // online, guests) and any null counter is skipped without leaving a gap.
                if (serviceResult.data.totalThreads != null) {
                    StatisticItem item = new StatisticItem();
                    item.label = getString(R.string.total_threads);
                    item.value = format.format(serviceResult.data.totalThreads);
                    items.add(item);
                }
                if (serviceResult.data.totalPosts != null) {
                    StatisticItem item = new StatisticItem();
                    item.label = getString(R.string.total_posts);
                    item.value = format.format(serviceResult.data.totalPosts);
                    items.add(item);
                }
                if (serviceResult.data.totalMembers != null) {
                    StatisticItem item = new StatisticItem();
                    item.label = getString(R.string.total_members);
                    item.value = format.format(serviceResult.data.totalMembers);
                    items.add(item);
                }
                if (serviceResult.data.activeMembers != null) {
                    StatisticItem item = new StatisticItem();
                    item.label = getString(R.string.active_members);
                    item.value = format.format(serviceResult.data.activeMembers);
                    items.add(item);
                }
                if (serviceResult.data.totalOnline != null) {
                    StatisticItem item = new StatisticItem();
                    item.label = getString(R.string.total_online);
                    item.value = format.format(serviceResult.data.totalOnline);
                    items.add(item);
                }
                if (serviceResult.data.guestOnline != null) {
                    StatisticItem item = new StatisticItem();
                    item.label = getString(R.string.guest_online);
                    item.value = format.format(serviceResult.data.guestOnline);
                    items.add(item);
                }

                // If every counter was null the result still counts as empty even though the call
                // succeeded.
                if (items.size() > 0) {
                    //Load Card
                    StatisticsCard card = new StatisticsCard(context);
                    // Assigned before any other call on the card, since c() iterates this list and
                    // would fail on null.
                    card.items = items;

                    //Init
                    card.A();

                    //Set card in the cardView
                    if (cardView.getCard() == null) {
                        // The first load attaches the card with setCard; later loads find a card
                        // already present and take the other branch.
                        cardView.setCard(card);
                    } else {
                        cardView.a(card);
                    }
                    cardView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    cardView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            //Progress bar control
            try {
                // The view can be gone if the fragment was torn down during the load, so the
                // fade-out is skipped then.
                if (getView() != null) {
                    ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                    final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                    // The listener hides the bar once the fade ends, so it does not reappear at
                    // full opacity.
                    animation.setAnimationListener(new ProgressFadeOutListener(progressBar));
                    progressBar.startAnimation(animation);
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        /**
         * If the module has no details yet they are loaded first, then statistics are fetched by
         * id; any exception is logged and null is returned, which the UI shows as the empty state.
         */
        private ServiceResult<ForumStatistics> loadStatistics() {
            try {
                if (module.details == null) {
                    context.forumManager.loadDetails(moduleId);
                }

                return context.forumManager.getStatistics(moduleId);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
            return null;
        }

        @Override
        protected final void onCancelled() {
        }
    }

    /**
     * A card whose rows are rebuilt from items; the overrides below supply its header, its rows,
     * the per-row view binding and the row layout.
     */
    public final class StatisticsCard extends it.gmariotti.cardslib.library.prototypes.a_2 {
        /**
         * Set by the load task before the card is used; each entry becomes one StatisticsRowCard.
         */
        List<StatisticItem> items;
        private List<it.gmariotti.cardslib.library.prototypes.a_2.c> rows;

        public StatisticsCard(Context context) {
            super(context);
        }

        //Use this method to layout the card header
        @Override
        protected final it.gmariotti.cardslib.library.a.i a() {
            // The header gets the translated "statistics" string through header.a; a new header is
            // built on every call.
            StatisticsHeaderCard header = new StatisticsHeaderCard(m());
            header.a(getString(R.string.statistics));
            return header;
        }

        //Use this method to layout the card content
        @Override
        protected final void b() {
            a(false);
        }

        //Use this method to gather a list of your content.
        @Override
        protected final List<it.gmariotti.cardslib.library.prototypes.a_2.c> c() {

            // Init the list
            rows = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c>();

            // Every row gets the same list icon; label and value are copied from the item
            // unchanged.
            for (StatisticItem item : items) {
                StatisticsRowCard subItemCard = new StatisticsRowCard(this);
                subItemCard.label = item.label;
                subItemCard.value = item.value;
                subItemCard.iconRes = R.drawable.ic_view_list_grey600_18dp;
                rows.add(subItemCard);
            }

            // The list is recreated on each call, so rows never accumulate across calls.
            return rows;
        }

        //Use this method to load children views into view list.
        @Override
        public final View a(it.gmariotti.cardslib.library.prototypes.a_2.c item, View view) {

            //Retrieve the row views
            TextView textLabel = (TextView) view.findViewById(R.id.row_label);

            // The view must come from the layout chosen in d(), which has to contain row_label,
            // row_value and icon.
            TextView textValue = (TextView) view.findViewById(R.id.row_value);

            ImageView icon = (ImageView) view.findViewById(R.id.icon);

            // This cast holds because c() only ever adds StatisticsRowCard instances.
            final StatisticsRowCard myCard = (StatisticsRowCard) item;

            textLabel.setText(myCard.label);
            // Values longer than 20 characters are cut: a 25-character value shows its first 19
            // characters followed by "...", so at most 22 characters appear.
            if (myCard.value.length() > 20) {
                textValue.setText(myCard.value.substring(0, 19) + "...");
            } else {
                textValue.setText(myCard.value);
            }
            icon.setImageResource(myCard.iconRes);
            // A fixed ARGB tint is applied over the icon drawable regardless of theme.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));

            //Return view
            return view;
        }

        @Override
        public final int d() {

            // Returns the row layout matching the theme, so rows follow the same dark/light choice
            // as the fragment.
            if (context.configManager.settings.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_statistics_cardwithlist_item_dark;
            } else {
                return R.layout.forum_statistics_cardwithlist_item_light;
            }
        }

        // Card header
        public final class StatisticsHeaderCard extends it.gmariotti.cardslib.library.a.i {
            /**
             * Read as an image URI for the header icon; when it is null or empty the icon is
             * hidden.
             */
            public String title;

            public StatisticsHeaderCard(Context context) {
                super(context, R.layout.forum_statistics_cardwithlist_header_info);
            }

            @Override
            public final void a(View parent) {
                // A null parent leaves the header untouched.
                if (parent == null) return;

                //Set icon
                SimpleDraweeView imageView = (SimpleDraweeView) parent.findViewById(R.id.card_header_ico);
                if (imageView != null) {
                    if (TextUtils.isEmpty(title)) {
                        imageView.setVisibility(View.GONE);
                    } else {
                        try {
                            // Uri.parse does not check the string, so a bad URI only fails later
                            // in the image pipeline; anything thrown here is logged and the title
                            // is still set.
                            Uri imageUrl = Uri.parse(title);

                            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                                    .setImageRequest(ImageRequestBuilder.newBuilderWithSource(imageUrl).build());
                            // Animated images are shown still rather than played automatically.
                            builder.setAutoPlayAnimations(false);

                            // Passing the current controller lets Fresco reuse it instead of
                            // building a new one each time the header is bound.
                            imageView.setController(builder.setOldController(imageView.getController()).build());
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                        }
                    }
                }

                //Set title
                TextView mTitleTextView = (TextView) parent.findViewById(R.id.card_header_title);
                if (mTitleTextView != null) {
                    mTitleTextView.setText(A);

                    // Title color follows the same "DARK" comparison as the layouts so it
                    // contrasts with the chosen background.
                    if (context.configManager.settings.PrimaryBgColor.equals("DARK")) {
                        mTitleTextView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                    } else {
                        mTitleTextView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }
        }

        public final class StatisticsRowCard extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
            public int iconRes;
            public String label;
            public String value;

            public StatisticsRowCard(it.gmariotti.cardslib.library.a.b_2 parentCard) {
                super(parentCard);
                // The callback registered here shows the row's full value in a long toast,
                // including the part the row view truncates past 20 characters.
                this.a(new it.gmariotti.cardslib.library.prototypes.a_2.d() {
                    @Override
                    public final void a(it.gmariotti.cardslib.library.prototypes.a_2.c cardItem) {
                        final StatisticsRowCard subItemCard = (StatisticsRowCard) cardItem;
                        Toast.makeText(context, subItemCard.value,
                                Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    /**
     * Hides the progress bar when its fade-out finishes; without it the bar would snap back to
     * visible after the animation ends.
     */
    final class ProgressFadeOutListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public ProgressFadeOutListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            // GONE also removes the bar from layout, so it no longer takes up space.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
            //empty
        }

        @Override
        public final void onAnimationStart(Animation animation) {
            //empty
        }
    }
}

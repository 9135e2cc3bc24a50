/*
 * Runs the app's home screen: a header with project and user details, up to six recent lead cards,
 * three statistics cards, an options bar for manage, export and sync, and a first-run tutorial.
 * Leads and statistics load in AsyncTasks on the thread pool, and the results are applied to the
 * views in onPostExecute. NewLeadsEvent and RecalculateStatsEvent reload that data; the controller
 * registers on EventBus in onCreateView and unregisters in onDestroy. The sync button starts three
 * Syncer sends, and their callbacks write shared result fields that validateSync checks before it
 * reports once.
 */
package au.com.jalletia.capture.Controllers;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import au.com.jalletia.capture.Api;
import au.com.jalletia.capture.Constants;
import au.com.jalletia.capture.EntegyTools;
import au.com.jalletia.capture.Events.NewLeadsEvent;
import au.com.jalletia.capture.Events.RecalculateStatsEvent;
import au.com.jalletia.capture.Events.SyncStatusEvent;
import au.com.jalletia.capture.MainActivity;
import au.com.jalletia.capture.Models.Lead;
import au.com.jalletia.capture.Models.LeadProfile;
import au.com.jalletia.capture.Models.Profile;
import au.com.jalletia.capture.Models.Project;
import au.com.jalletia.capture.R;
import au.com.jalletia.capture.Statistics;
import au.com.jalletia.capture.Syncer;
import au.com.jalletia.capture.Widgets.CardScroll;
import au.com.jalletia.capture.Widgets.DashboardDataLayout;
import au.com.jalletia.capture.Widgets.DashboardHeader;
import au.com.jalletia.capture.Widgets.LeadsCard;
import au.com.jalletia.capture.Widgets.PageOptionsBar;
import au.com.jalletia.capture.Widgets.StatusCard;
import au.com.jalletia.capture.Widgets.TabBar;

import com.bluelinelabs.conductor.Controller;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * Its view is retained across detach, so its fields and cards outlive a push and pop of another
 * controller.
 */
public class DashboardController extends Controller{

    /**
     * Holds the built lead cards plus an optional see-more card, which are cleared and rebuilt
     * together in loadCardData.
     */
    CardScroll leadsCardScroll;
    LinearLayout noScansView;

    private PageOptionsBar optionsBar;

    /**
     * Last lead list that was built. Only its first leadId is compared, to decide whether a reload
     * needs a rebuild.
     */
    ArrayList<Lead> currentUniqueLeads = new ArrayList<>();

    private TextView welcome;

    private MaterialShowcaseSequence materialShowcaseSequence;
    /**
     * Stays true while a showcase sequence runs, so repeated onAttach calls don't start a second
     * sequence on top of it.
     */
    private boolean isInTutorial = false;

    private CardScroll statsCardScroll;

    /**
     * Marks a sync result as not yet received. A callback result equal to this value also counts
     * as still pending.
     */
    private static final int SYNCRESULTDEFUALT = 99;

    /**
     * Each one is written by its own Syncer callback. A negative value means that part of the sync
     * failed.
     */
    private int syncResults_notes;
    private int syncResults_leads;
    private int syncResults_qq;

    private DashboardHeader dashboard_header;

    /**
     * A null name leaves the existing text unchanged. For a first name X the header reads "Hi X!".
     */
    public void setUserWelcome(String firstName) {
        if (firstName != null) {
            welcome.setText(String.format(Locale.ENGLISH,"Hi %s!", firstName));
        }
    }

    /**
     * Called before any sync can start and again after each report, so the next sync waits for
     * three fresh results.
     */
    private void initSyncResults() {
        this.syncResults_notes = SYNCRESULTDEFUALT;
        this.syncResults_leads = SYNCRESULTDEFUALT;
        this.syncResults_qq = SYNCRESULTDEFUALT;
    }

    /**
     * Each of the three sync callbacks calls this. It returns early until all three results have
     * arrived, so only the last callback shows the toast.
     */
    private void validateSync() {

        if (this.syncResults_qq == SYNCRESULTDEFUALT || this.syncResults_leads == SYNCRESULTDEFUALT || this.syncResults_notes == SYNCRESULTDEFUALT) {
            return;
        }

        String errorMsg = "";

        // Set to unsynced first and switched to synced only when no result is negative. Example:
        // notes 0, leads -1, qq 0 gives the unsynced colour and the "saved and will sync" message.
        optionsBar.buttonThree.setButtonColor(R.color.colorUnSynced);

        // Any negative result is a failure; zero and positive results count as success.
        if (this.syncResults_qq < 0 || this.syncResults_notes < 0 || this.syncResults_leads < 0) {
            errorMsg = "Your data is saved and will sync at the first available opportunity";
        }

        if (TextUtils.isEmpty(errorMsg)) {
            errorMsg = "All data has been synced";
            optionsBar.buttonThree.setButtonColor(R.color.colorSynced);
        }

        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();

        // Stops the icon animation that the sync button's click handler started.
        optionsBar.buttonThree.animateButtonIcon(false);

        // Without this reset, a later callback would find the other two results still set and
        // report again.
        initSyncResults();
    }

    /**
     * Computes the figures off the main thread and applies them in onPostExecute on the main
     * thread. Only the first three entries of the returned array are used.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadStatsCardData() {

        AsyncTask<Void, Void, int[]> t = new AsyncTask<Void, Void, int[]>() {

            @Override
            protected int[] doInBackground(Void... voids) {
                return Statistics.dashboardStats(getActivity());
            }

            @Override
            protected void onPostExecute(int[] integers) {
                super.onPostExecute(integers);
                setStatsCardData(integers);
            }
        };

        // The thread pool lets this run alongside the lead load instead of queuing behind it on
        // AsyncTask's default serial executor.
        t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The first call (no cards yet) creates three StatusCards and adds them. Later calls reuse the
     * cards at indexes 0 to 2 and update them in place. The array needs at least three entries.
     */
    private void setStatsCardData(int[] integers) {

        int cardCount = statsCardScroll.cardCount();

        StatusCard card;
        StatusCard card1;
        StatusCard card2;


        if (cardCount <= 0) {
            card = new StatusCard(getActivity());
        } else {
            card = (StatusCard)statsCardScroll.cardItems.get(0);
        }
        card.setStatusHeader(getResources().getString(R.string.string_total_scans));
        // The int is boxed and printed in decimal, so 12 shows as "12".
        card.setStatusData(String.format(Locale.ENGLISH,"%s", integers[0]));


        if (cardCount <= 0) {
            card1 = new StatusCard(getActivity());
        } else {
            card1 = (StatusCard)statsCardScroll.cardItems.get(1);
        }
        card1.setStatusHeader(getResources().getString(R.string.string_notes_taken));
        card1.setStatusData(String.format(Locale.ENGLISH,"%s", integers[1]));


        if (cardCount <= 0) {
            card2 = new StatusCard(getActivity());
        } else {
            card2 = (StatusCard)statsCardScroll.cardItems.get(2);
        }
        card2.setStatusHeader(getResources().getString(R.string.string_four_greater));
        card2.setStatusData(String.format(Locale.ENGLISH,"%s", integers[2]));


        // Cards are added only on the first build, so repeated stat loads never duplicate them.
        if (cardCount <= 0) {
            statsCardScroll.addCard(card);
            statsCardScroll.addCard(card1);
            statsCardScroll.addCard(card2);
        }

    }

    /**
     * Rebuilds the lead cards only when the event flags a lead update, and always refreshes the
     * statistics. Passing false means no skeleton cards and allows the unchanged-list shortcut.
     */
    @Subscribe
    public void newLeads(NewLeadsEvent newLeadsEvent) {
        if (newLeadsEvent.leadUpdate) {
            loadCardData(false);
        }
        loadStatsCardData();
    }

    @Subscribe
    public void recalculateStats(RecalculateStatsEvent reCalc) {
        loadStatsCardData();
    }

    /**
     * Loads the unique leads in the background. On the main thread it then skips unchanged lists,
     * clears the old cards, hides blank shells, builds at most six cards and adds a see-more card.
     */
    private void loadCardData(final boolean firstLoad) {

        if (firstLoad) {
            loadingView();
        }

        AsyncTask<Void, Void, ArrayList<Lead>> t = new AsyncTask<Void, Void, ArrayList<Lead>>() {

            @Override
            protected ArrayList<Lead> doInBackground(Void... voids) {
                return Lead.loadAllUniqueLeads(getRouter().getActivity());
            }

            @Override
            protected void onPostExecute(final ArrayList<Lead> leads) {
                super.onPostExecute(leads);

                // Check if lead list has changed. A first load always builds, since its view
                // starts with only the skeleton cards, even when the controller kept the old list.
                if (!firstLoad && currentUniqueLeads.size() > 0 && leads.size() > 0) {
                    String a = leads.get(0).leadId;
                    String b = currentUniqueLeads.get(0).leadId;
                    // Only the first leadId is compared, so a list whose first lead is the same is
                    // treated as unchanged, even if later leads or sync states differ.
                    if ((a != null && b != null) && a.equals(b)) {
                        // No Changes
                        return;
                    }
                }

                // Assign current list for comparision
                currentUniqueLeads = leads;

                // Removing old lead list items
                leadsCardScroll.removeAllCards();
                // The see-more card is cleared too, so that it is added again only after the new
                // cards.
                leadsCardScroll.removeSeeMoreCard();

                // Setting no lead view if zero lead objects
                if (leads.size() <= 0) {
                    // Shows when no leads scanned ideally its empty view. A first load shows it
                    // too; a sync that brings leads posts NewLeadsEvent, which builds them.
                    noScansView.setVisibility(View.VISIBLE);
                    // Returning here also means no see-more card is added for an empty list.
                    return;
                } else {
                    noScansView.setVisibility(View.GONE);
                }

                // Counts cards actually built, not leads examined, so a lead whose profile fails
                // to load doesn't use up one of the six slots.
                int count = 0;

                // Filter blank entegy entity shells.
                ArrayList<Lead> filteredLeads = new ArrayList<>();
                for (Lead l : leads) {
                    // A lead is hidden only when both hold: an empty profile id and already
                    // synced. An unsynced lead with an empty profile id is still shown.
                    if (TextUtils.equals(l.profileId, Constants.EMPTY_GUID) && l.synced == true) {
                        continue;
                    }
                    filteredLeads.add(l);
                }



                for (int i = 0; i < filteredLeads.size(); i++) {

                    // Caps the preview at six cards; the rest are reachable through the see-more
                    // card.
                    if (count >= 6) {
                        break;
                    }

                    final LeadProfile profile;

                    // Leads whose profile can't be loaded are skipped.
                    try {
                        profile = filteredLeads.get(i).loadAssociatedProfile(getRouter().getActivity());

                        LeadsCard card = new LeadsCard(getRouter().getActivity());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            card.setClipToOutline(true);
                        }
                        card.setProfileName(profile.getDisplayName());
                        card.setCompany(profile.organisation);
                        card.setProfileImage(profile.image);
                        card.setSyncState(filteredLeads.get(i).synced);
                        // The profile is final, so the click lambda captures this lead's own
                        // profile and opens ProfileController with it.
                        card.setOnClickListener(view -> ((MainActivity)getRouter().getActivity()).navigateToController(new ProfileController(profile)));
                        // Each card starts transparent and 8dp lower, then fades and slides into
                        // place over 300 ms.
                        card.setAlpha(0.0f);
                        card.setTranslationY(EntegyTools.dpToPx(getActivity(), 8));
                        card.animate()
                                .alpha(1.0f)
                                .translationY(0)
                                .setDuration(300)
                                .start();
                        leadsCardScroll.addCard(card);
                        count++;
                    } catch (Exception ex) {
                        // Proceeding on silently.
                    }
                }

                // Adds a card option to list all the leads on the dashboard.
                if (leadsCardScroll.cardCount() > 0) {
                    // Only reached when at least one card was built. If every profile load failed,
                    // no see-more card is shown.
                    LeadsCard seeMore = new LeadsCard(getActivity());
                    seeMore.useAsSeeMore();
                    leadsCardScroll.addSeeMoreCard(seeMore);
                }
            }
        };

        // The thread pool lets this run at the same time as the statistics load.
        t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * The order matters. Project and Profile are loaded before their values are read, the view
     * fields are found before the card loaders use them, and initSyncResults runs before the sync
     * button can be tapped.
     */
    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {

        // RETAIN_DETACH keeps this view while another controller is pushed, so returning doesn't
        // rerun this method or rebuild the cards.
        setRetainViewMode(RetainViewMode.RETAIN_DETACH);

        View view = inflater.inflate(R.layout.dashboard, container, false);

        // Loads API endpoint address
        Api.API = EntegyTools.getSharedPref(getActivity(), "apiAddress");

        // Shows the TabBar
        ((MainActivity)getRouter().getActivity()).showTabBar();

        // Load Project
        Project.getInstance().load(getActivity());

        // Creates a new Syncer for sending leads / notes etc
        final Syncer syncer = new Syncer(getActivity());

        // Read after Project.load so the design colours come from the loaded project.
        String highlightColour = Project.getInstance().design.getHighlightColour();
        String headerColour = Project.getInstance().design.getHeaderColour();

        // Changed the Status bar colour if we are use material design - 5.0 or greater
        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The system bar background flag is needed for setStatusBarColor to take effect.
            getActivity().getWindow().setStatusBarColor(EntegyTools.parseColorString(headerColour));
        }

        initSyncResults();

        // Variables/data setting
        welcome = view.findViewById(R.id.dashboard_welcome_message);
        leadsCardScroll = view.findViewById(R.id.latest_leads_view);
        statsCardScroll = view.findViewById(R.id.status_cards_view);
        dashboard_header = view.findViewById(R.id.dashboard_header);
        optionsBar = view.findViewById(R.id.dashboard_options_menu);
        noScansView = view.findViewById(R.id.dashboard_no_leads);

        // Defaults Bottom Tabs to have "Home Button" highlighted.
        TabBar tabBar = ((MainActivity)getRouter().getActivity()).getTabBar();
        tabBar.setHighlightColor(highlightColour);
        tabBar.highlightHome(true);

        // Load Profile
        Profile.getInstance().load(getActivity());

        // Sets User welcome message in the header of the screen
        setUserWelcome(Profile.getInstance().firstName);

        // Adds Extra information to header of the screen
        dashboard_header.setTitleText(Project.getInstance().projectDetails.projectName);
        dashboard_header.setDateField();
        dashboard_header.setProjectImage();
        dashboard_header.setUserText(Project.getInstance().exhibitorName);
        dashboard_header.setHighlightColor(headerColour);

        // Options bar uses the header colour as its background.
        optionsBar.setBackgroundColor(EntegyTools.parseColorString(headerColour));

        // Hides the "View All" label on the statistics layout
        DashboardDataLayout statDashboardLayout = view.findViewById(R.id.stat_dashboard_layout);
        // This uses the same view id as statsLayout further down, so both names refer to one
        // layout, configured in two places.
        statDashboardLayout.showViewAll(false);

        // Loads up widget card UI data. ( Leads and Statistics )
        setStatsCardData(new int[] {0, 0, 0});
        loadCardData(true);
        loadStatsCardData();

        // Event emitter of new leads scanned
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // "See more" card opens the full lead list
        leadsCardScroll.onSeeMoreClick(v -> ((MainActivity)getRouter().getActivity()).navigateToController(new LeadListController()));

        // Adds a click event to data layout to allow users to view all leads
        DashboardDataLayout dashboardLeadlist = view.findViewById(R.id.dashboard_lead_list);
        dashboardLeadlist.setHighlightColor(highlightColour);
        dashboardLeadlist.setViewAllClickListener(v -> ((MainActivity)getRouter().getActivity()).navigateToController(new LeadListController()));

        // Highlight colour for the statistics layout.
        DashboardDataLayout statsLayout = view.findViewById(R.id.stat_dashboard_layout);
        statsLayout.setHighlightColor(highlightColour);

        // Click event for options bar
        this.optionsBar.buttonOne.onOptionsButtonClick(v -> ((MainActivity)getRouter().getActivity()).navigateToController(new ManageController()));
        // Export opens only when a network is available; otherwise a toast explains why nothing
        // happened.
        this.optionsBar.buttonTwo.onOptionsButtonClick(v -> {
            if (EntegyTools.isNetworkAvaliable(getActivity())) {
                ((MainActivity)getRouter().getActivity()).navigateToController(new ExportLeadsController());
            } else {
                Toast.makeText(getActivity(), R.string.network_con_error, Toast.LENGTH_LONG).show();
            }
        });
        // Each tap starts three sends. Each callback stores its result in its own field and calls
        // validateSync, which reports once all three have arrived.
        optionsBar.buttonThree.onOptionsButtonClick(v -> {

            optionsBar.buttonThree.animateButtonIcon(true);

            Syncer.ResultCallback notesResultCallBack = syncResults -> {
                System.out.println(syncResults);
                syncResults_notes = syncResults;
                validateSync();
            };

            Syncer.ResultCallback leadsResultCallBack = syncResults -> {
                syncResults_leads = syncResults;
                validateSync();
            };

            Syncer.ResultCallback qqResultCallBack = syncResults -> {
                syncResults_qq = syncResults;
                validateSync();
            };

            // The Handler is tied to the current thread's looper, which here is the main thread,
            // so the notes send starts 3000 ms later, after the leads and qualifying-question
            // sends.
            new Handler().postDelayed(() -> {
                System.out.println("Running note");
                syncer.sendUnsyncedNotes(notesResultCallBack);
            }, 3000);

            // Calling run() directly runs the send at once on this thread; it is not a separate
            // thread. The leads send starts before the qualifying-question send.
            new Runnable() {
                @Override
                public void run() {
                    syncer.sendUnsyncedLeads(leadsResultCallBack);
                }
            }.run();



            new Runnable() {
                @Override
                public void run() {
                    syncer.sendUnsyncedQualifyingQuestionAnswers(qqResultCallBack);
                }
            }.run();
        });


        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSyncStatusEvent(SyncStatusEvent event) {
    }

    /**
     * On every attach, including a return from another controller, the unsynced counts are read on
     * the main thread. The sync button turns to the unsynced colour if any count is positive; with
     * all zeros the colour is left as it was.
     */
    @Override
    protected void onAttach(@NonNull View view) {
        super.onAttach(view);

        int qqUnsyncedCount = Statistics.getUnsycnedQQAnswers(getActivity());
        int leadsUnsyncedCount = Statistics.getUnsyncedLeadsCount(getActivity());
        int notesUnsyncedCount = Statistics.getUnsyncedNotesCount(getActivity());

        if (qqUnsyncedCount > 0 || leadsUnsyncedCount > 0 || notesUnsyncedCount > 0) {
            // There are unsynced items
            String debugString = String.format("ATTACH SYNC ERROR QQ %d, Leads %d, Notes %d", qqUnsyncedCount, leadsUnsyncedCount, notesUnsyncedCount);
            Log.d("Entegy", debugString);
            optionsBar.buttonThree.setButtonColor(R.color.colorUnSynced);
        }

        ((MainActivity) getActivity()).showTabBar();
        // Safe to call on every attach, because showTutorial returns at once once the tutorial is
        // done or while it is running.
        showTutorial();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView, so a destroyed controller no longer
        // receives lead or stats events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Builds four showcase steps in this order: the scan tab, the leads tab, the export button and
     * the sync button. The completed flag is saved only when the last step is dismissed.
     */
    private void showTutorial() {

        // A stored "1" means the sequence was finished earlier; isInTutorial blocks a restart
        // while it is running.
        if (EntegyTools.getSharedPref(getActivity(), "tutorial").equals("1") || isInTutorial) {
            return;
        }

        isInTutorial = true;

        // The mask is black at alpha 200 of 255, which dims the screen without hiding it. The
        // first step has no previous button.
        MaterialShowcaseView showcaseCameraIcon = new MaterialShowcaseView.Builder(getActivity())
                .setTarget(((MainActivity)getActivity()).getTabBarScanView())
                .setTitle(getResources().getString(R.string.material_showcase_title_1))
                .setTitleColor(Color.WHITE)
                .setContentText(getResources().getString(R.string.material_showcase_desc_1))
                .setDismissText(getResources().getString(R.string.material_showcase_next))
                .setDismissTextColor(Color.WHITE)
                .setDismissOnTouch(true)
                .withCircleShape()
                .setShapePadding(EntegyTools.dpToPx(getActivity(), 16))
                .setDelay(50)
                .setMaskColour(Color.argb(200, 0, 0, 0))
                .hidePreviousButton()
                .setSelectedIndex(0)
                .build();

        // Uses a wider 32dp padding than the other steps around its target.
        MaterialShowcaseView showcaseLeadsTextView = new MaterialShowcaseView.Builder(getActivity())
                .setTarget(((MainActivity)getActivity()).getTabBarLeadsTextView())
                .setTitle(getResources().getString(R.string.material_showcase_title_2))
                .setTitleColor(Color.WHITE)
                .setContentText(getResources().getString(R.string.material_showcase_desc_2))
                .setDismissText(getResources().getString(R.string.material_showcase_next))
                .setDismissTextColor(Color.WHITE)
                .setDismissOnTouch(true)
                .withCircleShape()
                .setShapePadding(EntegyTools.dpToPx(getActivity(), 32))
                .setDelay(50)
                .setMaskColour(Color.argb(200, 0, 0, 0))
                .setSelectedIndex(1)
                .build();

        MaterialShowcaseView showcaseOptionsMenu = new MaterialShowcaseView.Builder(getActivity())
                .setTarget(optionsBar.buttonTwo)
                .setTitle(getResources().getString(R.string.material_showcase_title_3))
                .setTitleColor(Color.WHITE)
                .setContentText(getResources().getString(R.string.material_showcase_desc_3))
                .setDismissText(getResources().getString(R.string.material_showcase_next))
                .setDismissTextColor(Color.WHITE)
                .setDismissOnTouch(true)
                .withCircleShape()
                .setShapePadding(EntegyTools.dpToPx(getActivity(), 16))
                .setDelay(50)
                .setMaskColour(Color.argb(200, 0, 0, 0))
                .setSelectedIndex(2)
                .build();

        // Final so the dismiss listener can compare against it by identity.
        final MaterialShowcaseView showcaseSyncIcon = new MaterialShowcaseView.Builder(getActivity())
                .setTarget(optionsBar.buttonThree)
                .setTitle(getResources().getString(R.string.material_showcase_title_4))
                .setTitleColor(Color.WHITE)
                .setContentText(getResources().getString(R.string.material_showcase_desc_4))
                .setDismissText(getResources().getString(R.string.material_showcase_finish))
                .setDismissTextColor(Color.WHITE)
                .setDismissOnTouch(true)
                .withCircleShape()
                .setShapePadding(EntegyTools.dpToPx(getActivity(), 16))
                .setDelay(50)
                .setMaskColour(Color.argb(200, 0, 0, 0))
                .setSelectedIndex(3)
                .build();


        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(50);

        this.materialShowcaseSequence = new MaterialShowcaseSequence(getActivity());
        this.materialShowcaseSequence.setConfig(config);

        this.materialShowcaseSequence.addSequenceItem(showcaseCameraIcon);
        this.materialShowcaseSequence.addSequenceItem(showcaseLeadsTextView);
        this.materialShowcaseSequence.addSequenceItem(showcaseOptionsMenu);
        this.materialShowcaseSequence.addSequenceItem(showcaseSyncIcon);

        this.materialShowcaseSequence.setOnItemDismissedListener(new MaterialShowcaseSequence.OnSequenceItemDismissedListener() {
            @Override
            public void onDismiss(MaterialShowcaseView itemView, int position) {
                // Only dismissing the last step saves the flag. If the sequence stops earlier, it
                // shows again on a later attach of a new controller. This instance keeps
                // isInTutorial true and won't restart it.
                if (itemView == showcaseSyncIcon) {
                    isInTutorial = false;
                    EntegyTools.setSharedPref(getActivity(), "tutorial", "1");
                }
            }
        });

        this.materialShowcaseSequence.start();
    }

    /**
     * Called from onCreateView before the first load. It hides the empty view and adds three
     * placeholder cards.
     */
    final void loadingView() {
        // Removes empty view
        noScansView.setVisibility(View.GONE);

        // Adds 3 skeleton loading cards to the view
        LeadsCard[] skeletonCards = new LeadsCard[3];

        // The array only sets the loop count to three; its entries stay null, and each pass
        // creates a fresh placeholder card. A first load always passes its change check, so
        // removeAllCards clears these placeholders.
        for (LeadsCard card: skeletonCards) {
            LeadsCard loading = new LeadsCard(getActivity());
            leadsCardScroll.addCard(loading);
        }
    }
}

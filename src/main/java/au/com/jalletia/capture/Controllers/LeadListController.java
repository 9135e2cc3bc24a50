/*
 * Shows the captured leads as a list. onCreateView inflates the layout, shows a spinning loader
 * and loads all unique leads on a background task before the first build. Each change of the
 * filter's rules starts a worker thread that copies uniqueLeads, keeps leads whose profile name or
 * position contains the search text, sorts them and may reverse them, then posts the result to the
 * main thread. There buildLeadsList drops synced leads that have the empty profile id, switches
 * between the recycler and the no-data view, and hands the data to the adapter. Reattaching a view
 * that already has an adapter reloads the leads and reruns the filter; uniqueLeads, adapter and
 * _isFilter are shared by these steps.
 */
package au.com.jalletia.capture.Controllers;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import au.com.jalletia.capture.Constants;
import au.com.jalletia.capture.LeadListAdapter;
import au.com.jalletia.capture.LeadListDividerItemDecoration;
import au.com.jalletia.capture.LeadTimeComparator;
import au.com.jalletia.capture.MainActivity;
import au.com.jalletia.capture.Models.FilterRules;
import au.com.jalletia.capture.Models.Lead;
import au.com.jalletia.capture.Models.LeadProfile;
import au.com.jalletia.capture.R;
import au.com.jalletia.capture.Utils.EntegyAnimations;
import au.com.jalletia.capture.Widgets.FilterViewLayout;
import au.com.jalletia.capture.Widgets.HeaderBar;
import au.com.jalletia.capture.Widgets.LeadNameComparator;
import au.com.jalletia.capture.Widgets.LeadRatingComparator;
import au.com.jalletia.capture.Widgets.MessageDisplayLayout;

import com.bluelinelabs.conductor.Controller;

import java.util.ArrayList;
import java.util.Collections;

public class LeadListController extends Controller {

    RecyclerView recycler;
    private HeaderBar headerBar;
    ImageView loadingView;

    private MessageDisplayLayout noDataView;
    private FilterViewLayout filter;
    private FilterRules currentRules;

    /**
     * Every loaded lead, replaced whole by each background load and copied by each filter run
     * before narrowing. Its size tells an empty result from a filter that matched nothing apart
     * from having no leads at all.
     */
    ArrayList<Lead> uniqueLeads = new ArrayList<>();

    /**
     * Null until the first build of a view; buildLeadsList uses null to decide whether to set up
     * the recycler or only swap data, and onAttach treats non-null as already built.
     */
    private LeadListAdapter adapter;

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {

        // RETAIN_DETACH keeps this view while the controller is detached, so coming back reuses it
        // and onAttach refreshes its data instead of rebuilding it.
        setRetainViewMode(RetainViewMode.RETAIN_DETACH);

        View view = inflater.inflate(R.layout.lead_list, container, false);

        headerBar = view.findViewById(R.id.lead_list_header);
        filter = view.findViewById(R.id.leads_filter);

        filter.setRulesChangedListener(filterRulesChangedListener);

        loadingView = view.findViewById(R.id.loader);
        // The loader spins with an endlessly repeating animation until the first load completes
        // and fades it out.
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_animation);
        animation.setRepeatCount(Animation.INFINITE);
        loadingView.setAnimation(animation);

        recycler = view.findViewById(R.id.recycler_view);
        noDataView = view.findViewById(R.id.no_leads_view);
        noDataView.setImage(getResources().getDrawable(R.drawable.no_capture_notes));

        currentRules = filter.getFilterRules();

        // A new view has a new recycler, so the first build below sets up its adapter again even
        // when this controller kept the one of a destroyed view.
        adapter = null;

        // Loader visible and recycler hidden before loading starts, so no empty list shows
        // meanwhile.
        buildLoadingView();

        // The first load runs off the main thread; onPostExecute then runs on the main thread and
        // can touch views.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // Makes sure the loader is visible before it fades out over 300 ms, and the
                // recycler hidden so buildLeadsList can fade it in.
                buildLoadingView();

                loadingView.animate()
                        .alpha(0)
                        .setDuration(300)
                        .withEndAction(() -> {
                            loadingView.setVisibility(View.GONE);
                        });

                // The first build uses the unfiltered leads with immediate false, so the recycler
                // fades in after the delay; the filter's rules are not applied here.
                buildLeadsList(uniqueLeads, false);
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Assigned on the worker thread and read in onPostExecute, which runs only after
                // doInBackground returns.
                uniqueLeads = Lead.loadAllUniqueLeads(getRouter().getActivity());
                return null;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


        ((MainActivity)getRouter().getActivity()).getTabBar().highlightLead(true);

        headerBar.setSecondaryButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles the filter panel and swaps the button's image: close with 180 while
                // expanded, the search icon with 0 while collapsed.
                if(filter.getViewState() == Constants.ViewState.COLLAPSED) {
                    filter.expandLayout();
                    headerBar.setSecondaryButtonImage(R.drawable.close, 180);
                }
                else {
                    filter.collapseLayout();
                    headerBar.setSecondaryButtonImage(R.drawable.icon_search, 0);
                }
            }

        });

        return view;

    }

    @Override
    protected void onAttach(@NonNull View view) {
        Log.d("ENTEGY", "Attached");
        super.onAttach(view);

        // adapter is null only before a fresh view's first build, so the first attach leaves
        // loading to onCreateView's task and only later attaches reload.
        if(adapter != null) {
            Log.d("ENTEGY", "Refreshing");
            refreshData();
        }

    }

    private void refreshData() {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Reruns the filter with the panel's current rules over the reloaded leads, so
                // search text and sort order carry over into the refresh.
                filterRulesChangedListener.OnChanged(filter.getRules());
            }

            @Override
            protected Void doInBackground(Void... voids) {

                try {
                    // Waits 300 ms before loading; an exception from the sleep is ignored and the
                    // load goes ahead.
                    Thread.sleep(300);

                } catch (Exception e) {

                }

                uniqueLeads = Lead.loadAllUniqueLeads(getRouter().getActivity());
                return null;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Drops each lead that is synced and has the empty profile id, then picks a state from the
     * kept count and uniqueLeads. E.g. a search matching none of 12 loaded leads gives 0 kept and
     * 12 loaded, so the filter message shows; 0 and 0 shows the no-leads message with its button;
     * anything kept shows the recycler. immediate true skips the recycler fade-in. Runs on the
     * main thread.
     */
    final void buildLeadsList(ArrayList<Lead> leads, boolean immediate){

        final ArrayList<Lead> leadsDataSet = new ArrayList<>();

        for(Lead lead : leads){

            if(TextUtils.equals(lead.profileId, Constants.EMPTY_GUID) && lead.synced){
                //dont add
            }
            else
                leadsDataSet.add(lead);

        }

        //LEAD RECYCLER OnClick event handler
        final View.OnClickListener _recyclerItemOnClick = view -> {
                // The tapped row's layout position indexes leadsDataSet, the same list this build
                // hands the adapter, so rows map to leads in shown order.
                int itemPosition = recycler.getChildLayoutPosition(view);
                Lead selectedLead = leadsDataSet.get(itemPosition);

                try {

                    // If loading the profile throws, the message is logged and no navigation
                    // happens.
                    LeadProfile leadsProfile =  selectedLead.loadAssociatedProfile(getRouter().getActivity());
                    ((MainActivity)getActivity()).navigateToController( new ProfileController(leadsProfile));

                }
                catch (Exception e){
                    Log.i("ENTEGY", String.valueOf(e.getMessage()));
                }
        };

        if(leadsDataSet.size() <= 0 && uniqueLeads.size() > 0){
            //Filter matched nothing: show the no results display

            if(!_isFilter) {


                // Runs only for the first empty filter result in a row; _isFilter stays true until
                // a non-empty or truly empty build, so later runs that also match nothing leave
                // the message in place.
                noDataView.setAlpha(0);
                noDataView.setVisibility(View.VISIBLE);

                noDataView.setTitle(getResources().getString(R.string.filter_no_leads_found_title));
                noDataView.setMessage(getResources().getString(R.string.filter_no_leads_found_desc));
                noDataView.setButtonVisibility(View.GONE);

                // The recycler fades out over 150 ms, then is hidden and the message slides in.
                recycler.animate()
                        .alpha(0)
                        .setDuration(150)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                recycler.setVisibility(View.INVISIBLE);
                                EntegyAnimations.fadeSlideUp(getActivity(), noDataView, 0);
                            }
                        }).start();

                _isFilter = true;
            }
        }
        else if(leadsDataSet.size() <= 0 && uniqueLeads.size() <= 0){
            //TRULY NO LEADS: show the button

            _isFilter = false;

            // No leads at all: the message shows a Go Back button, and a tap anywhere on the
            // message view calls the main activity's goBackPressed.
            noDataView.setTitle(getResources().getString(R.string.filter_no_leads_yet_title));
            noDataView.setMessage(getResources().getString(R.string.filter_no_leads_yet_desc));
            noDataView.setButtonText("Go Back");
            noDataView.setButtonVisibility(View.VISIBLE);

            noDataView.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity)MainActivity.getMainActivityContext()).goBackPressed();
                }
            });

            recycler.animate()
                    .alpha(0)
                    .setDuration(150)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {

                            recycler.setVisibility(View.INVISIBLE);
                            noDataView.setAlpha(0);
                            noDataView.setVisibility(View.VISIBLE);
                            EntegyAnimations.fadeSlideUp(getActivity(), noDataView, 0);

                        }
                    }).start();

        }
        else {
            _isFilter = false;

            if(!immediate) {

                // The recycler starts transparent; the message fades out after a 500 ms delay, and
                // only then is the recycler shown and slid in.
                recycler.setAlpha(0);

                noDataView.animate()
                        .alpha(0)
                        .setDuration(150)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {

                                noDataView.setVisibility(View.INVISIBLE);
                                recycler.setVisibility(View.VISIBLE);
                                EntegyAnimations.fadeSlideUp(getActivity(), recycler, 0);


                            }
                        }).setStartDelay(500).start();

            }
        }

        // Layout manager, divider and adapter are created once per view; later builds only swap
        // the data, so the divider is never added twice.
        if(adapter == null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getRouter().getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recycler.setLayoutManager(linearLayoutManager);
            recycler.addItemDecoration(new LeadListDividerItemDecoration(getActivity()));

            adapter = new LeadListAdapter(getRouter().getActivity(), leadsDataSet, _recyclerItemOnClick);
            recycler.setAdapter(adapter);
        }
        else {
            // The new click listener goes along with the data because it indexes this build's
            // leadsDataSet.
            adapter.setLeads(leadsDataSet, _recyclerItemOnClick);
        }

    }

    /**
     * Shown before the first load and again right after it, before the loader fades.
     */
    final void buildLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
        recycler.setVisibility(View.INVISIBLE);
    }

    /**
     * True while the filter-matched-nothing message is showing; both other branches of
     * buildLeadsList clear it.
     */
    private boolean _isFilter = false;

    /**
     * Counts filter runs, so only the latest one's result is built; an older, slower run is
     * dropped. Read and written on the main thread only.
     */
    private int filterRun = 0;

    private FilterViewLayout.OnFilterRulesChangedListener filterRulesChangedListener = new FilterViewLayout.OnFilterRulesChangedListener() {
        @Override
        public void OnChanged(FilterRules rules) {

            // Taken on the main thread before the worker starts; the posted result is built only
            // if no later run has bumped the counter. E.g. runs 1 and 2 start and run 1 finishes
            // last: 1 is not filterRun 2, so its result is dropped.
            final int run = ++filterRun;

            // Created on the thread calling OnChanged, the main thread here, so the post at the
            // end runs buildLeadsList there.
            final Handler handler = new Handler();
            Runnable runnable = () -> {

                final Activity activity = getRouter().getActivity();

                // Shallow copy: filtering and sorting leave uniqueLeads' order alone, but the Lead
                // objects and any profiles loaded onto them are shared.
                ArrayList<Lead> filteredResult = (ArrayList<Lead>)uniqueLeads.clone();

                //Sort String
                if(!TextUtils.isEmpty(rules.getSortString())) {

                    ArrayList<Lead> tempResult = new ArrayList<>();

                    for(Lead lead : filteredResult){

                        try {

                            if (lead.leadProfile == null)
                                lead.loadAssociatedProfile(getRouter().getActivity());

                            // Case-insensitive substring match on display name, else on
                            // organisation position; e.g. search "dev" keeps a lead whose position
                            // is "Developer". Any exception, such as a profile that fails to load,
                            // skips that lead.
                            boolean isNameMatch = lead.leadProfile.getDisplayName().toLowerCase().contains(rules.getSortString().toLowerCase());

                            if(isNameMatch || lead.leadProfile.getOrganisationPosition().toLowerCase().contains(rules.getSortString().toLowerCase()))
                                tempResult.add(lead);

                        }
                        catch (Exception e){
                            continue;
                        }

                    }

                    filteredResult = tempResult;

                }

                //Sort By
                switch (rules.getCurrentOptions()){

                    // Sorts ascending by the chosen option; any other option keeps the copied
                    // order.
                    case FIRST_NAME:
                        Collections.sort(filteredResult, new LeadNameComparator(activity, FilterRules.SortOptions.FIRST_NAME));
                        break;

                    case LAST_NAME:
                        Collections.sort(filteredResult, new LeadNameComparator(activity, FilterRules.SortOptions.LAST_NAME));
                        break;

                    case LEAD_RATING:
                        Collections.sort(filteredResult,  new LeadRatingComparator(activity));
                        break;

                    case SCAN_TIME:
                        Collections.sort(filteredResult,  new LeadTimeComparator());
                        break;

                    default:
                        break;
                }

                // Descending order is the ascending result reversed.
                if(rules.getCurrentOrder() == FilterRules.SortOrder.DEC){
                    Collections.reverse(filteredResult);
                }

                final ArrayList<Lead> finalResult = filteredResult;
                handler.post(() -> {
                    if (run == filterRun) {
                        buildLeadsList(finalResult, false);
                    }
                });

            };

            // Each rules change gets its own plain thread, which also does the profile loads.
            new Thread(runnable).start();

        }
    };

}

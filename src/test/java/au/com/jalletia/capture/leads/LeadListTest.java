/*
 * Checks the lead list screen: what each row shows, the sync-status colours, text search, the sort
 * options, an empty result, and opening a profile, plus that the list holds up after a name edit,
 * recreation and a search cleared mid-reload. rows reads names through row, which creates and
 * binds a fresh view holder for each adapter position, so every item is read and not only those
 * laid out on screen. awaitRows polls until the names match the given order and, on time-out,
 * rethrows with the actual list so a failure shows what was there.
 */
package au.com.jalletia.capture.leads;

import static org.junit.Assert.assertEquals;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.jalletia.capture.Constants;
import au.com.jalletia.capture.Controllers.LeadListController;
import au.com.jalletia.capture.Controllers.ProfileController;
import au.com.jalletia.capture.R;
import au.com.jalletia.capture.Widgets.FilterViewLayout;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;


import java.util.ArrayList;
import java.util.List;

public class LeadListTest extends LeadsTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listsEachLeadFiltersSortsAndOpensTheProfile() throws Exception {
        signInWithLeads();
        server.stop();
        Thread.sleep(1100); // the offline scan comes a second after the server's last scan time
        // The same badge is scanned twice, yet the list has four rows: three synced leads and one
        // offline lead, so the repeat adds nothing.
        offlineScan("B100009");
        offlineScan("B100009");
        activity.getTabBarLeadsView().performClick();
        awaitTop(LeadListController.class);
        await(() -> rows().size() == 4);

        // newest scan first: the offline scan, then Tom, Priya and Sam as Cara scanned them
        assertEquals(List.of("Offline Lead", "Tom Berg", "Dr Priya Shah", "Mr Sam Lee"), rows());
        assertEquals("Berg Events // Buyer", text(row(1), R.id.lead_list_row_position));
        assertEquals(scanTime("VIS-7Q2K"), text(row(1), R.id.lead_list_row_time));
        assertEquals(4, filledStars(row(1).findViewById(R.id.profile_rating)));
        // The offline row carries the unsynced tint and Tom's row the synced one; syncColor builds
        // the expected SRC_IN filter so the two can be compared with equals.
        assertEquals(syncColor(R.color.colorUnSynced), ((ImageView) row(0).findViewById(R.id.lead_list_row_synced_status)).getDrawable().getColorFilter());
        assertEquals(syncColor(R.color.colorSynced), ((ImageView) row(1).findViewById(R.id.lead_list_row_synced_status)).getDrawable().getColorFilter());

        view(R.id.lead_list_header).findViewById(R.id.secondary_button).performClick();
        assertEquals(Constants.ViewState.EXPANDED, ((FilterViewLayout) view(R.id.leads_filter)).getViewState());
        ((EditText) view(R.id.filter_text_input)).setText("SHA");
        awaitRows("Dr Priya Shah");

        ((EditText) view(R.id.filter_text_input)).setText("");
        view(R.id.l_name_select).findViewById(R.id.check_section_container).performClick();
        // Last-name sort, ascending: Berg, Lead, Lee, Shah.
        awaitRows("Tom Berg", "Offline Lead", "Mr Sam Lee", "Dr Priya Shah");
        view(R.id.export_my_leads_radio).performClick();
        // This radio reverses the order: Shah, Lee, Lead, Berg.
        awaitRows("Dr Priya Shah", "Mr Sam Lee", "Offline Lead", "Tom Berg");
        view(R.id.lead_select).findViewById(R.id.check_section_container).performClick();
        // The order fits the ratings 5 then 4, followed by the two unrated leads.
        awaitRows("Dr Priya Shah", "Tom Berg", "Mr Sam Lee", "Offline Lead");
        view(R.id.f_name_select).findViewById(R.id.check_section_container).performClick();
        // First names in reverse: Tom, Sam, Priya, Offline.
        awaitRows("Tom Berg", "Mr Sam Lee", "Dr Priya Shah", "Offline Lead");

        ((EditText) view(R.id.filter_text_input)).setText("nobody");
        // A search with no match shows the empty view and hides the recycler.
        await(() -> view(R.id.no_leads_view).getVisibility() == View.VISIBLE && view(R.id.recycler_view).getVisibility() != View.VISIBLE);

        ((EditText) view(R.id.filter_text_input)).setText("tom");
        await(() -> rows().equals(List.of("Tom Berg")) && view(R.id.recycler_view).getVisibility() == View.VISIBLE);
        ((RecyclerView) view(R.id.recycler_view)).getChildAt(0).performClick();
        awaitTop(ProfileController.class);
        assertEquals("Tom Berg", ((TextView) view(R.id.details_profile_name)).getText().toString());
    }

    @Test
    public void aLeadWithOnlyAFirstNameSortsFirstByLastName() throws Exception {
        signInWithLeads();
        server.stop();
        Thread.sleep(1100);
        offlineScan("B100009");
        Thread.sleep(1100);
        offlineScan("B100008");
        activity.getTabBarLeadsView().performClick();
        awaitTop(LeadListController.class);
        await(() -> rows().size() == 5);
        ((RecyclerView) view(R.id.recycler_view)).getChildAt(1).performClick();   // the earlier offline scan
        awaitTop(ProfileController.class);
        view(R.id.details_profile_name).performClick();
        EditText name = view(R.id.details_profile_name_edit);
        name.setText("Zed");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        activity.onBackPressed();
        awaitTop(LeadListController.class);
        // The edited lead shows as "Zed " with a trailing space, its empty last name appended
        // after the first, and stays second in newest-first order.
        awaitRows("Offline Lead", "Zed ", "Tom Berg", "Dr Priya Shah", "Mr Sam Lee");

        view(R.id.lead_list_header).findViewById(R.id.secondary_button).performClick();
        view(R.id.l_name_select).findViewById(R.id.check_section_container).performClick();
        // With an empty last name, the edited lead sorts ahead of Berg.
        awaitRows("Zed ", "Tom Berg", "Offline Lead", "Mr Sam Lee", "Dr Priya Shah");
    }

    @Test
    public void aRecreatedListShowsTheLeadsAgain() throws Exception {
        signInWithLeads();
        activity.getTabBarLeadsView().performClick();
        awaitTop(LeadListController.class);
        // A count of 3 confirms the synced leads have loaded before the list is recreated.
        await(() -> rows().size() == 3);
        recreate();
        awaitRows("Tom Berg", "Dr Priya Shah", "Mr Sam Lee");
    }

    @Test
    public void clearingTheSearchAsTheListReloadsShowsEveryLead() throws Exception {
        signInWithLeads();
        server.stop();
        // 150 distinct offline badges make the reload long enough for the search to be cleared
        // while it runs.
        for (int i = 0; i < 150; i++) offlineScan(String.format("B4%05d", i));
        openProfile("tom");
        activity.onBackPressed();
        awaitTop(LeadListController.class);
        // back on the list, its leads reload and the search for "tom" runs again, loading each
        // profile; the search is cleared while that runs
        Thread.sleep(1500);
        idle(1);
        Thread.sleep(50);
        ((EditText) view(R.id.filter_text_input)).setText("");
        // Keeps idling for four seconds so that any late result from the earlier search would be
        // applied before the count is read.
        for (long end = System.currentTimeMillis() + 4000; System.currentTimeMillis() < end; Thread.sleep(10)) idle(100);
        // 153 is the 3 synced leads plus the 150 offline scans, so the cleared search was not
        // overwritten by a stale result for "tom".
        assertEquals(153, ((RecyclerView) view(R.id.recycler_view)).getAdapter().getItemCount());
    }

    private PorterDuffColorFilter syncColor(int color) {
        return new PorterDuffColorFilter(activity.getResources().getColor(color), PorterDuff.Mode.SRC_IN);
    }

    /** Row i as the adapter binds it. */
    @SuppressWarnings("unchecked")
    private View row(int i) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = ((RecyclerView) view(R.id.recycler_view)).getAdapter();
        // The holder is created for the item's own view type, so each position gets the layout the
        // adapter would use.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(view(R.id.recycler_view), adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    private void awaitRows(String... names) {
        try {
            await(() -> rows().equals(List.of(names)));
        } catch (AssertionError e) {
            throw new AssertionError(rows().toString(), e);
        }
    }

    private List<String> rows() {
        List<String> names = new ArrayList<>();
        RecyclerView recycler = view(R.id.recycler_view);
        // The adapter is checked on each pass, so before it is set the list is empty and await
        // keeps polling instead of failing on null.
        for (int i = 0; recycler.getAdapter() != null && i < recycler.getAdapter().getItemCount(); i++) {
            names.add(text(row(i), R.id.lead_list_row_name));
        }
        return names;
    }
}

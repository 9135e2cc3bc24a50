/*
 * Tests of the dashboard shown after logging in: the header, the three statistic cards, the
 * latest-leads cards and where they lead, the two option buttons, the empty state, a white header
 * colour, recreation and the first-visit tutorial. beforeDashboard seeds the server with scans,
 * ratings and notes before the dashboard loads, unless the test has cleared withLeads. Because the
 * data arrives through background requests, each test awaits the expected UI state before
 * asserting.
 */
package au.com.jalletia.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.jalletia.capture.Controllers.DashboardController;
import au.com.jalletia.capture.Controllers.ExportLeadsController;
import au.com.jalletia.capture.Controllers.LeadListController;
import au.com.jalletia.capture.Controllers.ManageController;
import au.com.jalletia.capture.Controllers.ProfileController;
import au.com.jalletia.capture.Widgets.CardBase;
import au.com.jalletia.capture.Widgets.CardScroll;
import au.com.jalletia.capture.Widgets.PageOptionsBar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

public class DashboardTest extends LoggedInTest {

    /**
     * This flag is read by beforeDashboard, so a test sets it to false before logIn or signIn to
     * keep the server without seeded leads.
     */
    private boolean withLeads = true;

    @Override
    protected void beforeDashboard() throws Exception {
        if (!withLeads) {
            return;
        }
        // seven visitors (three seeded, four new badges) and a repeat scan of the first
        serverLeads("B100001", "B100002", "VIS-7Q2K", "B300001", "B300002", "B300003", "B300004", "B100001");
        // One qualifying form is built per rated badge, with ratings 5, 2 and 4. Two of those are
        // four or more, which gives the third stat's expected value of 2.
        JSONArray forms = new JSONArray();
        String[] rated = {"B100001", "B100002", "VIS-7Q2K"};
        int[] ratings = {5, 2, 4};
        for (int i = 0; i < rated.length; i++) {
            forms.put(new JSONObject().put("leadBadgeReference", rated[i]).put("rating", ratings[i])
                    .put("submittedTime", "2026-09-10 11:00:00").put("answers", new JSONArray()));
        }
        post(Api.submitQualifyingQuestionForm(), new JSONObject().put("forms", forms));
        // Two notes are sent, one for a seeded badge and one for a new badge. Each carries the
        // empty GUID as its lead profile id, so only the badge names the lead. Together they give
        // the Notes Taken value of 2.
        JSONArray notes = new JSONArray();
        for (String badge : new String[]{"B100001", "B300002"}) {
            notes.put(new JSONObject().put("leadProfileId", Constants.EMPTY_GUID).put("badgeReference", badge)
                    .put("noteText", "Met " + badge).put("created", "2026-09-10 12:00:00"));
        }
        post(Api.addNotes(), new JSONObject().put("notes", notes));
    }

    private CardScroll cards(int id) {
        return view(id);
    }

    @Test
    public void dashboardShowsHeaderStatsLatestLeadsAndOptions() throws Exception {
        logIn(true);
        DashboardController dashboard = (DashboardController) top();
        // The dashboard fills in as requests answer. The test therefore waits until six lead cards
        // show and the notes stat reads 2 before reading anything else.
        await(() -> cards(R.id.latest_leads_view).cardCount() == 6
                && text(cards(R.id.status_cards_view).cardItems.get(1), R.id.stat_value).equals("2"));

        assertEquals("Harbourside Trade Expo", ((TextView) view(R.id.dashboard_header_title)).getText().toString());
        assertEquals("10 Sep 2026 - 12 Sep 2026", ((TextView) view(R.id.dashboard_header_date)).getText().toString());
        assertEquals("Harbour Audio", ((TextView) view(R.id.dashboard_header_user)).getText().toString());
        assertEquals("Hi Alice!", ((TextView) view(R.id.dashboard_welcome_message)).getText().toString());
        await(() -> ((ImageView) view(R.id.dashboard_header_image)).getDrawable() instanceof BitmapDrawable);

        // stats: unique leads, notes, leads rated four or more
        CardScroll stats = cards(R.id.status_cards_view);
        String[] headers = {"Total Scans", "Notes Taken", "Rated 4 Stars or More"};
        // Total Scans is 7, not 8, because the eight scans hold seven distinct badges. The third
        // value counts the ratings 5 and 4.
        String[] values = {"7", "2", "2"};
        for (int i = 0; i < 3; i++) {
            assertEquals(headers[i], text(stats.cardItems.get(i), R.id.stat_header));
            assertEquals(values[i], text(stats.cardItems.get(i), R.id.stat_value));
        }

        // at most six of the seven visitors (the repeat scan counts once), then the see-more card
        CardScroll leads = cards(R.id.latest_leads_view);
        Set<String> names = new HashSet<>();
        for (CardBase card : leads.cardItems) {
            names.add(text(card, R.id.lead_profile_name));
        }
        // Only the seeded visitors have known names. Which of them fall among the six cards
        // depends on order, so two of the three are enough.
        names.retainAll(java.util.Arrays.asList("Mr Sam Lee", "Dr Priya Shah", "Tom Berg"));
        assertTrue(names.size() >= 2);
        assertEquals(View.GONE, view(R.id.dashboard_no_leads).getVisibility());

        // Opening a lead and pressing back must return to the same DashboardController instance,
        // not a new one.
        CardBase first = leads.cardItems.get(0);
        first.performClick();
        awaitTop(ProfileController.class);
        activity.onBackPressed();
        awaitTop(DashboardController.class);
        assertSame(dashboard, top());

        // Index 6 is the container child after the six lead cards, which is the see-more card that
        // opens the lead list.
        View seeMore = ((ViewGroup) leads.findViewById(R.id.card__scroll_container)).getChildAt(6);
        assertEquals(View.VISIBLE, seeMore.findViewById(R.id.lead_profile_see_more).getVisibility());
        seeMore.performClick();
        awaitTop(LeadListController.class);
        activity.onBackPressed();
        awaitTop(DashboardController.class);

        PageOptionsBar options = view(R.id.dashboard_options_menu);
        // buttonOne opens the manage screen. buttonTwo, used below, opens export.
        options.buttonOne.findViewById(R.id.mButton).performClick();
        awaitTop(ManageController.class);
        activity.onBackPressed();
        awaitTop(DashboardController.class);
        // export needs the network: offline it only says so
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the export button only shows the connection toast, and the
        // dashboard stays on top. The saved NetworkInfo is put back afterwards so the second click
        // can open export.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        options.buttonTwo.findViewById(R.id.mButton).performClick();
        idle(500);
        assertEquals(activity.getString(R.string.network_con_error), ShadowToast.getTextOfLatestToast());
        assertSame(dashboard, top());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        options.buttonTwo.findViewById(R.id.mButton).performClick();
        awaitTop(ExportLeadsController.class);
    }

    @Test
    public void withNoLeadsTheEmptyStateShows() throws Exception {
        withLeads = false;
        logIn(true);
        await(() -> view(R.id.dashboard_no_leads).getVisibility() == View.VISIBLE);
        assertEquals(0, cards(R.id.latest_leads_view).cardCount());
        assertEquals("0", text(cards(R.id.status_cards_view).cardItems.get(0), R.id.stat_value));
    }

    @Test
    public void aWhiteHeaderColourShowsOnTheHeaders() throws Exception {
        withLeads = false;
        // The design colour is changed on the server's live state while holding the server's
        // monitor. This is done before logIn, so the first load already sees white.
        synchronized (server) {
            liveState().getJSONObject("event").getJSONObject("design").put("headerColour", "#ffffff");
        }
        logIn(true);
        assertEquals(Color.WHITE, ((ColorDrawable) view(R.id.dashboard_header).getBackground()).getColor());
        // The same colour must also carry over to the lead list's header, which is reached through
        // the tab bar.
        activity.getTabBar().listBtn.performClick();
        awaitTop(LeadListController.class);
        assertEquals(Color.WHITE, ((ColorDrawable) view(R.id.lead_list_header).getBackground()).getColor());
    }

    @Test
    public void offlineWithNoLeadsTheEmptyStateShows() throws Exception {
        withLeads = false;
        signIn(true);
        // The server is stopped between signIn and openDashboard. The dashboard's requests then
        // fail, and the empty state has to come from what is stored locally.
        server.stop();
        openDashboard();
        await(() -> view(R.id.dashboard_no_leads).getVisibility() == View.VISIBLE);
        assertEquals(0, cards(R.id.latest_leads_view).cardCount());
    }

    @Test
    public void aRecreatedScreenShowsTheLeadsAgain() throws Exception {
        logIn(true);
        await(() -> cards(R.id.latest_leads_view).cardCount() == 6);
        String first = text(cards(R.id.latest_leads_view).cardItems.get(0), R.id.lead_profile_name);
        // recreate keeps the controllers but builds new views. The test waits for six cards again,
        // with the same name first as before.
        recreate();
        await(() -> cards(R.id.latest_leads_view).cardCount() == 6
                && text(cards(R.id.latest_leads_view).cardItems.get(0), R.id.lead_profile_name).equals(first));
    }

    private Button button(ViewGroup group, String label) {
        // Finds the first Button under the group whose text equals the label exactly. When none
        // matches it returns null, and the click that follows throws.
        return all(group, Button.class).stream().filter(button -> button.getText().toString().equals(label)).findFirst().orElse(null);
    }

    @Test
    public void firstVisitShowsTheFourTutorialStepsInTurn() throws Exception {
        withLeads = false;
        // Unlike the other tests, logIn gets false here, and the tutorial showcase then appears.
        logIn(false);
        String[] titles = {"Scan a badge", "Your leads", "Export leads", "Sync"};
        // Four showcase steps appear in turn. Each shows its title and an "n / 4" counter. The
        // tutorial preference stays empty until the last step's Got it button is pressed.
        for (int i = 0; i < 4; i++) {
            await(() -> showcase() != null);
            MaterialShowcaseView step = showcase();
            assertTrue(shows(step, titles[i]));
            assertTrue(shows(step, (i + 1) + " / 4"));
            assertEquals("", pref("tutorial"));
            button(step, i < 3 ? "Next" : "Got it").performClick();
            idle(200);
        }
        // After the fourth step no showcase remains, and the tutorial preference reads "1".
        assertNull(showcase());
        assertEquals("1", pref("tutorial"));
    }
}

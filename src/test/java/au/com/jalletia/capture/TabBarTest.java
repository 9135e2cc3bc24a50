/*
 * Tab bar navigation tests against the Conductor router's backstack, starting from a logged-in
 * dashboard whose server has two leads. The list button pushes one LeadListController and reuses
 * that instance instead of stacking another. Home pops everything above the original dashboard
 * instance. Back at the root needs a second press within the window before the activity finishes.
 */
package au.com.jalletia.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import au.com.jalletia.capture.Controllers.DashboardController;
import au.com.jalletia.capture.Controllers.LeadListController;
import au.com.jalletia.capture.Controllers.ManageController;
import au.com.jalletia.capture.Controllers.ProfileController;
import au.com.jalletia.capture.Widgets.PageOptionsBar;

import com.bluelinelabs.conductor.Controller;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TabBarTest extends LoggedInTest {

    @Override
    protected void beforeDashboard() throws Exception {
        // Two server leads, so the list shows two rows to tap.
        serverLeads("B100001", "B100002");
    }

    @Test
    public void listButtonOpensTheListAndPopsBackToIt() throws Exception {
        logIn(true);
        await(() -> count("SELECT count(*) FROM lead_lead") == 2);
        // The backstack size at the dashboard; later sizes are checked relative to it.
        int base = router().getBackstackSize();
        activity.getTabBar().listBtn.performClick();
        awaitTop(LeadListController.class);
        Controller list = top();
        // Tapping the lead label while the list is on top keeps the same instance and adds no
        // entry.
        activity.getTabBar().leadTxt.performClick();
        idle(500);
        assertSame(list, top());
        assertEquals(base + 1, router().getBackstackSize());

        RecyclerView recycler = view(R.id.recycler_view);
        await(() -> recycler.getChildCount() == 2);
        // The second row opens a profile; the list button then returns to the same list at base +
        // 1, so the profile was popped rather than a new list pushed.
        recycler.getChildAt(1).performClick();
        awaitTop(ProfileController.class);
        activity.getTabBar().listBtn.performClick();
        awaitTop(LeadListController.class);
        assertSame(list, top());
        assertEquals(base + 1, router().getBackstackSize());
    }

    @Test
    public void homeReturnsToTheDashboardFromAnywhereInTheStack() throws Exception {
        logIn(true);
        Controller dashboard = top();
        int base = router().getBackstackSize();
        ((PageOptionsBar) view(R.id.dashboard_options_menu)).buttonOne.findViewById(R.id.mButton).performClick();
        awaitTop(ManageController.class);
        activity.getTabBar().listBtn.performClick();
        awaitTop(LeadListController.class);
        // base + 2 counts the Manage screen and the list above the dashboard.
        assertEquals(base + 2, router().getBackstackSize());
        // Home pops both back to the original dashboard instance, at the base size.
        activity.getTabBar().homeBtn.performClick();
        awaitTop(DashboardController.class);
        assertSame(dashboard, top());
        assertEquals(base, router().getBackstackSize());
        // The home label on the dashboard leaves the same controller on top.
        activity.getTabBar().homeTxt.performClick();
        idle(500);
        assertSame(dashboard, top());
    }

    @Test
    public void backAtTheRootAsksForASecondPressWithinOneAndAHalfSeconds() throws Exception {
        logIn(true);
        activity.getTabBar().listBtn.performClick();
        awaitTop(LeadListController.class);
        // Back from the list simply pops, with no toast.
        activity.onBackPressed();
        awaitTop(DashboardController.class);
        assertEquals(0, ShadowToast.shownToastCount());

        // Real 1.6 s sleeps, longer than the 1.5 s window, keep an earlier press from counting
        // toward the next one.
        Thread.sleep(1600);
        activity.onBackPressed();
        // The first press at the root only warns and does not finish the activity.
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // After another gap the window has run out, so this press warns again and the count
        // reaches 2.
        Thread.sleep(1600);
        activity.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        // An immediate second press finishes the activity without a further toast.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
    }
}

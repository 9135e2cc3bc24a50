/*
 * Tests the manage menu. The tutorial row replays the dashboard tutorial, and each row opens its
 * screen and returns to the menu. Without a network, the team contacts and export rows stay on the
 * menu and show a connection toast instead.
 */
package au.com.jalletia.capture.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import au.com.jalletia.capture.Controllers.AboutController;
import au.com.jalletia.capture.Controllers.DashboardController;
import au.com.jalletia.capture.Controllers.ExportLeadsController;
import au.com.jalletia.capture.Controllers.LogoutController;
import au.com.jalletia.capture.Controllers.ManageController;
import au.com.jalletia.capture.Controllers.ModifyQualifyingQuestionsController;
import au.com.jalletia.capture.Controllers.SettingsController;
import au.com.jalletia.capture.Controllers.TeamContactsController;
import au.com.jalletia.capture.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ManageMenuTest extends ManageTest {

    @Test
    public void tutorialRowShowsTheDashboardTutorialAgain() throws Exception {
        logIn(false);
        // the first dashboard shows the tutorial; the user goes through its four steps
        for (int step = 0; step < 4; step++) {
            await(() -> showcase() != null);
            long now = SystemClock.uptimeMillis();
            // A synthetic touch-up at (1, 1) moves the showcase to its next step.
            showcase().onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
            idle(100);
        }
        // After the four steps the showcase is gone and the "tutorial" preference reads "1".
        assertNull(showcase());
        assertEquals("1", pref("tutorial"));

        openManage();
        click(R.id.manage_tutorial);
        awaitTop(DashboardController.class);
        await(() -> showcase() != null);
        // The tutorial row resets the preference to "0", which brings the tutorial back on the
        // dashboard.
        assertEquals("0", pref("tutorial"));
    }

    @Test
    public void eachRowOpensItsScreenAndTeamAndExportNeedTheNetwork() throws Exception {
        logIn(false);
        Object[][] rows = {
                {R.id.manage_settings, SettingsController.class},
                {R.id.manage_qq, ModifyQualifyingQuestionsController.class},
                {R.id.manage_contact, TeamContactsController.class},
                {R.id.manage_export, ExportLeadsController.class},
                {R.id.manage_about, AboutController.class},
                {R.id.manage_logout, LogoutController.class},
        };
        for (Object[] row : rows) {
            // The array holds Objects, so each row's id and controller class are cast back before
            // opening.
            open((Integer) row[0], (Class<? extends com.bluelinelabs.conductor.Controller>) row[1]);
            back();
            awaitTop(ManageController.class);
        }

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app sees no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        for (int row : new int[]{R.id.manage_contact, R.id.manage_export}) {
            // Clearing toasts first means the latest toast can only come from this row's click.
            ShadowToast.reset();
            click(row);
            assertEquals(ManageController.class, top().getClass());
            assertNotNull(ShadowToast.getLatestToast());
            assertEquals(activity.getString(R.string.network_con_error), ShadowToast.getTextOfLatestToast());
        }
    }
}

/*
 * Checks the logout screen. It names the event, exhibitor and user, and lists counts of data not
 * yet synced. Logging out returns to onboarding, clears the session preferences and keeps the
 * device's registration. The unsynced rows are written straight into SQLite, and the screen is
 * opened again so that it counts them.
 */
package au.com.jalletia.capture.manage;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import au.com.jalletia.capture.Controllers.LogoutController;
import au.com.jalletia.capture.Controllers.OnboardingController;
import au.com.jalletia.capture.DatabaseManager;
import au.com.jalletia.capture.R;

import org.junit.Test;

import java.util.concurrent.ThreadPoolExecutor;

public class LogoutTest extends ManageTest {

    @Test
    public void showsWhoIsLoggedInWarnsOfUnsyncedDataAndLogsOut() throws Exception {
        logIn(false);
        open(R.id.manage_logout, LogoutController.class);
        assertEquals("Harbourside Trade Expo|Harbour Audio|Alice Moreton",
                text(R.id.evnt_logout) + "|" + text(R.id.org_logout) + "|" + text(R.id.name_logout));
        // Right after login nothing is unsynced, so no warning is shown.
        assertEquals(View.GONE, view(R.id.logout_controller_warning_layout).getVisibility());
        back();

        // data kept on the device while offline: two scans, one answered form, three notes
        SQLiteDatabase db = new DatabaseManager(activity).getDB();
        for (String badge : new String[]{"B100001", "B100002"}) {
            db.execSQL("INSERT INTO lead_unsynced_lead (badge_reference, client_created) VALUES (?, ?)", new Object[]{badge, "2026-09-10 10:00:00"});
        }
        db.execSQL("INSERT INTO lead_submission (submission_id, badge_reference, synced) VALUES (?, ?, 0)", new Object[]{"s1", "B100001"});
        for (int i = 1; i <= 3; i++) {
            db.execSQL("INSERT INTO lead_note (note_id, badge_reference, note, synced, deleted) VALUES (?, ?, ?, 0, 0)", new Object[]{"n" + i, "B100001", "note " + i});
        }
        db.close();
        // The screen is opened again so that it counts the rows just inserted.
        open(R.id.manage_logout, LogoutController.class);
        assertEquals(View.VISIBLE, view(R.id.logout_controller_warning_layout).getVisibility());
        // The counts match the inserted rows: two unsynced leads, one unsynced submission and
        // three unsynced, undeleted notes.
        assertEquals("\u2022 2 unsynced leads\n\u2022 1 unsynced qualifying question answers\n\u2022 3 unsynced notes\n",
                ((TextView) view(R.id.logout_controller_warning_points)).getText().toString());

        // The device id and secret are captured before logout. They must match afterwards, and the
        // server must still know one device, so logging out keeps this device's registration and
        // does not register it again.
        String device = pref("deviceId") + pref("deviceSecret");
        // the dashboard's first sync (which stores the profile) has answered before the user logs out
        await(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        click(R.id.logout_controller_logout_button);
        awaitTop(OnboardingController.class);
        assertEquals(device, pref("deviceId") + pref("deviceSecret"));
        assertEquals(1, server.state().getJSONObject("devices").length());
        for (String key : new String[]{"profileObject", "eventCode", "projectId", "exhibitorModuleId", "exhibitorName", "loginDetails"}) {
            // Passing the key as the message names the preference that was not cleared.
            assertEquals(key, "", pref(key));
        }
    }

    /**
     * Reads the label inside a logout row.
     */
    private String text(int id) {
        return text(view(id), R.id.manage_button_txt);
    }
}

/*
 * Tests the camera-timeout setting. The option chosen in Settings is stored by its index in the
 * cameraTimeout preference, is shown again when Settings reopens, and decides when a started
 * scanner finishes itself. choose always leaves the app back on the dashboard, so each call can
 * open Manage again.
 */
package au.com.jalletia.capture.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.jalletia.capture.Controllers.DashboardController;
import au.com.jalletia.capture.Controllers.SettingsController;
import au.com.jalletia.capture.R;
import au.com.jalletia.capture.ScanningActivity;
import au.com.jalletia.capture.Widgets.SettingItem;

import org.junit.Test;

public class SettingsTest extends ManageTest {

    @Test
    public void cameraTimeoutChoiceIsStoredAndTheScannerClosesAfterIt() throws Exception {
        logIn(false);
        assertEquals("Never", choose(null));
        assertEquals("0", pref("cameraTimeout"));
        // Picking index 2 shows "30 seconds" and stores "2".
        assertEquals("30 seconds", choose(2));
        assertEquals("2", pref("cameraTimeout"));
        assertEquals("30 seconds", choose(null));  // shown again when the screen reopens

        ScanningActivity scanner = startScanner();
        // The scanner is still open at 28.5 s and finishing at 30.5 s, which brackets the
        // 30-second timeout.
        idle(28500);
        assertFalse(scanner.isFinishing());
        idle(2000);
        assertTrue(scanner.isFinishing());

        assertEquals("Never", choose(0));
        scanner = startScanner();
        // With Never chosen, stored as "0", the scanner stays open through two minutes.
        idle(120000);
        assertFalse(scanner.isFinishing());
    }

    /** Opens Settings, picks the option at this index (none if null) and returns the shown choice. */
    private String choose(Integer option) {
        open(R.id.manage_settings, SettingsController.class);
        // The timeout setting is the last child of the Settings root view.
        SettingItem item = (SettingItem) ((ViewGroup) top().getView()).getChildAt(((ViewGroup) top().getView()).getChildCount() - 1);
        TextView selected = item.findViewById(R.id.settings_spinner_selected_text);
        if (option != null) {
            selected.performClick();
            idle(400);
            LinearLayout list = item.findViewById(R.id.settings_spinner_list_container);
            assertEquals(5, list.getChildCount());
            list.getChildAt(option).performClick();
            idle(400);
        }
        String shown = selected.getText().toString();
        // Two back presses leave Settings and then Manage, and the dashboard is awaited before
        // returning.
        back();
        back();
        awaitTop(DashboardController.class);
        return shown;
    }
}

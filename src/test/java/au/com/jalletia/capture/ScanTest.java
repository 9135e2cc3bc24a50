/*
 * Drives ScanningActivity by passing QR results to handleResult instead of using a camera. Each
 * test checks the local lead tables, the server's recorded state, and the badge that the overlay's
 * user button hands back. Pointing Api.API at an unreachable loopback port makes the app offline
 * for part of a test. The tests cover a saved and sent scan, a repeat scan, a late reply to an
 * earlier scan, a code matching no pattern, an offline scan, the add-to-team flow and the camera
 * timeout.
 */
package au.com.jalletia.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import au.com.jalletia.capture.Controllers.DashboardController;
import au.com.jalletia.capture.Controllers.ProfileController;
import au.com.jalletia.capture.Controllers.TeamInviteDetailsSendController;
import au.com.jalletia.capture.Widgets.ScannerOverlay;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ScanTest extends LoggedInTest {

    /**
     * Set by each test from startScanner(), and read by the scan and overlay helpers.
     */
    private ScanningActivity scanner;

    /**
     * Hands the activity a QR result as the camera would, then idles 500 ms so its handling runs
     * before the caller asserts.
     */
    private void scan(String qr) {
        scanner.handleResult(new Result(qr, null, null, BarcodeFormat.QR_CODE));
        idle(500);
    }

    /**
     * Searches the children of the first child of the content view, and returns null when no
     * ScannerOverlay is there.
     */
    private ScannerOverlay overlay() {
        ViewGroup scannerView = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < scannerView.getChildCount(); i++) {
            if (scannerView.getChildAt(i) instanceof ScannerOverlay) {
                return (ScannerOverlay) scannerView.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Collects each server lead's badgeReference in server order, so a test can compare the whole
     * list as one JSON string.
     */
    private JSONArray serverLeadBadges() throws Exception {
        JSONArray badges = new JSONArray();
        JSONArray leads = server.state().getJSONArray("leads");
        for (int i = 0; i < leads.length(); i++) {
            badges.put(leads.getJSONObject(i).getString("badgeReference"));
        }
        return badges;
    }

    @Test
    public void scannedBadgesAreSavedSentAndTheLastScanOpens() throws Exception {
        logIn(true);
        scanner = startScanner();
        scan("B100001");
        // An empty unsynced table means the scan reached the server, so by then it also sits in
        // lead_lead.
        await(() -> count("SELECT count(*) FROM lead_unsynced_lead") == 0);
        assertEquals(1, count("SELECT count(*) FROM lead_lead"));

        // continue scanning, then a second pattern's badge
        overlay().getAddButton().performClick();
        scan("VIS-7Q2K");
        await(() -> count("SELECT count(*) FROM lead_lead") == 2 && count("SELECT count(*) FROM lead_unsynced_lead") == 0);
        // Sending the second scan also stores that badge's profile locally.
        assertEquals(1, count("SELECT count(*) FROM prf_profile WHERE badge_reference = 'VIS-7Q2K' AND first_name = 'Tom'"));

        // a repeat of the first badge adds nothing, and its profile is the one that opens
        overlay().getAddButton().performClick();
        scan("B100001");
        idle(1000);
        // After the repeat scan, the server still lists only the two distinct badges in scan
        // order, and lead_lead stays at 2.
        assertEquals("[\"B100001\",\"VIS-7Q2K\"]", serverLeadBadges().toString());
        assertEquals(2, count("SELECT count(*) FROM lead_lead"));
        // The user button opens the profile of the last scan, the repeated B100001; returnResult
        // hands that result back to the main activity.
        overlay().getUserButton().performClick();
        returnResult(scanner);
        awaitTop(ProfileController.class);
        assertTrue(shows("Mr Sam Lee"));
    }

    @Test
    public void theReplyToAnEarlierScanLeavesTheLaterScanToOpen() throws Exception {
        logIn(true);
        scanner = startScanner();
        // the first scan's reply waits on the main looper while the second badge is scanned
        scanner.handleResult(new Result("B100001", null, null, BarcodeFormat.QR_CODE));
        overlay().getAddButton().performClick();
        String online = Api.API;
        // Only the second scan runs against the unreachable port, so B100002 stays unsynced while
        // B100001's earlier request completes.
        Api.API = "http://127.0.0.1:1/";
        scanner.handleResult(new Result("B100002", null, null, BarcodeFormat.QR_CODE));
        // Once the first scan's row has cleared and its reply has run, the user button must still
        // return the later badge, B100002.
        await(() -> count("SELECT count(*) FROM lead_unsynced_lead WHERE badge_reference = 'B100001'") == 0);
        idle(2000);
        overlay().getUserButton().performClick();
        assertEquals("B100002", shadowOf(scanner).getResultIntent().getStringExtra("badgeRef"));
        Api.API = online;
    }

    @Test
    public void aCodeMatchingNoPatternShowsTheErrorAndLogsIt() throws Exception {
        logIn(true);
        scanner = startScanner();
        // Five digits after the B fail the six-digit pattern ^B\d{6}$ that SyncTest expects the
        // app to pull, so nothing is queued.
        scan("B12345");
        assertEquals(View.VISIBLE, overlay().findViewById(R.id.scanner_overlay_message).getVisibility());
        assertEquals(0, count("SELECT count(*) FROM lead_unsynced_lead"));
        // The failure is written as a device log and sent: identifier 501, with the scanned code
        // as its JSON data.
        await(() -> count("SELECT count(*) FROM device_log WHERE synced = 1") == 1);
        JSONObject log = server.state().getJSONArray("deviceLogs").getJSONObject(0);
        assertEquals("{\"qrCode\":\"B12345\"}", log.getString("data"));
        assertEquals("501", log.getString("identifier"));
        assertEquals(0, server.state().getJSONArray("leads").length());
    }

    @Test
    public void offlineTheLeadStaysUnsyncedAndItsProfileOpensFromTheBadge() throws Exception {
        logIn(true);
        String online = Api.API;
        // Offline before the scanner starts, so the scan can only be stored locally.
        Api.API = "http://127.0.0.1:1/";
        scanner = startScanner();
        scan("B100002");
        idle(2000);
        assertEquals(1, count("SELECT count(*) FROM lead_unsynced_lead WHERE badge_reference = 'B100002'"));
        overlay().getUserButton().performClick();
        // The result intent carries the badge itself, so the profile can be found from the badge
        // even though the server never received the lead.
        assertEquals("B100002", shadowOf(scanner).getResultIntent().getStringExtra("badgeRef"));
        returnResult(scanner);
        awaitTop(ProfileController.class);
        assertTrue(shows("Offline Lead"));
        assertEquals(0, server.state().getJSONArray("leads").length());
        Api.API = online;
    }

    @Test
    public void anAddToTeamScanReturnsTheBadgeToTheInviteScreen() throws Exception {
        logIn(true);
        activity.navigateToController(new TeamInviteDetailsSendController());
        awaitTop(TeamInviteDetailsSendController.class);
        view(R.id.scan_badge_button).performClick();
        // Here the scan is made on behalf of the invite screen, and the result is returned to it
        // without being queued as a lead.
        scanner = startScanner(200);
        scan("B100001");
        returnResult(scanner);
        await(() -> shows("Team details have been sent to Sam Lee"));
        assertEquals(0, count("SELECT count(*) FROM lead_unsynced_lead"));
        assertTrue(top() instanceof TeamInviteDetailsSendController);
    }

    @Test
    public void theCameraTimeoutClosesTheScanner() throws Exception {
        logIn(true);
        // With cameraTimeout "1", the scanner is still open after 14 s and finishing after 16 s,
        // so it closes somewhere in between.
        pref("cameraTimeout", "1");
        scanner = startScanner();
        idle(14000);
        assertFalse(scanner.isFinishing());
        idle(2000);
        assertTrue(scanner.isFinishing());
        returnResult(scanner);
        assertTrue(top() instanceof DashboardController);

        // a scan stops the countdown while its result shows; "Never" keeps the camera open
        scanner = startScanner();
        // After a scan the countdown stops: 20 s of idling leaves the scanner open.
        scan("B100001");
        idle(20000);
        assertFalse(scanner.isFinishing());
        // A value of "0" keeps the camera open, checked over 120 s.
        pref("cameraTimeout", "0");
        scanner = startScanner();
        idle(120000);
        assertFalse(scanner.isFinishing());
    }
}

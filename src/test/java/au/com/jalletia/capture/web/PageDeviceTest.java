/*
 * Tests the page's device calls. Starting the camera to add a team member returns the scanned
 * badge without creating a lead. A phone call first needs the CALL_PHONE permission, while email
 * and image download start at once. Device logs are sent to the server once and then marked
 * synced.
 */
package au.com.jalletia.capture.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import au.com.jalletia.capture.ScanningActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;

public class PageDeviceTest extends WebPageTest {

    @Test
    public void pageStartsTheCameraToAddATeamMember() throws Exception {
        // (the camera for leads is started in every scan: PageLeadsTest)
        openPage();
        page.startCameraTeamMemberAdd(js("{'callback':'member'}"));
        ScanningActivity scanner = startScanner(100);
        scanner.handleResult(new Result("B100001", null, null, BarcodeFormat.QR_CODE));
        returnResult(scanner);
        assertEquals("{\"badgeReference\":\"B100001\"}", reply("member"));
        // A team-member scan adds no lead, locally or on the server.
        assertEquals(0, count("SELECT count(*) FROM lead_unsynced_lead") + count("SELECT count(*) FROM lead_lead"));
        assertEquals(0, server.state().getJSONArray("leads").length());
    }

    @Test
    public void pageCallsEmailsAndDownloadsAnImage() throws Exception {
        openPage();
        page.phone(js("{'number':'+61 411 111 001'}"));
        // Without permission, the first call only asks for CALL_PHONE and starts nothing else.
        // After the grant, the same call starts ACTION_CALL with the number.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted().getAction());
        assertNull(nextStarted());
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        page.phone(js("{'number':'+61 411 111 001'}"));
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL + " +61 411 111 001", call.getAction() + " " + call.getData().getSchemeSpecificPart());

        page.email(js("{'email':'sam.lee@bayview.example'}"));
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SENDTO + " mailto sam.lee@bayview.example", mail.getAction() + " " + mail.getScheme() + " " + mail.getData().getSchemeSpecificPart());

        page.downloadimage(js("{'callback':'image','url':'" + server.address() + "icon.png'}"));
        // The download finishes asynchronously, so the test waits until the page's image callback
        // is loaded.
        await(() -> shadowOf(webView).getLastLoadedUrl().startsWith("javascript:window.image("));
        File image = new File(new JSONObject(reply("image")).getString("filePath"));
        // In the PNG signature, bytes 1 to 3 spell PNG, which shows that a real image file was
        // written.
        assertEquals("PNG", new String(Files.readAllBytes(image.toPath()), 1, 3, "US-ASCII"));
    }

    @Test
    public void pageSendsTheDeviceLogsOnce() throws Exception {
        openPage();
        // scanned offline, the logs of the two unknown codes stay on the device
        scan("NOT-A-BADGE", "B12");
        page.synclogs("{}");
        // Both log rows are marked synced once the server has received them.
        await(() -> count("SELECT count(*) FROM device_log WHERE synced = 1") == 2);
        assertTrue(server.state().getJSONArray("deviceLogs").getJSONObject(0).getString("data").contains("NOT-A-BADGE"));
        page.synclogs("{}");
        idle(1000);
        // The second sync sends nothing new, and the server still holds two logs.
        assertEquals(2, server.state().getJSONArray("deviceLogs").length());
    }
}

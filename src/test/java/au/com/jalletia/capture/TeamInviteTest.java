/*
 * Drives a first-run sign-in that lands on the team-invite screen, then checks what accepting,
 * declining and a refused decline do on screen and in the fake server's state. Each test starts
 * from toInvite, which logs in with the invited account and waits until the accept button is
 * enabled, so the invite has loaded before any tap. benLink reads the first module link of the
 * BEN_ID profile from the server state, which lets a test tell whether the invite was accepted,
 * removed or left alone.
 */
package au.com.jalletia.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.jalletia.capture.Controllers.AcceptTeamInviteController;
import au.com.jalletia.capture.Controllers.DashboardController;
import au.com.jalletia.capture.Controllers.DownloadingController;
import au.com.jalletia.capture.Controllers.LoginController;
import au.com.jalletia.capture.Controllers.OnboardingController;
import au.com.jalletia.capture.Widgets.Onboarding.OnboardingEnterEventCodePage;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TeamInviteTest extends FirstRunBase {

    /**
     * Profile id that benLink searches for in the server state's profiles array.
     */
    private static final String BEN_ID = "a1000000-0000-4000-8000-000000000002";

    @Test
    public void theInviteShowsItsConditionsAndAcceptOpensTheDashboard() throws Exception {
        toInvite();
        assertEquals(View.VISIBLE, view(R.id.in_team_view).getVisibility());
        assertEquals("• Leads you scan are shared with your team.", text(R.id.accept_team_invite_item_1));
        // Only the last child of the rules list is read, so this holds however many rule lines
        // come before it.
        LinearLayout rules = view(R.id.accept_rules);
        assertEquals("• Your exhibitor can see the leads you capture.",
                ((TextView) rules.getChildAt(rules.getChildCount() - 1)).getText().toString());
        assertEquals("Harbour Audio", EntegyTools.getSharedPref(activity, "exhibitorName"));

        view(R.id.accept_team_invite_accept).performClick();
        awaitTop(DashboardController.class);
        // A flags value of 1 on the server's link and on the profile stored in prefs shows that
        // accepting updated both the server and the local profile before the dashboard opened.
        assertEquals(1, benLink().getInt("flags"));
        assertEquals(1, new JSONObject(EntegyTools.getSharedPref(activity, "profileObject"))
                .getJSONArray("profileModuleLinks").getJSONObject(0).getInt("flags"));
    }

    @Test
    public void declineLogsOutToTheStartAndWithNoInviteTheBadgeQrCodeShows() throws Exception {
        toInvite();
        view(R.id.accept_team_invite_decline).performClick();
        awaitTop(OnboardingController.class);
        // Two entries with the downloading screen at index 0 means decline reset navigation to the
        // start flow instead of pushing onboarding over the invite screen.
        assertEquals(2, router().getBackstackSize());
        assertTrue(router().getBackstack().get(0).controller() instanceof DownloadingController);
        // The profile pref is emptied while deviceId keeps a value, so logging out drops the user
        // but keeps the device registration.
        assertEquals("", EntegyTools.getSharedPref(activity, "profileObject"));
        assertTrue(EntegyTools.getSharedPref(activity, "deviceId").length() > 0);
        // benLink returns null only when the profile's links array has no first entry, so the
        // server removed the invite.
        assertEquals(null, benLink());

        // logging in again: no invite now, so the badge's QR code and refresh show
        frames(1500);
        enterEventCode(find(top().getView(), OnboardingEnterEventCodePage.class), EVENT_CODE);
        awaitTop(LoginController.class);
        login("ben@harbour.example", "ben123");
        awaitTop(AcceptTeamInviteController.class);
        // The toast is awaited because the invite lookup finishes after the controller is already
        // on top.
        await(() -> "No invite found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, view(R.id.not_in_team_view).getVisibility());
        assertEquals(View.GONE, view(R.id.in_team_view).getVisibility());
        // The QR image is read back pixel by pixel and decoded with ZXing, so the check is on the
        // encoded text rather than on the drawable itself.
        Bitmap qr = ((BitmapDrawable) ((ImageView) view(R.id.not_in_team_qr_code)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals("B200002", decoded);

        // Clearing the toast first means the next await can only pass on a toast raised by the
        // refresh, not the one left from login.
        ShadowToast.reset();
        view(R.id.check_if_in_team_refresh).performClick();
        await(() -> "No invite found".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed lookup the refresh button is enabled again, so it can be tapped once
        // more.
        assertTrue(view(R.id.check_if_in_team_refresh).isEnabled());
    }

    @Test
    public void aRefusedDeclineEnablesAcceptAndDeclineAgain() throws Exception {
        toInvite();
        synchronized (server) {   // the exhibitor withdraws Ben's invite, so the server refuses the decline
            liveState().getJSONArray("profiles").getJSONObject(1).put("profileModuleLinks", new JSONArray());
        }
        view(R.id.accept_team_invite_decline).performClick();
        // Decline becoming enabled again marks the refused request as returned; accept enabled and
        // the screen still on top show the failure restored both buttons without navigating.
        await(() -> view(R.id.accept_team_invite_decline).isEnabled());
        assertTrue(view(R.id.accept_team_invite_accept).isEnabled());
        assertTrue(top() instanceof AcceptTeamInviteController);
    }

    private void toInvite() {
        toLogin();
        login("ben@harbour.example", "ben123");
        awaitTop(AcceptTeamInviteController.class);
        // An enabled accept button is the sign that the invite has loaded; tests only tap after
        // this.
        await(() -> view(R.id.accept_team_invite_accept).isEnabled());
    }

    private JSONObject benLink() throws Exception {
        JSONObject state = server.state();
        for (int i = 0; i < state.getJSONArray("profiles").length(); i++) {
            JSONObject profile = state.getJSONArray("profiles").getJSONObject(i);
            if (profile.getString("profileId").equals(BEN_ID)) {
                // optJSONObject gives null when the links array is empty, which the decline test
                // asserts; a missing profileModuleLinks key still throws.
                return profile.getJSONArray("profileModuleLinks").optJSONObject(0);
            }
        }
        // Failing here rather than returning null keeps a missing profile distinct from a profile
        // with no link.
        throw new AssertionError("no profile " + BEN_ID);
    }
}

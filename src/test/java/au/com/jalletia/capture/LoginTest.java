/*
 * Tests the login screen reached through the seeded event code, against the test server's
 * accounts. The tests cover wrong then right credentials and the prefs the dashboard needs, a
 * failed exhibitor-name lookup after a good login, a forced new password, the forgotten-access
 * recovery form, offline handling, and a project whose login information has one secure line with
 * registration on. Server state is changed via liveState() under a lock on server before
 * navigating. Results are checked both on screen and in server.state().
 */
package au.com.jalletia.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import au.com.jalletia.capture.Controllers.DashboardController;
import au.com.jalletia.capture.Controllers.ExhibitorCodeLoginController;
import au.com.jalletia.capture.Controllers.LoginController;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class LoginTest extends FirstRunBase {

    @Test
    public void rightCredentialsStoreTheProfileAndOpenTheDashboard() throws Exception {
        toLogin();
        assertEquals("Email", text(R.id.login_field_1_title));
        assertEquals("Password", text(R.id.login_field_2_title));
        // By default registration is not allowed, so the sign-up banner stays hidden.
        assertEquals(129, ((EditText) view(R.id.login_field_2)).getInputType());
        assertEquals(View.GONE, view(R.id.sign_up_banner).getVisibility());

        // A rejected password keeps the same form, which then accepts the right one.
        login("alice@harbour.example", "wrong");
        await(() -> text(R.id.login_error).length() > 0);
        assertEquals("Invalid login details", text(R.id.login_error));

        login("alice@harbour.example", "alice123");
        // The dashboard opens only after the profile, the exhibitor module id and the exhibitor
        // name are all stored, so all three are checked together.
        awaitTop(DashboardController.class);
        assertEquals("a1000000-0000-4000-8000-000000000001",
                new JSONObject(EntegyTools.getSharedPref(activity, "profileObject")).getString("publicId"));
        assertEquals("501", EntegyTools.getSharedPref(activity, "exhibitorModuleId"));
        assertEquals("Harbour Audio", EntegyTools.getSharedPref(activity, "exhibitorName"));
    }

    @Test
    public void aFailedExhibitorNameRequestShowsAnErrorWithTheForm() throws Exception {
        synchronized (server) {   // Alice's exhibitor is gone from the server, so its name can't be read
            liveState().getJSONArray("exhibitors").remove(0);
        }
        toLogin();
        // The credentials themselves are right; only the later name lookup fails. The form must
        // come back with the loading layout hidden.
        login("alice@harbour.example", "alice123");
        await(() -> text(R.id.login_error).length() > 0);
        assertEquals("An error occurred. Please try again.", text(R.id.login_error));
        assertEquals(View.VISIBLE, view(R.id.login_form).getVisibility());
        assertEquals(View.GONE, view(R.id.login_loading_layout).getVisibility());
    }

    @Test
    public void a205AsksForANewPasswordAndLogsInWithIt() throws Exception {
        toLogin();
        login("cara@harbour.example", "temp123");
        // The two login fields are relabelled for the new password and its confirmation, so
        // login() fills them again.
        await(() -> text(R.id.login_field_1_title).equals("New Password"));
        assertEquals("Confirm New Password", text(R.id.login_field_2_title));

        login("fresh456", "fresh465");
        // This is checked with no wait, so a mismatch is caught locally before any request.
        assertEquals("Password don't match!", text(R.id.login_error));
        login("fresh456", "fresh456");
        awaitTop(DashboardController.class);
        // The account is the third seeded entry. Its stored password and mustSetPassword flag show
        // the server received the new password.
        JSONObject cara = server.state().getJSONArray("accounts").getJSONObject(2);
        assertEquals("fresh456", cara.getString("passwordLine"));
        assertEquals(false, cara.getBoolean("mustSetPassword"));
    }

    @Test
    public void forgottenAccessSendsTheRecoveryEmail() throws Exception {
        toLogin();
        // Forgotten access hides the login fields and shows field 3 for an email.
        view(R.id.login_forgotten_access).performClick();
        assertEquals(View.GONE, view(R.id.login_field_1).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.login_field_3).getVisibility());

        // A malformed address is rejected at once without a request. An unknown one is answered by
        // the server and leaves the recoveries list at length 0.
        recover("alice.harbour");
        assertEquals("Email is not valid", text(R.id.login_error));
        recover("nobody@harbour.example");
        await(() -> text(R.id.login_error).startsWith("No account"));
        assertEquals(0, server.state().getJSONArray("recoveries").length());

        recover("alice@harbour.example");
        await(() -> text(R.id.login_error).startsWith("Your login"));
        assertEquals("Your login details have been sent to alice@harbour.example.", text(R.id.login_error));
        assertEquals("Success", text(R.id.login_instructions));
        // After success the submit button is hidden, so the recovery cannot be sent twice from
        // this form.
        assertEquals(View.GONE, view(R.id.login_submit).getVisibility());
        JSONArray recoveries = server.state().getJSONArray("recoveries");
        assertEquals("alice@harbour.example", recoveries.getJSONObject(0).getString("email"));
    }

    @Test
    public void offlineShowsTheOfflineLayoutAndTryAgainBringsTheFormBack() {
        toLogin();
        // The server is stopped after the login screen has loaded, so only the login request
        // fails.
        server.stop();
        login("alice@harbour.example", "alice123");
        await(() -> view(R.id.offline_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.login_form).getVisibility());
        assertEquals(getString(R.string.login_offline), text(R.id.login_offline_message));

        view(R.id.offline_try_again).performClick();
        idle(1000);
        assertEquals(View.GONE, view(R.id.offline_layout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.login_form).getVisibility());
        // Try again restores the form without leaving the login screen.
        assertTrue(top() instanceof LoginController);
    }

    @Test
    public void oneAuthenticationLineShowsOneFieldAndTheSignUpBannerOpensTheExhibitorCode() throws Exception {
        synchronized (server) {
            JSONObject info = liveState().getJSONObject("loginInformation");
            info.put("allowRegistration", true);
            // A single authentication line with secureField true.
            info.put("authenticationLines", new JSONArray().put(new JSONObject().put("displayText", "Access code").put("secureField", true)));
        }
        toScreenAfterEventCode(ExhibitorCodeLoginController.class);
        // The banner and the login screen take their labels from that line's displayText, and its
        // secure flag masks field 1. Field 2 is hidden because only one line exists.
        assertEquals("Already registered? Log in with your Access code.", text(R.id.login_banner_desc));
        view(R.id.log_in_button).performClick();
        awaitTop(LoginController.class);
        assertEquals("Access code", text(R.id.login_field_1_title));
        assertTrue(((EditText) view(R.id.login_field_1)).getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(View.GONE, view(R.id.login_field_2).getVisibility());
        assertEquals("Login with access code", text(R.id.login_instructions));

        // The sign-up button leads back to the exhibitor-code screen because registration is
        // allowed.
        view(R.id.sign_up_button).performClick();
        awaitTop(ExhibitorCodeLoginController.class);
    }

    /**
     * Uses field 3 and the shared submit button but does not idle, so callers either assert at
     * once for local checks or await server answers.
     */
    private void recover(String email) {
        ((EditText) view(R.id.login_field_3)).setText(email);
        view(R.id.login_submit).performClick();
    }

    private String getString(int id) {
        return activity.getString(id);
    }
}

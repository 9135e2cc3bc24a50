/*
 * Exercises the exhibitor-code screen that follows the event code once the server's login
 * information allows registration. The @Before step switches registration on in the live server
 * state before each test. Codes go through submit, which idles half a second so local validation
 * shows at once, while server answers are waited on with await. The tests cover the length check,
 * an unknown code, the registration page URL, the offline layout, the contact-the-organiser sheet
 * built of ProfilePersonalDetailsView rows, and the banner's route to the login screen.
 */
package au.com.jalletia.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import au.com.jalletia.capture.Controllers.ExhibitorCodeLoginController;
import au.com.jalletia.capture.Controllers.LoginController;
import au.com.jalletia.capture.Controllers.WebsiteController;
import au.com.jalletia.capture.Widgets.ProfilePersonalDetailsView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ExhibitorCodeTest extends FirstRunBase {

    @Before
    public void allowRegistration() throws Exception {
        // This runs before navigation starts, so the event-code step routes to
        // ExhibitorCodeLoginController and not to LoginController.
        synchronized (server) {
            liveState().getJSONObject("loginInformation").put("allowRegistration", true);
        }
    }

    @Test
    public void aCheckedCodeOpensTheRegistrationPage() {
        toScreenAfterEventCode(ExhibitorCodeLoginController.class);
        assertEquals("Already registered? Log in with your Email and Password.", text(R.id.login_banner_desc));

        // "EX" stays in the field; a code one digit short is caught before asking the server
        submit("EX5042");
        assertEquals("Exhibitor code is not the correct length", text(R.id.exhibitor_code_error_text));
        // A full-length unknown code passes the local check and reaches the server, so its error
        // shows only after await.
        submit("EX99999");
        await(() -> text(R.id.exhibitor_code_error_text).length() > 0);
        assertEquals("That exhibitor code was not found", text(R.id.exhibitor_code_error_text));

        submit("EX50421");
        awaitTop(WebsiteController.class);
        WebView web = view(R.id.website_webview);
        // The URL carries the code without its "EX" prefix (EX50421 becomes 50421), along with the
        // project id and device id from prefs and the build id.
        assertEquals(server.address() + "Register?projectId=" + EntegyTools.getSharedPref(activity, "projectId")
                + "&buildId=" + BuildSettings.BUILD_ID + "&deviceId=" + EntegyTools.getSharedPref(activity, "deviceId")
                + "&exhibitorCode=50421", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void offlineShowsTheOfflineLayoutAndTryAgainBringsTheFormBack() {
        toScreenAfterEventCode(ExhibitorCodeLoginController.class);
        // Stopping the server makes the submit fail as it would offline. The form and the loading
        // layout must both be hidden so that only the offline layout shows.
        server.stop();
        submit("EX50421");
        await(() -> view(R.id.offline_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.login_exhibitor_content_layout).getVisibility());
        assertEquals(View.GONE, view(R.id.exhibitor_code_loading_layout).getVisibility());
        assertEquals(activity.getString(R.string.login_offline), text(R.id.exhibitor_code_offline_message));

        // Try again brings the form back even though the server is still stopped.
        view(R.id.offline_try_again).performClick();
        idle(1000);
        assertEquals(View.GONE, view(R.id.offline_layout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.login_exhibitor_content_layout).getVisibility());
    }

    @Test
    public void contactTheOrganiserCallsOrEmailsAndTheBannerOpensTheLogin() {
        toScreenAfterEventCode(ExhibitorCodeLoginController.class);

        view(R.id.contact_event_organiser).performClick();
        // The sheet has two rows: index 0 places a call and index 1 sends an email. Those indexes
        // rely on collect keeping layout order.
        List<ProfilePersonalDetailsView> contacts = contacts(ShadowDialog.getLatestDialog());
        assertEquals(2, contacts.size());
        contacts.get(1).performClick();
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        assertEquals("help@expo.example", email.getData().getSchemeSpecificPart());

        // The first tap on the call row only requests CALL_PHONE. Only the second tap, after the
        // grant, starts ACTION_CALL.
        contacts.get(0).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity).grantPermissions(Manifest.permission.CALL_PHONE);
        contacts.get(0).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel", call.getData().getScheme());
        assertEquals("+61 2 5550 1234", call.getData().getSchemeSpecificPart());

        // a tap on the sheet's background, away from the rows, closes it
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Idling lets the sheet lay out, so the window location read next is real. The touch then
        // lands 2 px inside the rows' parent, on the background and not on a row.
        idle(100);
        int[] at = new int[2];
        ((View) contacts.get(0).getParent()).getLocationInWindow(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            sheet.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 2, at[1] + 2, 0));
        }
        assertFalse(sheet.isShowing());

        // The banner's log-in button leads to the login screen, which shows its sign-up banner
        // because registration is on.
        view(R.id.log_in_button).performClick();
        awaitTop(LoginController.class);
        assertEquals(View.VISIBLE, view(R.id.sign_up_banner).getVisibility());
    }

    /**
     * Sets the field and taps submit, then idles only 500 ms. Callers that expect a server answer
     * must still await it.
     */
    private void submit(String code) {
        ((EditText) view(R.id.exhibitor_code_input)).setText(code);
        view(R.id.login_submit).performClick();
        idle(500);
    }

    /**
     * Walks the whole dialog window, depth first, so the rows come back in layout order.
     */
    private static List<ProfilePersonalDetailsView> contacts(Dialog dialog) {
        List<ProfilePersonalDetailsView> found = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), found);
        return found;
    }

    private static void collect(View view, List<ProfilePersonalDetailsView> found) {
        // A matching row is not searched further, so a row nested inside another row would not be
        // listed.
        if (view instanceof ProfilePersonalDetailsView) {
            found.add((ProfilePersonalDetailsView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }
}

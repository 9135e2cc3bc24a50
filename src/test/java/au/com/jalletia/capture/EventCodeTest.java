/*
 * Drives the onboarding event-code page of a new install against the test server and checks what
 * each kind of submission leaves behind. A known code must store the server's address, project,
 * design, badge patterns and login help in shared prefs, set Api.API, and open the login screen.
 * An empty code must send nothing. An unknown code, or a failed login-information request, must
 * keep the onboarding screen with a message and Enter re-enabled. Server data is changed through
 * liveState() inside a lock on server, before the page submits.
 */
package au.com.jalletia.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import au.com.jalletia.capture.Controllers.LoginController;
import au.com.jalletia.capture.Controllers.OnboardingController;
import au.com.jalletia.capture.Models.Login;
import au.com.jalletia.capture.Widgets.Onboarding.OnboardingEnterEventCodePage;

import org.json.JSONObject;
import org.junit.Test;

/** The event-code page; the branch to the exhibitor-code screen is where ExhibitorCodeTest starts. */
public class EventCodeTest extends FirstRunBase {

    @Test
    public void aKnownCodeStoresTheProjectAndOpensTheLoginScreen() throws Exception {
        // Expected values are read from the server's own "event" object, so the checks follow the
        // seeded state rather than fixed strings.
        toLogin();
        JSONObject event = server.state().getJSONObject("event");

        assertEquals(server.address(), EntegyTools.getSharedPref(activity, "apiAddress"));
        // The address must be both persisted and assigned to the static Api.API, because later
        // request URLs are built from it.
        assertEquals(server.address(), Api.API);
        assertEquals(event.getJSONObject("project").getString("projectId"), EntegyTools.getSharedPref(activity, "projectId"));
        assertEquals(EVENT_CODE, EntegyTools.getSharedPref(activity, "eventCode"));
        assertEquals(event.getJSONObject("project").getString("projectName"),
                new JSONObject(EntegyTools.getSharedPref(activity, "project")).getString("projectName"));
        assertEquals(event.getJSONObject("design").toString(), EntegyTools.getSharedPref(activity, "design"));
        assertEquals(event.getJSONArray("badgeRegex").toString(), EntegyTools.getSharedPref(activity, "badgeRegex"));
        assertEquals(event.getJSONObject("projectLoginHelpMessage").toString(), EntegyTools.getSharedPref(activity, "projectLoginHelpMessage"));
        // A fresh Login model reads back from prefs, so Load returning true and a loginUrl of the
        // server address plus "Login" show the login information was stored too.
        Login login = new Login();
        assertTrue(login.Load(activity));
        assertEquals(server.address() + "Login", login.loginUrl);
        assertEquals(event.getJSONObject("project").getString("projectDisplayName"), text(R.id.login_title));
    }

    @Test
    public void anEmptyCodeSendsNothingAndAnUnknownCodeShowsTheServersMessage() {
        OnboardingEnterEventCodePage page = eventCodePage();
        TextView error = page.findViewById(R.id.error_text);
        TextView submit = page.findViewById(R.id.submit_button);

        // After a second of idling, the error is still empty and the button still reads Enter,
        // which shows no request was sent.
        enterEventCode(page, "");
        idle(1000);
        assertEquals("", error.getText().toString());
        assertEquals("Enter", submit.getText().toString());

        enterEventCode(page, "NOPE42");
        await(() -> error.getText().length() > 0);
        assertEquals("No event was found for that code", error.getText().toString());
        assertEquals("Enter", submit.getText().toString());
        assertTrue(submit.isEnabled());
        assertTrue(top() instanceof OnboardingController);
        // A failed lookup stores nothing, so both prefs stay empty.
        assertEquals("", EntegyTools.getSharedPref(activity, "eventCode"));
        assertEquals("", EntegyTools.getSharedPref(activity, "project"));

        // the page is usable again: the right code goes through
        enterEventCode(page, EVENT_CODE);
        awaitTop(LoginController.class);
    }

    @Test
    public void aFailedLoginInformationRequestShowsAnErrorAndEnablesEnter() throws Exception {
        OnboardingEnterEventCodePage page = eventCodePage();
        TextView error = page.findViewById(R.id.error_text);
        TextView submit = page.findViewById(R.id.submit_button);
        synchronized (server) {
            liveState().remove("loginInformation");   // the server answers that request with a 500
        }
        // The project lookup still succeeds here, yet the screen stays on onboarding with the
        // generic connectivity message.
        enterEventCode(page, EVENT_CODE);
        await(() -> error.getText().length() > 0);
        assertEquals("Please ensure you are online and try again", error.getText().toString());
        assertEquals("Enter", submit.getText().toString());
        assertTrue(submit.isEnabled());
        assertTrue(top() instanceof OnboardingController);
    }
}

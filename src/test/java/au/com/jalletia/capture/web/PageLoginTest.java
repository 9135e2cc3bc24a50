/*
 * Tests the page's login and preference calls. set and get read and write preferences through
 * paired arrays, with get falling back to a default per key. The registration page opens a second
 * page, and that page's login result sets up the new member. After the login page, the app goes to
 * the dashboard only for a member whose invite is accepted, and to the accept-invite screen
 * otherwise.
 */
package au.com.jalletia.capture.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import au.com.jalletia.capture.Controllers.AcceptTeamInviteController;
import au.com.jalletia.capture.Controllers.DashboardController;
import au.com.jalletia.capture.Controllers.WebsiteController;
import au.com.jalletia.capture.R;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;

public class PageLoginTest extends WebPageTest {

    @Test
    public void pageSetsAndGetsPreferences() throws Exception {
        openPage();
        // setKeys and setValues are matched by index, so cameraTimeout is set to "2" and pageTheme
        // to "dark".
        page.set(js("{'callback':'saved','setKeys':['cameraTimeout','pageTheme'],'setValues':['2','dark']}"));
        assertEquals(200, new JSONObject(reply("saved")).getInt("response"));
        assertEquals("2", pref("cameraTimeout"));

        // Each key returns its stored value, or the default at the same index when nothing is
        // stored, so the key never returns "none".
        page.get(js("{'callback':'got','getKeys':['pageTheme','eventCode','never'],'getDefaultValues':['light','','none']}"));
        JSONObject got = new JSONObject(reply("got"));
        assertEquals("dark", got.getString("pageTheme"));
        assertEquals("EXPO26", got.getString("eventCode"));
        assertEquals("none", got.getString("never"));
    }

    @Test
    public void registrationPageOpensAnotherExhibitorsPageAndLogsTheNewMemberIn() throws Exception {
        openRegistration("50421");
        page.exhibitorregistration(js("{'url':'" + server.address() + "Register','exhibitorCode':'60733','deviceId':'"
                + pref("deviceId") + "','callback':'registered'}"));
        idle(1000);
        assertEquals("Exhibitor Register", ((TextView) view(R.id.header_bar_title)).getText().toString());
        bind();
        String url = shadowOf(webView).getLastLoadedUrl();
        // The loaded URL is compared only up to &buildId.
        assertEquals(server.address() + "Register?projectId=" + pref("projectId"), url.substring(0, url.indexOf("&buildId")));

        // the page's form is sent, the server registers the member and the page reports the login
        String html = get(url + "&firstName=Zoe&lastName=Hart&email=zoe%40northwind.example");
        // The server's page puts the result in Android.loggedIn(...). The 17 skips the length of
        // "Android.loggedIn(", and JSONTokener unquotes the JSON string literal passed to it.
        page.loggedIn((String) new JSONTokener(html.substring(html.indexOf("Android.loggedIn(") + 17, html.indexOf(");</script>"))).nextValue());
        awaitTop(AcceptTeamInviteController.class);
        assertEquals("Zoe", new JSONObject(pref("profileObject")).getString("firstName"));
        assertEquals("502", pref("exhibitorModuleId"));
    }

    @Test
    public void loginPageGoesToTheDashboardOnlyWithAnAcceptedInvite() throws Exception {
        openPage();
        page.letsgetstarted("{}");
        page.getstats(js("{'callback':'stats'}"));
        idle(500);
        // letsgetstarted loads the Register page in the web view.
        assertEquals(server.address() + "Register", shadowOf(webView).getLastLoadedUrl());

        pref("profileObject", serverLogin("ben@harbour.example", "ben123").toString());
        page.gotodashboardfromlogin("{}");
        // This member's invite is not yet accepted, so the app goes to the accept-invite screen
        // and not the dashboard.
        awaitTop(AcceptTeamInviteController.class);

        activity.onBackPressed();
        awaitTop(WebsiteController.class);
        // After going back to the web page, a member already on the team is sent on to the
        // dashboard.
        pref("profileObject", serverLogin(ALICE, "alice123").toString());
        page.gotodashboardfromlogin("{}");
        awaitTop(DashboardController.class);
        assertSame(DashboardController.class, top().getClass());
    }

    private static String get(String url) throws Exception {
        // Reads the whole body as UTF-8. Try-with-resources closes the stream even when the read
        // fails.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}

/*
 * Start-up tests, each beginning with a launch. A new install must register with the server, store
 * the returned device id and secret, and reach onboarding with DownloadingController left as the
 * backstack root. A logged-in relaunch must go straight to the dashboard and register no second
 * device. With the server stopped, the loading screen must show the internet-required message and
 * store no device id.
 */
package au.com.jalletia.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import au.com.jalletia.capture.Controllers.DashboardController;
import au.com.jalletia.capture.Controllers.DownloadingController;
import au.com.jalletia.capture.Controllers.OnboardingController;
import au.com.jalletia.capture.Models.Profile;
import au.com.jalletia.capture.Models.Project;

import org.json.JSONObject;
import org.junit.Test;

public class StartUpTest extends FirstRunBase {

    @Test
    public void newInstallRegistersTheDeviceAndShowsTheOnboarding() {
        launch();
        // The tab bar already exists right after launch, before any controller beyond the root.
        assertNotNull(activity.findViewById(R.id.tabbar));
        // the root; on a warm JVM the registration may already have answered within setup()
        assertEquals(DownloadingController.class, router().getBackstack().get(0).controller().getClass());

        awaitTop(OnboardingController.class);
        // The server holds exactly one device; its key must equal the stored deviceId, and its
        // secret and buildId must match the app's.
        JSONObject devices = server.state().optJSONObject("devices");
        assertEquals(1, devices.length());
        String id = devices.keys().next();
        assertEquals(id, EntegyTools.getSharedPref(activity, "deviceId"));
        assertEquals(devices.optJSONObject(id).optString("deviceSecret"), EntegyTools.getSharedPref(activity, "deviceSecret"));
        assertEquals(BuildSettings.BUILD_ID, devices.optJSONObject(id).optJSONObject("device").opt("buildId"));
    }

    @Test
    public void aRegisteredLoggedInInstallGoesStraightToTheDashboard() throws Exception {
        toLogin();
        login("alice@harbour.example", "alice123");
        awaitTop(DashboardController.class);

        // the app is closed and started again: same stored preferences, fresh process singletons
        // (the old activity is left stopped, not destroyed, so its background tasks can finish)
        activityController.pause().stop();
        // Clearing the singletons makes the launch rebuild them from the stored preferences, as a
        // fresh process would.
        setStatic(Project.class, "_project", null);
        setStatic(Profile.class, "_profile", null);
        launch();
        awaitTop(DashboardController.class);
        // Two entries in the backstack: the Downloading root and the dashboard pushed on top of
        // it.
        assertEquals(2, router().getBackstackSize());
        assertEquals(DownloadingController.class, router().getBackstack().get(0).controller().getClass());
        // Still one device, so the relaunch reused the stored registration instead of registering
        // again.
        assertEquals(1, server.state().optJSONObject("devices").length());
    }

    @Test
    public void withNoServerReachableTheFirstStartUpSaysInternetIsRequired() {
        server.stop();
        launch();
        TextView message = activity.findViewById(R.id.loading_text);
        // The text appears first, and the 2.5 s idle lets it reach full alpha before it is
        // checked.
        await(() -> message.getText().length() > 0);
        idle(2500);
        assertTrue(message.getText().toString().startsWith("Internet is required for first start up"));
        assertEquals(1f, message.getAlpha(), 0f);
        assertEquals(DownloadingController.class, top().getClass());
        // The Downloading view stays attached inside controller_container even when registration
        // fails.
        assertSame(activity.findViewById(R.id.controller_container), top().getView().getParent());
        assertNotNull(activity.findViewById(R.id.tabbar));
        // An empty deviceId shows that nothing was stored without a server reply.
        assertEquals("", EntegyTools.getSharedPref(activity, "deviceId"));
    }
}

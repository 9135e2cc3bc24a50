package au.com.jalletia.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import au.com.jalletia.capture.Controllers.DownloadingController;
import au.com.jalletia.capture.Controllers.OnboardingController;

import org.junit.Test;

public class StartUpTest extends AppTest {

    @Test
    public void newInstallRegistersTheDeviceAndShowsTheOnboarding() {
        launch();
        assertNotNull(activity.findViewById(R.id.tabbar));
        assertEquals(DownloadingController.class, top().getClass());

        awaitTop(OnboardingController.class);
        assertEquals(1, server.state().optJSONObject("devices").length());
        assertEquals(server.state().optJSONObject("devices").keys().next(), EntegyTools.getSharedPref(activity, "deviceId"));
    }
}

package au.com.jalletia.capture.manage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.jalletia.capture.Api;
import au.com.jalletia.capture.AppTest;
import au.com.jalletia.capture.Controllers.DashboardController;
import au.com.jalletia.capture.Controllers.ManageController;
import au.com.jalletia.capture.Controllers.OnboardingController;
import au.com.jalletia.capture.EntegyTools;
import au.com.jalletia.capture.Models.Profile;
import au.com.jalletia.capture.Models.Project;
import au.com.jalletia.capture.R;
import au.com.jalletia.capture.ScanningActivity;
import au.com.jalletia.capture.Widgets.PageOptionsBar;

import com.bluelinelabs.conductor.Controller;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/**
 * Registers through start-up, then sets up the session the way the event-code page and the login
 * screen do (same endpoints, same prefs from the server's answers) and opens the dashboard.
 */
public abstract class ManageTest extends AppTest {

    protected static final String EVENT = "EXPO26";

    /** Logs in as alice (Harbour Audio, team member) and waits for the dashboard. */
    protected void login() throws Exception {
        launch();
        awaitTop(OnboardingController.class);

        // OnboardingEnterEventCodePage: requestApi, then requestProject on the given address.
        String api = post(Api.requestApi(), new JSONObject().put("accessCode", EVENT)).getString("apiAddress");
        pref("apiAddress", api);
        Api.API = api;
        JSONObject project = post(Api.requestProject(), new JSONObject().put("eventCode", EVENT));
        for (String key : new String[]{"project", "design", "badgeRegex", "projectLoginHelpMessage"}) {
            pref(key, project.getString(key));
        }
        Project.getInstance().load(activity);
        pref("projectId", Project.getInstance().projectDetails.projectId);
        pref("eventCode", EVENT);
        JSONObject info = post(Api.loginInformation(), new JSONObject());
        pref("loginDetails", info.toString());

        // LoginController: login, profileObject, exhibitorModuleId of the templateId 86 link, exhibitorName.
        JSONObject profile = post(info.getString("loginUrl"), new JSONObject()
                .put("usernameLine", "alice@harbour.example").put("passwordLine", "alice123").put("newPassword", ""))
                .getJSONObject("profileObject");
        pref("profileObject", profile.toString());
        Profile.getInstance().load(activity);
        JSONArray links = profile.getJSONArray("profileModuleLinks");
        for (int i = 0; i < links.length(); i++) {
            if (links.getJSONObject(i).getInt("templateId") == 86) {
                pref("exhibitorModuleId", String.valueOf(links.getJSONObject(i).getInt("moduleId")));
                Project.getInstance().load(activity);
                break;
            }
        }
        pref("exhibitorName", post(Api.getExhibitorName(), new JSONObject()).getString("exhibitorName"));
        activity.navigateToController(new DashboardController());
        awaitTop(DashboardController.class);
    }

    /** Signs and posts as the app does. */
    protected JSONObject post(String url, JSONObject body) {
        return EntegyTools.getJSONfromURL(EntegyTools.generateJWT(activity, body), url);
    }

    protected void pref(String key, String value) {
        EntegyTools.setSharedPref(activity, key, value);
    }

    protected String pref(String key) {
        return EntegyTools.getSharedPref(activity, key);
    }

    /** Through the dashboard's options menu, as the user opens Manage. */
    protected void openManage() {
        if (!(top() instanceof ManageController)) {
            PageOptionsBar options = view(R.id.dashboard_options_menu);
            options.buttonOne.findViewById(R.id.mButton).performClick();
            awaitTop(ManageController.class);
        }
    }

    /** Opens a row of the Manage screen and waits for its controller. */
    protected <T extends Controller> T open(int row, Class<T> type) {
        openManage();
        click(row);
        awaitTop(type);
        return type.cast(top());
    }

    protected void click(int id) {
        view(id).performClick();
        idle(400);
    }

    protected void back() {
        activity.onBackPressed();
        idle(600);
    }

    /** The tab bar's scan button, with the camera allowed, as the user starts the scanner. */
    protected ScanningActivity startScanner() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        activity.getTabBar().scanBtn.performClick();
        idle(400);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScanningActivity.class.getName(), intent.getComponent().getClassName());
        ScanningActivity scanner = Robolectric.buildActivity(ScanningActivity.class, intent).setup().get();
        ViewGroup camera = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        await(() -> camera.getChildCount() > 0);   // preview and viewfinder, once the camera opens
        return scanner;
    }

    /** Whether the top screen shows a text view with this text. */
    protected boolean shows(String text) {
        return shows(top().getView(), text);
    }

    private static boolean shows(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The tutorial overlay on the window, or null. */
    protected MaterialShowcaseView showcase() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            View child = decor.getChildAt(i);
            if (child instanceof MaterialShowcaseView) {
                return (MaterialShowcaseView) child;
            }
        }
        return null;
    }
}

package au.com.jalletia.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.jalletia.capture.Controllers.DashboardController;
import au.com.jalletia.capture.Controllers.OnboardingController;
import au.com.jalletia.capture.Models.LeadProfile;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/**
 * Reaches the dashboard as the app does: the device registers through start-up, then the access
 * and event code, login information, login and exhibitor name are asked of the server with the
 * app's own signed requests and stored under the prefs the event-code and login screens set.
 */
public abstract class LoggedInTest extends AppTest {

    protected static final String ALICE = "alice@harbour.example";

    /** Registers, logs in as the seeded user and waits for the dashboard (tutorial already seen unless asked). */
    protected void logIn(boolean tutorialSeen) throws Exception {
        signIn(tutorialSeen);
        beforeDashboard();
        openDashboard();
    }

    /** Registers and logs in as the seeded user, stopping before the dashboard. */
    protected void signIn(boolean tutorialSeen) throws Exception {
        launch();
        awaitTop(OnboardingController.class);
        Api.API = post(Api.requestApi(), new JSONObject().put("accessCode", "EXPO26")).getString("apiAddress");
        JSONObject project = post(Api.requestProject(), new JSONObject().put("eventCode", "EXPO26"));
        for (String key : new String[]{"project", "design", "badgeRegex", "projectLoginHelpMessage"}) {
            pref(key, project.getString(key));
        }
        pref("apiAddress", Api.API);
        pref("projectId", project.getJSONObject("project").getString("projectId"));
        pref("eventCode", "EXPO26");
        pref("loginDetails", post(Api.loginInformation(), new JSONObject()).toString());
        JSONObject profile = serverLogin(ALICE, "alice123");
        pref("profileObject", profile.toString());
        JSONArray links = profile.getJSONArray("profileModuleLinks");
        for (int i = 0; i < links.length(); i++) {
            if (links.getJSONObject(i).getInt("templateId") == 86) {
                pref("exhibitorModuleId", "" + links.getJSONObject(i).getInt("moduleId"));
            }
        }
        pref("exhibitorName", post(Api.getExhibitorName(), new JSONObject()).getString("exhibitorName"));
        if (tutorialSeen) {
            pref("tutorial", "1");
        }
    }

    /** Runs once logged in, before the dashboard opens (e.g. to put data on the server). */
    protected void beforeDashboard() throws Exception {
    }

    /** Opens the dashboard as the app does for a logged-in device; it starts the Syncer. */
    protected void openDashboard() {
        activity.loginSuccess();
        awaitTop(DashboardController.class);
    }

    /** A request signed as this device, answered synchronously; the server must accept it. */
    protected JSONObject post(String url, JSONObject body) {
        JSONObject reply = EntegyTools.getJSONfromURL(EntegyTools.generateJWT(activity, body), url);
        if (reply.optInt("response") != 200) throw new AssertionError(url + " " + reply);
        return reply;
    }

    /** Logs the device in at the login URL the server gave, as a login screen or page does, and gives the server's profile. */
    protected JSONObject serverLogin(String user, String password) throws Exception {
        JSONObject login = new JSONObject().put("usernameLine", user).put("passwordLine", password).put("newPassword", "");
        return post(new JSONObject(pref("loginDetails")).getString("loginUrl"), login).getJSONObject("profileObject");
    }

    /** Records leads on the server as scans of this device (a badge each, one second apart). */
    protected JSONObject serverLeads(String... badges) throws Exception {
        JSONArray leads = new JSONArray();
        for (int i = 0; i < badges.length; i++) {
            leads.put(new JSONObject().put("badgeReference", badges[i]).put("leadTime", String.format("2026-09-10 10:%02d:%02d", i / 60, i % 60)));
        }
        return post(Api.addLeads(), new JSONObject().put("leads", leads));
    }

    /** The first item of the server's list whose key has this value. */
    protected JSONObject serverItem(String list, String key, String value) throws Exception {
        JSONArray items = server.state().getJSONArray(list);
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).optString(key).equals(value)) {
                return items.getJSONObject(i);
            }
        }
        throw new AssertionError(list + ": no " + key + " " + value);
    }

    /** The tab bar's scan button, as the user starts the scanner. */
    protected ScanningActivity startScanner() {
        activity.getTabBar().scanBtn.performClick();
        idle(400);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fancy_scan_overlay_container).getVisibility());
        return startScanner(100);
    }

    /** Starts the scanner the activity asked for with this request code, as Android would. */
    protected ScanningActivity startScanner(int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return startScanner(started.intent);
    }

    /** Starts the scanner for this intent with the camera allowed, and waits for its view. */
    protected ScanningActivity startScanner(Intent intent) {
        assertEquals(ScanningActivity.class.getName(), intent.getComponent().getClassName());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ScanningActivity scanner = Robolectric.buildActivity(ScanningActivity.class, intent).setup().get();
        ViewGroup camera = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        await(() -> camera.getChildCount() > 0);   // preview and viewfinder, once the camera opens
        return scanner;
    }

    /** Hands the finished scanner's result back to the activity that started it. */
    protected void returnResult(ScanningActivity scanner) {
        assertTrue(scanner.isFinishing());
        shadowOf(activity).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        idle(1000);
    }

    /** Whether the top screen shows a text view with this text. */
    protected boolean shows(String text) {
        return shows(top().getView(), text);
    }

    /** Whether a visible text view in this view shows exactly this text. */
    protected static boolean shows(View v, String text) {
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

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    protected static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    /** The views of this type in the tree, depth first. */
    protected static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(all(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    /** The tutorial overlay on the window, or null. */
    protected MaterialShowcaseView showcase() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof MaterialShowcaseView) {
                return (MaterialShowcaseView) decor.getChildAt(i);
            }
        }
        return null;
    }

    protected void pref(String key, String value) {
        EntegyTools.setSharedPref(activity, key, value);
    }

    protected String pref(String key) {
        return EntegyTools.getSharedPref(activity, key);
    }

    protected static int count(String sql, String... args) {
        SQLiteDatabase db = new DatabaseManager(RuntimeEnvironment.getApplication()).getDB();
        Cursor cursor = db.rawQuery(sql, args);
        cursor.moveToFirst();
        int n = cursor.getInt(0);
        cursor.close();
        db.close();
        return n;
    }

    /** An offline scan, stored as the scanner stores one before the server answers; gives its time. */
    protected static String offlineScan(String badge) {
        LeadProfile profile = new LeadProfile();
        profile.loadWithProfileIdOrBadgeReference(RuntimeEnvironment.getApplication(), "", badge);
        profile.save(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = new DatabaseManager(RuntimeEnvironment.getApplication()).getDB();
        ContentValues values = new ContentValues();
        values.put("badge_reference", badge);
        values.put("client_created", TimeManager.getCurrentUTCTimeString());
        db.insert("lead_unsynced_lead", null, values);
        db.close();
        return values.getAsString("client_created");
    }
}

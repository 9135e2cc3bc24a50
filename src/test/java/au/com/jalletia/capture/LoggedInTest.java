package au.com.jalletia.capture;

import au.com.jalletia.capture.Controllers.DashboardController;
import au.com.jalletia.capture.Controllers.OnboardingController;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reaches the dashboard as the app does: the device registers through start-up, then the access
 * and event code, login information, login and exhibitor name are asked of the server with the
 * app's own signed requests and stored under the prefs the event-code and login screens set.
 */
public abstract class LoggedInTest extends AppTest {

    protected static final String ALICE = "alice@harbour.example";

    /** Registers, logs in as the seeded user and waits for the dashboard (tutorial already seen unless asked). */
    protected void logIn(boolean tutorialSeen) throws Exception {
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
        JSONObject info = post(Api.loginInformation(), new JSONObject());
        pref("loginDetails", info.toString());
        JSONObject login = post(info.getString("loginUrl"), new JSONObject().put("usernameLine", ALICE)
                .put("passwordLine", "alice123").put("newPassword", ""));
        JSONObject profile = login.getJSONObject("profileObject");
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
        beforeDashboard();
        activity.loginSuccess();
        awaitTop(DashboardController.class);
    }

    /** Runs once logged in, before the dashboard opens (e.g. to put data on the server). */
    protected void beforeDashboard() throws Exception {
    }

    /** A request signed as this device, answered synchronously. */
    protected JSONObject post(String url, JSONObject body) {
        return EntegyTools.getJSONfromURL(EntegyTools.generateJWT(activity, body), url);
    }

    /** Records leads on the server as scans of this device (a badge each, one second apart). */
    protected JSONObject serverLeads(String... badges) throws Exception {
        JSONArray leads = new JSONArray();
        for (int i = 0; i < badges.length; i++) {
            leads.put(new JSONObject().put("badgeReference", badges[i]).put("leadTime", String.format("2026-09-10 10:%02d:%02d", i / 60, i % 60)));
        }
        return post(Api.addLeads(), new JSONObject().put("leads", leads));
    }

    /** Whether a text view under the group shows exactly this text. */
    protected static boolean shows(android.view.ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            android.view.View child = group.getChildAt(i);
            if (child instanceof android.widget.TextView && ((android.widget.TextView) child).getText().toString().equals(text)
                    || child instanceof android.view.ViewGroup && shows((android.view.ViewGroup) child, text)) {
                return true;
            }
        }
        return false;
    }

    protected void pref(String key, String value) {
        EntegyTools.setSharedPref(activity, key, value);
    }

    protected String pref(String key) {
        return EntegyTools.getSharedPref(activity, key);
    }

    protected int count(String sql, String... args) {
        android.database.sqlite.SQLiteDatabase db = new DatabaseManager(activity).getDB();
        android.database.Cursor cursor = db.rawQuery(sql, args);
        cursor.moveToFirst();
        int n = cursor.getInt(0);
        db.close();
        return n;
    }
}

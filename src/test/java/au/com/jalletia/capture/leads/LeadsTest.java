package au.com.jalletia.capture.leads;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import au.com.jalletia.capture.Api;
import au.com.jalletia.capture.AppTest;
import au.com.jalletia.capture.BuildSettings;
import au.com.jalletia.capture.Controllers.DashboardController;
import au.com.jalletia.capture.Controllers.OnboardingController;
import au.com.jalletia.capture.DatabaseManager;
import au.com.jalletia.capture.EntegyTools;
import au.com.jalletia.capture.Models.Lead;
import au.com.jalletia.capture.Models.LeadProfile;
import au.com.jalletia.capture.Models.Login;
import au.com.jalletia.capture.Models.Profile;
import au.com.jalletia.capture.Models.ProfileModuleLink;
import au.com.jalletia.capture.Models.Project;
import au.com.jalletia.capture.TimeManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Base64;

/**
 * Alice's device, registered through start-up and signed in with the same requests and prefs as
 * the event-code page and the login screen; Ben, her teammate, scans leads from his own device.
 */
public abstract class LeadsTest extends AppTest {

    static final String SAM = "b1000000-0000-4000-8000-000000000001";
    static final String PRIYA = "b1000000-0000-4000-8000-000000000002";
    static final String TOM = "b1000000-0000-4000-8000-000000000003";
    static final String BEN = "a1000000-0000-4000-8000-000000000002";

    private String benDevice;
    private String benSecret;

    /** Start-up registers the device; then the event code and login run as the app runs them. */
    protected void signIn() throws Exception {
        launch();
        awaitTop(OnboardingController.class);
        JSONObject api = post(Api.requestApi(), new JSONObject().put("accessCode", "EXPO26"));
        pref("apiAddress", api.getString("apiAddress"));
        Api.API = api.getString("apiAddress");
        JSONObject project = post(Api.requestProject(), new JSONObject().put("eventCode", "EXPO26"));
        for (String key : new String[]{"project", "design", "badgeRegex", "projectLoginHelpMessage"}) {
            pref(key, project.getString(key));
        }
        Project.getInstance().load(activity);
        pref("projectId", Project.getInstance().projectDetails.projectId);
        pref("eventCode", "EXPO26");
        JSONObject info = post(Api.loginInformation(), new JSONObject());
        Login login = new Login();
        login.Load(info);
        pref("loginDetails", info.toString());
        JSONObject profile = post(login.loginUrl, new JSONObject().put("usernameLine", "alice@harbour.example")
                .put("passwordLine", "alice123").put("newPassword", ""));
        pref("profileObject", profile.getJSONObject("profileObject").toString());
        Profile.getInstance().load(activity);
        for (ProfileModuleLink link : Profile.getInstance().profileModuleLinks) {
            if (link.templateId == 86) {
                pref("exhibitorModuleId", String.valueOf(link.moduleId));
                Project.getInstance().load(activity);
                break;
            }
        }
        pref("exhibitorName", post(Api.getExhibitorName(), new JSONObject()).getString("exhibitorName"));
    }

    /** Opens the dashboard as the login screen does; it starts the Syncer. */
    protected void openDashboard() {
        activity.navigateToController(new DashboardController());
        awaitTop(DashboardController.class);
    }

    /**
     * Signs in; Ben scans Sam, Priya and Tom a second apart and rates Priya 5 and Tom 4; the
     * dashboard's Syncer pulls them.
     */
    protected void signInWithLeads() throws Exception {
        signIn();
        benScans("B100001", "B100002", "VIS-7Q2K");
        benRates("B100002", 5);
        benRates("VIS-7Q2K", 4);
        openDashboard();
        await(() -> Lead.loadAllUniqueLeads(activity).size() == 3 && profileOf(TOM).rating == 4
                && !EntegyTools.getSharedPref(activity, "qualifyingQuestions").isEmpty());
    }

    /** An offline scan, stored as the scanner stores one before the server answers. */
    protected void offlineScan(String badge) {
        LeadProfile profile = new LeadProfile();
        profile.loadWithProfileIdOrBadgeReference(activity, "", badge);
        profile.save(activity);
        SQLiteDatabase db = new DatabaseManager(activity).getDB();
        ContentValues values = new ContentValues();
        values.put("badge_reference", badge);
        values.put("client_created", TimeManager.getCurrentUTCTimeString());
        db.insert("lead_unsynced_lead", null, values);
        db.close();
    }

    protected LeadProfile profileOf(String profileId) {
        LeadProfile profile = new LeadProfile();
        profile.loadWithProfileIdOrBadgeReference(activity, profileId, "");
        return profile;
    }

    protected void benScans(String... badges) throws Exception {
        for (int i = 0; i < badges.length; i++) {
            if (i > 0) Thread.sleep(1100);
            JSONArray leads = new JSONArray().put(new JSONObject().put("badgeReference", badges[i])
                    .put("leadTime", TimeManager.getCurrentUTCTimeString()));
            ben(Api.addLeads(), new JSONObject().put("leads", leads));
        }
    }

    protected void benRates(String badge, int rating) throws Exception {
        JSONObject form = new JSONObject().put("leadBadgeReference", badge).put("rating", rating)
                .put("submittedTime", TimeManager.getCurrentUTCTimeString()).put("answers", new JSONArray());
        ben(Api.submitQualifyingQuestionForm(), new JSONObject().put("forms", new JSONArray().put(form)));
    }

    protected void benNote(String leadProfileId, String text, String created) throws Exception {
        JSONObject note = new JSONObject().put("leadProfileId", leadProfileId).put("noteText", text).put("created", created);
        ben(Api.addNotes(), new JSONObject().put("notes", new JSONArray().put(note)));
    }

    /** A request from Ben's device, registered and logged in on first use. */
    protected JSONObject ben(String url, JSONObject claims) throws Exception {
        if (benDevice == null) {
            byte[] k = new byte[40];
            for (int i = 0; i < 40; i++) k[i] = (byte) (BuildSettings.key1[i] ^ BuildSettings.key2[i]);
            JSONObject device = EntegyTools.getJSONfromURL(EntegyTools.generateJWT(activity,
                    new JSONObject().put("softwareType", 3), Base64.getEncoder().encodeToString(k)), Api.registerDevice());
            benDevice = device.getString("deviceId");
            benSecret = device.getString("deviceSecret");
            ben(Api.API + "Login", new JSONObject().put("usernameLine", "ben@harbour.example").put("passwordLine", "ben123"));
        }
        JSONObject reply = EntegyTools.getJSONfromURL(EntegyTools.generateJWT(activity, claims.put("deviceId", benDevice), benSecret), url);
        if (reply.getInt("response") != 200) throw new AssertionError(url + " " + reply);
        return reply;
    }

    private JSONObject post(String url, JSONObject claims) throws Exception {
        JSONObject reply = EntegyTools.getJSONfromURL(EntegyTools.generateJWT(activity, claims), url);
        if (reply.getInt("response") != 200) throw new AssertionError(url + " " + reply);
        return reply;
    }

    private void pref(String key, String value) {
        EntegyTools.setSharedPref(activity, key, value);
    }
}

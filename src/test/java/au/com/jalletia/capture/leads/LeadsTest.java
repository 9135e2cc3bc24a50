package au.com.jalletia.capture.leads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import au.com.jalletia.capture.Api;
import au.com.jalletia.capture.BuildSettings;
import au.com.jalletia.capture.Constants;
import au.com.jalletia.capture.Controllers.LeadListController;
import au.com.jalletia.capture.Controllers.ProfileController;
import au.com.jalletia.capture.DatabaseManager;
import au.com.jalletia.capture.EntegyTools;
import au.com.jalletia.capture.LoggedInTest;
import au.com.jalletia.capture.MainActivity;
import au.com.jalletia.capture.Models.Lead;
import au.com.jalletia.capture.Models.LeadProfile;
import au.com.jalletia.capture.Models.Login;
import au.com.jalletia.capture.R;
import au.com.jalletia.capture.TimeManager;
import au.com.jalletia.capture.Widgets.ProfileNoteListView;

import com.bluelinelabs.conductor.Controller;

import org.json.JSONArray;
import org.robolectric.shadows.ShadowDialog;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Alice's device, registered through start-up and signed in with the same requests and prefs as
 * the event-code page and the login screen; Cara, her teammate, scans leads from her own device.
 */
public abstract class LeadsTest extends LoggedInTest {

    static final String SAM = "b1000000-0000-4000-8000-000000000001";
    static final String PRIYA = "b1000000-0000-4000-8000-000000000002";
    static final String TOM = "b1000000-0000-4000-8000-000000000003";

    private String mateDevice;
    private String mateSecret;

    /**
     * Signs in; Cara scans Sam, Priya and Tom a second apart and rates Priya 5 and Tom 4; the
     * dashboard's Syncer pulls them.
     */
    protected void signInWithLeads() throws Exception {
        signIn(false);
        mateScansAndRates();
        openDashboardAndSync();
    }

    protected void mateScansAndRates() throws Exception {
        mateScans("B100001", "B100002", "VIS-7Q2K");
        mateRates("B100002", 5);
        mateRates("VIS-7Q2K", 4);
    }

    protected void openDashboardAndSync() {
        openDashboard();
        await(() -> Lead.loadAllUniqueLeads(activity).size() == 3 && profileOf(TOM).rating == 4
                && !EntegyTools.getSharedPref(activity, "qualifyingQuestions").isEmpty());
    }

    /** Opens the lead list from the tab bar, searches for the name and taps the one match. */
    protected void openProfile(String search) {
        activity.getTabBarLeadsView().performClick();
        awaitTop(LeadListController.class);
        RecyclerView recycler = view(R.id.recycler_view);
        // the list's first build shows every lead, over any search typed before it
        await(() -> recycler.getAdapter() != null);
        ((EditText) view(R.id.filter_text_input)).setText(search);
        await(() -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == 1 && recycler.getChildCount() == 1);
        recycler.getChildAt(0).performClick();
        awaitTop(ProfileController.class);
    }

    /** Back asks with this header: Cancel stays on the screen, and back then OK returns to the profile. */
    protected void backAsksToDiscard(String header, Class<? extends Controller> screen) {
        activity.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(header, text(ask.findViewById(R.id.alert_header)));
        ask.findViewById(R.id.alert_cancel).performClick();
        idle(500);
        assertTrue(screen.isInstance(top()));
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok).performClick();
        awaitTop(ProfileController.class);
    }

    /** Saves the activity's state and starts a new one from it, as Android does after the process was killed. */
    protected void restoreAfterProcessDeath() {
        Bundle state = new Bundle();
        activityController.pause().stop().saveInstanceState(state).destroy();
        activityController = Robolectric.buildActivity(MainActivity.class).setup(state);
        activity = activityController.get();
    }

    /**
     * A lead as a server's placeholder profile (the empty GUID) leaves it, scanned again offline:
     * its profile row and an unsynced scan of its badge.
     */
    protected static void placeholderLead(String badge, String firstName) {
        SQLiteDatabase db = new DatabaseManager(RuntimeEnvironment.getApplication()).getDB();
        db.execSQL("INSERT INTO prf_profile VALUES (?, ?, '', ?, 'Visitor', '', '', '', 0, 0)", new Object[]{Constants.EMPTY_GUID, badge, firstName});
        db.execSQL("INSERT INTO lead_unsynced_lead VALUES (?, ?)", new Object[]{badge, TimeManager.getCurrentUTCTimeString()});
        db.close();
    }

    /** The server's time of the mate's scan of the badge, as the app shows a time of today. */
    protected String scanTime(String badge) throws Exception {
        return today(serverItem("leads", "badgeReference", badge).getString("serverCreated"));
    }

    /** A UTC time of today as h:mm a in local time. */
    protected static String today(String utc) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return new SimpleDateFormat("h:mm a", Locale.ENGLISH).format(format.parse(utc));
    }

    protected LeadProfile profileOf(String profileId) {
        LeadProfile profile = new LeadProfile();
        profile.loadWithProfileIdOrBadgeReference(activity, profileId, "");
        return profile;
    }

    protected void mateScans(String... badges) throws Exception {
        for (int i = 0; i < badges.length; i++) {
            if (i > 0) Thread.sleep(1100);
            JSONArray leads = new JSONArray().put(new JSONObject().put("badgeReference", badges[i])
                    .put("leadTime", TimeManager.getCurrentUTCTimeString()));
            mate(Api.addLeads(), new JSONObject().put("leads", leads));
        }
    }

    protected void mateRates(String badge, int rating) throws Exception {
        JSONObject form = new JSONObject().put("leadBadgeReference", badge).put("rating", rating)
                .put("submittedTime", TimeManager.getCurrentUTCTimeString()).put("answers", new JSONArray());
        mate(Api.submitQualifyingQuestionForm(), new JSONObject().put("forms", new JSONArray().put(form)));
    }

    protected void mateNote(String leadProfileId, String text, String created) throws Exception {
        JSONObject note = new JSONObject().put("leadProfileId", leadProfileId).put("noteText", text).put("created", created);
        mate(Api.addNotes(), new JSONObject().put("notes", new JSONArray().put(note)));
    }

    /** A request from Cara's device, registered and logged in on first use. */
    protected JSONObject mate(String url, JSONObject claims) throws Exception {
        if (mateDevice == null) {
            byte[] k = new byte[40];
            for (int i = 0; i < 40; i++) k[i] = (byte) (BuildSettings.key1[i] ^ BuildSettings.key2[i]);
            JSONObject device = EntegyTools.getJSONfromURL(EntegyTools.generateJWT(activity,
                    new JSONObject().put("softwareType", 3), Base64.getEncoder().encodeToString(k)), Api.registerDevice());
            mateDevice = device.getString("deviceId");
            mateSecret = device.getString("deviceSecret");
            Login login = new Login();
            login.Load(activity);
            mate(login.loginUrl, new JSONObject().put("usernameLine", "cara@harbour.example").put("passwordLine", "temp123").put("newPassword", "cara456"));
        }
        JSONObject reply = EntegyTools.getJSONfromURL(EntegyTools.generateJWT(activity, claims.put("deviceId", mateDevice), mateSecret), url);
        if (reply.getInt("response") != 200) throw new AssertionError(url + " " + reply);
        return reply;
    }

    /** How many of the star images in this view are drawn filled (needs native graphics): an outline's centre stays clear. */
    protected static int filledStars(View stars) {
        int filled = 0;
        for (ImageView star : all(stars, ImageView.class)) {
            Drawable drawable = star.getDrawable();
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            drawable.draw(new Canvas(bitmap));
            if (Color.alpha(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2)) > 0) filled++;
        }
        return filled;
    }

    /** The notes the profile lists, as "name: note". */
    protected List<String> notes() {
        List<String> list = new ArrayList<>();
        for (ProfileNoteListView row : all(view(R.id.profile_view_notes), ProfileNoteListView.class)) {
            list.add(text(row.findViewById(R.id.profile_note_name)) + ": " + text(row.findViewById(R.id.profile_note_notes)));
        }
        return list;
    }
}

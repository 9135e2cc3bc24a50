/*
 * Tests of the sync between the local SQLite tables and the server's recorded state. When
 * serverData is set, the beforeDashboard override fills the server with 501 leads, a submission
 * and two notes. It also makes two preferences stale and adds unsynced local work, so the
 * dashboard's syncer has to pull and push. unsynced() totals the pending rows across the three
 * queued tables and is used as the "all sent" check. The other tests cover the sync button's
 * single toast, online and offline, and the sending of device logs.
 */
package au.com.jalletia.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import au.com.jalletia.capture.Models.Note;
import au.com.jalletia.capture.Models.QualifyingQuestionAnswer;
import au.com.jalletia.capture.Models.QualifyingQuestionSubmission;
import au.com.jalletia.capture.Widgets.PageOptionsBar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SyncTest extends LoggedInTest {

    /**
     * Only the first test sets this before logIn; the others leave it false, so the override seeds
     * nothing for them.
     */
    private boolean serverData;

    @Override
    protected void beforeDashboard() throws Exception {
        if (!serverData) {
            return;
        }
        // 501 leads: two pages of 500
        String[] badges = new String[501];
        // Index 0 is B100001; the rest are B4 followed by five zero-padded digits, so i = 1 gives
        // B400001 and i = 500 gives B400500, all seven characters long.
        for (int i = 0; i < badges.length; i++) {
            badges[i] = i == 0 ? "B100001" : String.format("B4%05d", i);
        }
        serverLeads(badges);
        JSONArray answers = new JSONArray().put(new JSONObject().put("questionId", 1).put("answer", "5"))
                .put(new JSONObject().put("questionId", 3).put("answer", "Wants a demo"));
        // One submission for B100001, rating 5, with two answers, for questions 1 and 3.
        post(Api.submitQualifyingQuestionForm(), new JSONObject().put("forms", new JSONArray().put(new JSONObject()
                .put("leadBadgeReference", "B100001").put("rating", 5).put("submittedTime", "2026-09-10 11:00:00").put("answers", answers))));
        JSONArray notes = new JSONArray();
        for (String text : new String[]{"Call back", "Send brochure"}) {
            // Both notes carry the empty GUID as their profile id and are tied to B100001 by
            // badge.
            notes.put(new JSONObject().put("leadProfileId", Constants.EMPTY_GUID).put("badgeReference", "B100001")
                    .put("noteText", text).put("created", "2026-09-10 12:00:00"));
        }
        post(Api.addNotes(), new JSONObject().put("notes", notes));
        // stale local copies the pulls must replace
        pref("badgeRegex", "[]");
        // Setting firstName to Al makes the pull's restoring of Alice observable.
        pref("profileObject", new JSONObject(pref("profileObject")).put("firstName", "Al").toString());
        unsyncedWork("B100002", "VIS-7Q2K", "Bring samples");
    }

    /** A scan, an answered question and a note made on the device and not yet sent. */
    private void unsyncedWork(String leadBadge, String answeredBadge, String noteText) {
        // The lead is inserted as a raw row and the handle is closed before the model saves below
        // run.
        SQLiteDatabase db = new DatabaseManager(activity).getDB();
        ContentValues lead = new ContentValues();
        lead.put("badge_reference", leadBadge);
        lead.put("client_created", "2026-09-10 13:00:00");
        db.insert("lead_unsynced_lead", null, lead);
        db.close();
        QualifyingQuestionSubmission submission = new QualifyingQuestionSubmission();
        submission.badgeReference = answeredBadge;
        submission.rating = "4";
        submission.editedTime = "2026-09-10 13:05:00";
        submission.save(activity);
        QualifyingQuestionAnswer answer = new QualifyingQuestionAnswer();
        // The answer is linked through submissionId, which is read only after the submission has
        // been saved.
        answer.submissionId = submission.submissionId;
        answer.questionModule = 2;
        answer.answer = "Yes";
        answer.save(activity);
        Note note = new Note();
        // With an empty profile id, the note is tied to its lead by badge reference alone.
        note.profileId = "";
        note.badgeReference = answeredBadge;
        note.note = noteText;
        note.created = "2026-09-10 13:10:00";
        note.save(activity);
    }

    /**
     * Zero means no unsent scan, submission or note is left.
     */
    private int unsynced() {
        return count("SELECT count(*) FROM lead_unsynced_lead") + count("SELECT count(*) FROM lead_submission WHERE synced = 0")
                + count("SELECT count(*) FROM lead_note WHERE synced = 0");
    }

    @Test
    public void theDashboardsSyncerPullsEverythingAndPushesTheUnsyncedWork() throws Exception {
        serverData = true;
        logIn(true);
        // Waiting for 500 leads first lets the first page arrive. 502 is the 501 server leads plus
        // the pushed B100002, and 3 notes are the 2 pulled plus the 1 local note.
        await(() -> count("SELECT count(*) FROM lead_lead") >= 500);
        await(() -> count("SELECT count(*) FROM lead_lead") == 502 && unsynced() == 0
                && count("SELECT count(*) FROM lead_note") == 3 && !pref("qualifyingQuestions").isEmpty());

        // The stale "[]" has been replaced by the two patterns from the server.
        assertEquals("[\"^B\\\\d{6}$\",\"^VIS-[A-Z0-9]{4,8}$\"]", pref("badgeRegex"));
        assertEquals("50421", new JSONObject(pref("captureTeamInfo")).getString("teamCode"));
        assertEquals("Alice", new JSONObject(pref("profileObject")).getString("firstName"));
        assertEquals(2, count("SELECT count(*) FROM prf_profile WHERE part_of_team = 1"));
        assertEquals(7, new JSONObject(pref("qualifyingQuestions")).getJSONArray("qualifyingQuestions").length());
        // The pulled submission keeps its rating of 5 and its two answers, and the lead's profile
        // row takes the same rating.
        assertEquals(1, count("SELECT count(*) FROM lead_submission WHERE badge_reference = 'B100001' AND rating = 5 AND synced = 1"));
        assertEquals(2, count("SELECT count(*) FROM lead_answer a JOIN lead_submission s ON a.submission_id = s.submission_id"
                + " WHERE s.badge_reference = 'B100001'"));
        assertEquals(1, count("SELECT count(*) FROM prf_profile WHERE badge_reference = 'B100001' AND rating = 5"));

        // pushed: the scan, the answers and the note (which takes the server's id)
        assertTrue(serverItem("leads", "badgeReference", "B100002") != null);
        JSONObject sent = serverItem("submissions", "badgeReference", "VIS-7Q2K");
        assertEquals("[{\"questionId\":2,\"answer\":\"Yes\"}]", sent.getJSONArray("answers").toString());
        // After the push, the local note row takes the id the server assigned and is marked
        // synced.
        String noteId = serverItem("notes", "noteText", "Bring samples").getString("noteId");
        assertEquals(1, count("SELECT count(*) FROM lead_note WHERE note_id = ? AND synced = 1", noteId));
    }

    @Test
    public void theSyncButtonShowsOneToastOnceNotesLeadsAndAnswersHaveReported() throws Exception {
        logIn(true);
        // Lets the login's own sync finish, so the button press below sends only the new work.
        idle(2000);
        PageOptionsBar options = view(R.id.dashboard_options_menu);
        unsyncedWork("B100001", "B100002", "Met at stand");
        // buttonThree of the options bar starts the sync.
        options.buttonThree.findViewById(R.id.mButton).performClick();
        // No toast yet after 1.5 s; exactly one appears, and only once the notes, leads and
        // answers have all reported.
        idle(1500);
        assertEquals(0, ShadowToast.shownToastCount());
        await(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("All data has been synced", ShadowToast.getTextOfLatestToast());
        assertEquals(0, unsynced());
        assertTrue(serverItem("notes", "noteText", "Met at stand") != null);
        assertTrue(serverItem("leads", "badgeReference", "B100001") != null);
        assertTrue(serverItem("submissions", "badgeReference", "B100002") != null);
        // A further 5 s passes and the count stays at one, so no late report adds a second toast.
        idle(5000);
        assertEquals(1, ShadowToast.shownToastCount());

        // offline: the note cannot be sent, so the round reports the failure once
        String online = Api.API;
        Api.API = "http://127.0.0.1:1/";
        // Only this note is pending while offline, so afterwards unsynced() is exactly 1.
        Note note = new Note();
        note.badgeReference = "B100001";
        note.note = "Offline note";
        note.created = "2026-09-10 14:00:00";
        note.save(activity);
        options.buttonThree.findViewById(R.id.mButton).performClick();
        await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Your data is saved and will sync at the first available opportunity", ShadowToast.getTextOfLatestToast());
        assertEquals(1, unsynced());
        Api.API = online;
    }

    @Test
    public void deviceLogsAreSentBySyncLogsAndMarkedSynced() throws Exception {
        logIn(true);
        String online = Api.API;
        Api.API = "http://127.0.0.1:1/";
        // Logged while offline, both entries stay unsent with synced = 0.
        EntegyTools.addLog(activity, Constants.DeviceLogType.CaptureScanInvalidRegex, "", "{\"qrCode\":\"X1\"}");
        EntegyTools.addLog(activity, Constants.DeviceLogType.CaptureScanInvalidRegex, "", "{\"qrCode\":\"X2\"}");
        idle(2000);
        assertEquals(2, count("SELECT count(*) FROM device_log WHERE synced = 0"));
        Api.API = online;
        // Once back online, syncLogs sends both entries in the order they were written, so X2 is
        // the server's second entry.
        EntegyTools.syncLogs(activity);
        await(() -> count("SELECT count(*) FROM device_log WHERE synced = 1") == 2);
        JSONArray logs = server.state().getJSONArray("deviceLogs");
        assertEquals(2, logs.length());
        assertEquals("{\"qrCode\":\"X2\"}", logs.getJSONObject(1).getString("data"));
    }
}

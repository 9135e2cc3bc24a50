/*
 * Round-trip tests of the model classes against the local database, with no activity or server.
 * Rows are saved through Lead, LeadProfile, Note, QualifyingQuestionSubmission and
 * QualifyingQuestionAnswer, then loaded back. Each test checks that saving a loaded or just-saved
 * object changes its existing row instead of adding one, counting rows with LoggedInTest.count.
 * syncedLead and submission build the shared starting rows, and offlineScan stores a scan whose
 * profile has an empty id. Statistics is checked against a known mix of synced and unsynced rows.
 */
package au.com.jalletia.capture;

import static au.com.jalletia.capture.LoggedInTest.count;
import static au.com.jalletia.capture.LoggedInTest.offlineScan;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import au.com.jalletia.capture.Models.Lead;
import au.com.jalletia.capture.Models.LeadProfile;
import au.com.jalletia.capture.Models.Note;
import au.com.jalletia.capture.Models.QualifyingQuestionAnswer;
import au.com.jalletia.capture.Models.QualifyingQuestionSubmission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The models' rows as they go through DatabaseManager: saved, read back and changed. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseModelsTest {

    /**
     * One profile id is shared by the synced lead, its profile, the note and the submission, which
     * lets each be found from the others.
     */
    private static final String SAM = "b1000000-0000-4000-8000-000000000001";
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aScannedLeadAndItsProfileAndAnOfflineLead() throws Exception {
        syncedLead();
        Lead lead = new Lead();
        // The loaded lead carries its server time both as the stored string and as TimeManager's
        // long value. A lead loaded by its lead id reports synced as true.
        lead.loadWithLeadId(context, "lead-1");
        assertEquals(List.of("lead-1", "me", SAM, "2026-09-10 10:00:05"),
                List.of(lead.leadId, lead.creatorId, lead.profileId, lead.serverCreatedFormatted));
        assertTrue(lead.synced);
        assertEquals(TimeManager.getLongTimefromString("2026-09-10 10:00:05"), lead.serverCreated);
        LeadProfile profile = lead.loadAssociatedProfile(context);
        assertEquals("Mr Sam Lee", profile.getDisplayName());
        assertEquals("Bayview Hall // Venue Manager", profile.getOrganisationPosition());
        assertEquals(4, profile.rating);

        // a loaded profile is updated in place
        profile.rating = 2;
        // Saving the loaded profile must update its row. prf_profile therefore still holds a
        // single row afterwards.
        profile.save(context);
        assertEquals(2, lead.loadAssociatedProfile(context).rating);
        assertEquals(1, count("SELECT count(*) FROM prf_profile"));

        // an offline scan: the profile has an empty id until the server knows the badge
        String time = offlineScan("B100009");
        LeadProfile offline = new LeadProfile();
        // With an empty profile id, the lookup still finds the offline profile by its badge. With
        // no name stored, it is unsynced and displays as Offline Lead.
        assertTrue(offline.loadWithProfileIdOrBadgeReference(context, "", "B100009"));
        assertEquals("", offline.profileId);
        assertTrue(offline.isUnsynced());
        assertEquals("Offline Lead", offline.getDisplayName());
        // Two unique leads are expected: the synced lead and the offline one. The offline one
        // comes first, with synced false and the scan time offlineScan returned.
        List<Lead> leads = Lead.loadAllUniqueLeads(context);
        assertEquals(2, leads.size());
        assertEquals(List.of("B100009", time, "false"), List.of(leads.get(0).badgeReference, leads.get(0).clientCreatedFormatted, "" + leads.get(0).synced));
        assertEquals("Offline Lead", leads.get(0).loadAssociatedProfile(context).getDisplayName());
        assertEquals(time, Lead.getLatestScanForProfileIdOrBadgeReference(context, "", "B100009").clientCreatedFormatted);

        // Once the badge gets a profile id, saving the same object updates the offline row rather
        // than adding one. The count stays 2, and the profile is then found by that id alone.
        offline.profileId = "b1000000-0000-4000-8000-000000000009";
        offline.firstName = "Ana";
        offline.save(context);
        LeadProfile known = new LeadProfile();
        assertTrue(known.loadWithProfileIdOrBadgeReference(context, offline.profileId, ""));
        assertEquals("Ana Lead", known.getDisplayName());
        assertEquals(2, count("SELECT count(*) FROM prf_profile"));
    }

    @Test
    public void aNoteSavedEditedAndReadBack() {
        Note note = new Note();
        note.profileId = SAM;
        note.creatorProfileId = "me";
        note.badgeReference = "B100001";
        note.note = "Wants a demo";
        note.created = "2026-09-10 10:00:00";
        note.save(context);
        // A new note gets a 36-character id when first saved, which is the length of a GUID
        // string.
        assertEquals(36, note.noteId.length());

        Note read = new Note();
        read.loadByNoteId(context, note.noteId);
        assertEquals(List.of(SAM, "me", "B100001", "Wants a demo", "2026-09-10 10:00:00"),
                List.of(read.profileId, read.creatorProfileId, read.badgeReference, read.note, read.created));
        assertFalse(read.synced);

        read.note = "Wants a demo next week";
        read.synced = true;
        read.save(context);
        // renamed to the server's id, as the Syncer does once the server answers
        String temp = read.noteId;
        read.noteId = "server-note";
        // save(context, temp) finds the row by its old id and writes the new one. The edit and the
        // synced flag therefore end up in one row under the server's id.
        read.save(context, temp);

        Note edited = new Note();
        edited.loadByNoteId(context, "server-note");
        assertEquals("Wants a demo next week", edited.note);
        assertTrue(edited.synced);
        assertEquals(1, count("SELECT count(*) FROM lead_note"));
    }

    @Test
    public void anAnswerSavedAndChanged() {
        QualifyingQuestionSubmission submission = submission();
        QualifyingQuestionAnswer answer = new QualifyingQuestionAnswer();
        // load returns false when no answer exists yet for this submission and module.
        assertFalse(answer.load(context, submission.submissionId, 2));
        answer.submissionId = submission.submissionId;
        answer.questionModule = 2;
        answer.answer = "2";
        answer.save(context);
        // saved again, the new answer updates its row
        answer.answer = "1";
        // The second save updates the same row, so lead_answer keeps one row.
        answer.save(context);
        assertEquals(1, count("SELECT count(*) FROM lead_answer"));

        // loaded by submission and module, it is changed in place
        QualifyingQuestionAnswer change = new QualifyingQuestionAnswer();
        assertTrue(change.load(context, submission.submissionId, 2));
        assertEquals("1", change.answer);
        change.answer = "0";
        change.save(context);

        QualifyingQuestionSubmission read = new QualifyingQuestionSubmission();
        // The submission is found by profile id and badge. loadAnswers fills moduleToAnswers keyed
        // by question module, so get(2) is the answer saved above.
        assertTrue(read.load(context, SAM, "B100001"));
        read.loadAnswers(context);
        assertEquals(List.of(submission.submissionId, "3", "0"), List.of(read.submissionId, read.rating, read.moduleToAnswers.get(2).answer));
        // and so is one read through its submission
        read.moduleToAnswers.get(2).answer = "1";
        read.moduleToAnswers.get(2).save(context);
        // Saving an answer reached through its submission changes that same row, leaving one row
        // with answer 1.
        assertEquals(1, count("SELECT count(*) FROM lead_answer WHERE answer = '1'"));
        assertFalse(read.synced);
        read.synced = true;
        read.rating = "5";
        read.save(context);
        QualifyingQuestionSubmission synced = new QualifyingQuestionSubmission();
        // Loading with an empty profile id still finds the submission by its badge, with the new
        // rating and synced flag.
        assertTrue(synced.load(context, "", "B100001"));
        assertTrue(synced.synced);
        assertEquals("5", synced.rating);
        // After all these saves there is still one submission row and one answer row.
        assertEquals(1, count("SELECT count(*) FROM lead_submission"));
        assertEquals(1, count("SELECT count(*) FROM lead_answer"));
    }

    @Test
    public void aNewSubmissionSavedAgainUpdatesItsRow() {
        QualifyingQuestionSubmission submission = submission();
        submission.rating = "4";
        // A second save of a just-saved submission must update its row, not insert a new one. The
        // string rating "4" lands in an INTEGER column, so it matches rating = 4.
        submission.save(context);
        assertEquals(1, count("SELECT count(*) FROM lead_submission"));
        assertEquals(1, count("SELECT count(*) FROM lead_submission WHERE rating = 4"));
    }

    @Test
    public void theDashboardStatisticsCountTheRows() {
        syncedLead();
        offlineScan("B100009");
        offlineScan("B100010");
        submission();
        Note note = new Note();
        note.profileId = SAM;
        note.note = "Wants a demo";
        note.save(context);
        Note synced = new Note();
        synced.note = "Called back";
        synced.synced = true;
        synced.save(context);

        // each offline badge is a lead of its own, and a repeated scan of one counts once
        offlineScan("B100010");
        // Three unique leads are expected: the synced one plus two offline badges, with the repeat
        // of B100010 counted once. There are two notes and one lead in the top-rated count.
        // getUnsyncedLeadsCount is 3 because it counts all three offline scans, the repeat
        // included. The unsynced note and the unsynced submission give the two 1s.
        assertArrayEquals(new int[]{3, 2, 1}, Statistics.dashboardStats(context));
        assertEquals(3, Statistics.getUnsyncedLeadsCount(context));
        assertEquals(1, Statistics.getUnsycnedQQAnswers(context));
        assertEquals(1, Statistics.getUnsyncedNotesCount(context));
    }

    private void syncedLead() {
        LeadProfile profile = new LeadProfile();
        profile.profileId = SAM;
        profile.badgeReference = "B100001";
        profile.title = "Mr";
        profile.firstName = "Sam";
        profile.lastName = "Lee";
        profile.position = "Venue Manager";
        profile.organisation = "Bayview Hall";
        profile.rating = 4;
        profile.save(context);
        Lead lead = new Lead();
        lead.leadId = "lead-1";
        lead.creatorId = "me";
        lead.profileId = SAM;
        lead.clientCreatedFormatted = "2026-09-10 10:00:00";
        lead.serverCreatedFormatted = "2026-09-10 10:00:05";
        // The lead is tied to the profile through the shared profile id, with its client and
        // server times stored as formatted strings.
        lead.save(context);
    }

    private QualifyingQuestionSubmission submission() {
        QualifyingQuestionSubmission submission = new QualifyingQuestionSubmission();
        submission.profileId = SAM;
        submission.badgeReference = "B100001";
        submission.exhibitorProfileId = "me";
        submission.editedTime = "2026-09-10 11:00:00";
        submission.rating = "3";
        // The submission is saved before it is returned, so a caller that saves it again goes
        // through the update path.
        submission.save(context);
        return submission;
    }
}

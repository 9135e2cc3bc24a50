/*
 * Drives the note screen through the running app and the test server: adding, editing, viewing a
 * teammate's note read-only, discarding a draft, and recording notes offline until a later sync
 * sends them. Each test reaches a lead's profile through LeadsTest helpers and opens the note
 * screen from the add button or a note row. It then checks the header, the server's "notes" array
 * and the lead_note table. The save helper looks a note up by its exact text and asserts one
 * match, so every note text a test saves must be unique in lead_note.
 */
package au.com.jalletia.capture.leads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;

import au.com.jalletia.capture.Api;
import au.com.jalletia.capture.Controllers.NoteController;
import au.com.jalletia.capture.Controllers.ProfileController;
import au.com.jalletia.capture.DatabaseManager;
import au.com.jalletia.capture.Models.Note;
import au.com.jalletia.capture.Models.Profile;
import au.com.jalletia.capture.R;
import au.com.jalletia.capture.Widgets.ProfileNoteListView;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

public class NoteTest extends LeadsTest {

    @Test
    public void addsEditsAndViewsNotes() throws Exception {
        openSamWithMatesNote();

        view(R.id.profile_view_layout_add_note_button).performClick();
        awaitTop(NoteController.class);
        assertEquals("Add Note", text(view(R.id.header_bar_title)));
        assertEquals("Mr Sam Lee", text(view(R.id.note_profile_name)));
        // saving an empty note does nothing
        view(R.id.btn_save).performClick();
        // Gives the empty save time to act, so the next two checks can show that nothing happened:
        // the server still holds only the teammate's note and no message panel appeared.
        idle(1000);
        assertEquals(1, server.state().getJSONArray("notes").length());
        assertEquals(View.GONE, view(R.id.display_message_notes).getVisibility());

        String id = save("Met at the stand", "Your note has been added");
        JSONObject sent = serverItem("notes", "noteId", id);
        // The sent note carries the lead's id and the signed-in user's public profile id as its
        // creator.
        assertEquals(List.of("Met at the stand", SAM, Profile.getInstance().publicId),
                List.of(sent.getString("noteText"), sent.getString("leadProfileId"), sent.getString("creatorProfileId")));
        Note stored = stored(id);
        assertEquals("Met at the stand", stored.note);
        assertTrue(stored.synced);

        view(R.id.msg_display_button).performClick();
        awaitTop(ProfileController.class);
        // The user's new note is listed above the teammate's note, with each row prefixed by its
        // author's name.
        await(() -> notes().equals(List.of("Ms Alice Moreton: Met at the stand", "Cara Nguyen: Wants a demo")));

        // her own note opens for editing and keeps its id
        all(view(R.id.profile_view_notes), ProfileNoteListView.class).get(0).performClick();
        awaitTop(NoteController.class);
        assertEquals("Edit Note", text(view(R.id.header_bar_title)));
        assertEquals("Met at the stand", text(view(R.id.note_text_area)));
        // Saving an edit returns the same id and still shows the "added" message. The server and
        // the table both stay at two notes, so the edit replaced the note rather than adding a
        // copy.
        assertEquals(id, save("Met at the stand; wants pricing", "Your note has been added"));
        assertEquals("Met at the stand; wants pricing", serverItem("notes", "noteId", id).getString("noteText"));
        assertEquals(2, server.state().getJSONArray("notes").length());
        assertEquals("Met at the stand; wants pricing", stored(id).note);
        assertEquals(2, count("SELECT count(*) FROM lead_note"));
        activity.onBackPressed();
        awaitTop(ProfileController.class);

        // another person's note is read-only, and leaving it asks nothing
        await(() -> notes().get(1).equals("Cara Nguyen: Wants a demo"));
        all(view(R.id.profile_view_notes), ProfileNoteListView.class).get(1).performClick();
        awaitTop(NoteController.class);
        assertEquals("View Note", text(view(R.id.header_bar_title)));
        assertEquals("By Cara Nguyen", text(view(R.id.note_creator_name)));
        assertEquals("Wants a demo", text(view(R.id.note_text_area)));
        assertEquals(View.GONE, view(R.id.btn_save).getVisibility());
        // A note text area that cannot take focus, together with the hidden save button, is what
        // makes someone else's note read-only.
        assertFalse(view(R.id.note_text_area).isFocusable());
        activity.onBackPressed();
        awaitTop(ProfileController.class);

        // leaving unsaved text asks first
        view(R.id.profile_view_layout_add_note_button).performClick();
        awaitTop(NoteController.class);
        ((EditText) view(R.id.note_text_area)).setText("Draft");
        backAsksToDiscard("Discard Note?", NoteController.class);
        // The count is still two after discarding, so the draft never reached the table.
        assertEquals(2, count("SELECT count(*) FROM lead_note"));

        // offline, a new note and an edit of her synced note are recorded unsynced
        String online = Api.API;
        // Nothing listens on port 1 on the loopback address, so every API call fails. Saves then
        // fall back to local records and show "Note Recorded" instead of the added message.
        Api.API = "http://127.0.0.1:1/";
        all(view(R.id.profile_view_notes), ProfileNoteListView.class).get(0).performClick();
        awaitTop(NoteController.class);
        // An offline edit of a synced note keeps its id but clears its synced flag, as checked two
        // lines below the next save.
        assertEquals(id, save("Sent pricing", "Note Recorded"));
        view(R.id.msg_display_button).performClick();
        awaitTop(ProfileController.class);
        view(R.id.profile_view_layout_add_note_button).performClick();
        awaitTop(NoteController.class);
        String offline = save("Left a brochure", "Note Recorded");
        assertFalse(stored(offline).synced);
        assertFalse(stored(id).synced);

        // the next sync sends the edit under its id, and the new note gets one
        Api.API = online;
        // Idles past a minute so a background sync can run, then waits until no lead_note row is
        // left unsynced.
        idle(61000);
        await(() -> count("SELECT count(*) FROM lead_note WHERE synced = 0") == 0);
        assertEquals("Sent pricing", serverItem("notes", "noteId", id).getString("noteText"));
        // Three notes: the teammate's note, the edited note sent under its old id, and the note
        // created offline.
        assertEquals(3, server.state().getJSONArray("notes").length());
        // The pull time is captured so the test can wait for the next sync to advance it. After
        // that sync, the table must still hold three rows, so pulling notes back from the server
        // adds no duplicates.
        String pulled = pref("lastUnsyncedNotesTime");
        idle(61000);
        await(() -> !pref("lastUnsyncedNotesTime").equals(pulled));
        assertEquals(3, count("SELECT count(*) FROM lead_note"));
    }

    @Test
    public void aNoteOnAScanNotYetSyncedKeepsItsLead() throws Exception {
        signIn(false);
        openDashboard();
        offlineScan("B100002");
        openProfile("offline");
        view(R.id.profile_view_layout_add_note_button).performClick();
        awaitTop(NoteController.class);
        String id = save("Asked for a quote", "Your note has been added");
        assertEquals(PRIYA, serverItem("notes", "noteId", id).getString("leadProfileId"));

        // the next sync sends the scan and pulls the note back with its lead
        idle(61000);
        // The first sync empties lead_unsynced_lead by sending the scan. The second sync pulls the
        // note back, and the local note then gains Priya's profile id.
        await(() -> count("SELECT count(*) FROM lead_unsynced_lead") == 0);
        idle(61000);
        await(() -> PRIYA.equals(stored(id).profileId));
        view(R.id.msg_display_button).performClick();
        awaitTop(ProfileController.class);
        await(() -> notes().equals(List.of("Ms Alice Moreton: Asked for a quote")));
    }

    @Test
    public void afterTheProcessIsKilledTheNoteShowsAgain() throws Exception {
        openSamWithMatesNote();
        await(() -> notes().equals(List.of("Cara Nguyen: Wants a demo")));
        all(view(R.id.profile_view_notes), ProfileNoteListView.class).get(0).performClick();
        awaitTop(NoteController.class);
        restoreAfterProcessDeath();
        awaitTop(NoteController.class);
        assertEquals("View Note", text(view(R.id.header_bar_title)));
        assertEquals("Wants a demo", text(view(R.id.note_text_area)));
    }

    /** Logs in while the teammate scans, rates and notes Sam, syncs, and opens Sam's profile. */
    private void openSamWithMatesNote() throws Exception {
        signIn(false);
        mateScansAndRates();
        mateNote(SAM, "Wants a demo", "2026-09-10 10:00:00");
        openDashboardAndSync();
        // Waits until the sync has stored the teammate's note locally before the profile is
        // opened.
        await(() -> count("SELECT count(*) FROM lead_note") == 1);
        openProfile("sam");
    }

    /** Types the text, saves, waits for the message and returns the id the note is stored under. */
    private String save(String note, String message) {
        ((EditText) view(R.id.note_text_area)).setText(note);
        view(R.id.btn_save).performClick();
        // The message panel appears only once the save has finished, whether or not the save
        // reached the server.
        await(() -> view(R.id.display_message_notes).getVisibility() == View.VISIBLE);
        assertEquals(message, text(view(R.id.msg_display_title)));
        SQLiteDatabase db = new DatabaseManager(activity).getDB();
        // Matching on the text asserts exactly one row, so two saved notes with the same text
        // would fail here.
        Cursor cursor = db.rawQuery("SELECT note_id FROM lead_note WHERE note = ?", new String[]{note});
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        String id = cursor.getString(0);
        cursor.close();
        db.close();
        return id;
    }

    /**
     * Builds a fresh Note and loads it by id on each call, so every read reflects the table at
     * that moment.
     */
    private Note stored(String id) {
        Note note = new Note();
        note.loadByNoteId(activity, id);
        return note;
    }
}

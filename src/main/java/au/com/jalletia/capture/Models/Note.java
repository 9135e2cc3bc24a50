/*
 * Models a note attached to a lead, stored in the lead_note table with its sync, temporary-id and
 * deleted flags kept as the text "1" or "0". loadByNoteId finds a row, and load copies it into the
 * fields and marks the object loaded. save then updates the row when the note is loaded, or
 * inserts a new one, creating a random UUID id if none is set.
 */
package au.com.jalletia.capture.Models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import au.com.jalletia.capture.Constants;
import au.com.jalletia.capture.DatabaseManager;

import java.util.UUID;

public class Note {
    public String noteId;
    public String profileId;
    public String creatorProfileId;
    public String badgeReference;
    public String note;
    public String created;
    public boolean synced;
    public boolean tempNoteId;
    public boolean deleted;

    /**
     * Selects update or insert in save; only load sets it true, so a note built in memory is
     * inserted.
     */
    private boolean isLoaded = false;

    public void loadByNoteId(Context mContext, String noteId){
        final String QUERY = "SELECT * FROM lead_note WHERE note_id=?";
        DatabaseManager databaseWrapper = new DatabaseManager(mContext);
        SQLiteDatabase database = databaseWrapper.getDB();

        try {
            // When no row matches, the fields stay unchanged and isLoaded stays false.
            Cursor cursor = database.rawQuery(QUERY, new String[]{String.valueOf(noteId)});
            if (cursor.moveToFirst()){
                this.load(cursor);
            }
        } catch (Exception e) {
            Log.i("ENTEGY",e.getMessage());
        } finally {
            if (database != null && database.isOpen()){
                database.close();
            }
        }
    }

    /**
     * Reads the cursor's current row by the Constants.Database.Note indexes. The three flag
     * columns must be non-null, since equals is called on their strings; any value other than "1"
     * reads as false.
     */
    public void load (Cursor cursor){
        this.noteId = cursor.getString(Constants.Database.Note.note_id);
        this.profileId = cursor.getString(Constants.Database.Note.profile_id);
        this.creatorProfileId = cursor.getString(Constants.Database.Note.creator_profile_id);
        this.badgeReference = cursor.getString(Constants.Database.Note.badge_reference);
        this.note = cursor.getString(Constants.Database.Note.note);
        this.created = cursor.getString(Constants.Database.Note.created);

        this.synced = cursor.getString(Constants.Database.Note.synced).equals("1");
        this.tempNoteId = cursor.getString(Constants.Database.Note.temp_note_id).equals("1");
        this.deleted = cursor.getString(Constants.Database.Note.deleted).equals("1");

        this.isLoaded = true;
    }

    //Save method, overloaded to allow for modification of the noteId of the record.
    public void save (Context mContext){
        // Passing "" makes the update match on the current noteId.
        this.save(mContext,"");
    }

    /**
     * originalNoteId lets the row's key change: the WHERE clause uses it when it is non-empty,
     * while the new note_id value comes from noteId. Example: a row stored under "t1", saved with
     * noteId "s9" and originalNoteId "t1", is rewritten with note_id s9.
     */
    public void save (Context mContext, String originalNoteId){
        DatabaseManager databaseWrapper = new DatabaseManager(mContext);
        SQLiteDatabase database = databaseWrapper.getDB();

        if (isLoaded) {
            ContentValues cv = new ContentValues();
            cv.put("note_id", this.noteId);
            cv.put("profile_id", this.profileId);
            cv.put("creator_profile_id", this.creatorProfileId);
            cv.put("badge_reference", this.badgeReference);
            cv.put("note", this.note);
            cv.put("created", this.created);

            cv.put("synced", this.synced ? "1" : "0");
            cv.put("temp_note_id", this.tempNoteId ? "1" : "0");
            cv.put("deleted", this.deleted ? "1" : "0");

            //Add this updated note back into the table.
            database.update("lead_note",cv,"note_id=?", new String[]{String.valueOf(TextUtils.isEmpty(originalNoteId) ? this.noteId : originalNoteId)});
        } else {
            // An id that is already set is kept; only an empty or null id gets a new random UUID,
            // which also stays on the object after the insert.
            this.noteId = TextUtils.isEmpty(this.noteId) ? UUID.randomUUID().toString() : this.noteId;

            final ContentValues cv = new ContentValues();
            cv.put("note_id", this.noteId);
            cv.put("profile_id", this.profileId);
            cv.put("creator_profile_id", this.creatorProfileId);
            cv.put("badge_reference", this.badgeReference);
            cv.put("note", this.note);
            cv.put("created", this.created);

            cv.put("synced", synced ? "1" : "0");
            cv.put("temp_note_id", tempNoteId ? "1" : "0");
            cv.put("deleted", deleted ? "1" : "0");

            //Add note into the table.
            database.insert("lead_note", null, cv);
        }

        if(database.isOpen()){
            database.close();
        }
    }

    @Override
    public String toString() {
        return "Note{" +
                "noteId='" + noteId + '\'' +
                ", profileId='" + profileId + '\'' +
                ", creatorProfileId='" + creatorProfileId + '\'' +
                ", badgeReference='" + badgeReference + '\'' +
                ", note='" + note + '\'' +
                ", created='" + created + '\'' +
                ", synced=" + synced +
                ", tempNoteId=" + tempNoteId +
                ", deleted=" + deleted +
                ", isLoaded=" + isLoaded +
                '}';
    }
}

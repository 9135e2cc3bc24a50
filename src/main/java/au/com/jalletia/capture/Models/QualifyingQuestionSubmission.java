/*
 * Stores one lead submission in the lead_submission table, together with its answers from
 * lead_answer. load finds a submission by profile id or badge reference and fills the fields from
 * the first matching row. loadAnswers then uses the submissionId that load found to collect each
 * answer, keyed by question module. save updates the matched rows when the submission was loaded
 * or inserted before, and inserts a new row otherwise.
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

import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

/**
 * Class to be used for all user Qualifying Question submissions
 */
public class QualifyingQuestionSubmission {

    public String submissionId;
    public String profileId;
    public String badgeReference;
    public String exhibitorProfileId;
    public String editedTime;
    public String rating;
    public boolean synced;
    /**
     * Keyed by question module, so at most one answer is kept per module.
     */
    public HashMap<Integer, QualifyingQuestionAnswer> moduleToAnswers = new HashMap<>();
    private boolean isLoaded = false;

    public boolean load(Context context, String profileId, String badgeReference){
        String whereCondition = "";
        String[] whereArgs;
        // When both values are present, a row matching either column is found. For example,
        // profileId "p1" with badgeReference "" takes the second branch and matches profile_id
        // only. The last branch is taken whenever profileId is empty.
        if(!TextUtils.isEmpty(profileId) && !TextUtils.isEmpty(badgeReference)){
            whereCondition = "WHERE profile_id=? OR badge_reference=?";
            whereArgs = new String[]{profileId, badgeReference};
        }
        else if(!TextUtils.isEmpty(profileId)){
            whereCondition = "WHERE profile_id=?";
            whereArgs = new String[]{profileId};
        }
        else{
            whereCondition = "WHERE badge_reference=?";
            whereArgs = new String[]{badgeReference};
        }

        // Only the fixed WHERE text is formatted into the query; the ids themselves are bound
        // through whereArgs.
        String queryString = String.format(Locale.ENGLISH,  "SELECT * FROM lead_submission %s", whereCondition);
        DatabaseManager databaseManager = new DatabaseManager(context);
        SQLiteDatabase db = databaseManager.getDB();
        try{
            Cursor cursor = db.rawQuery(queryString, whereArgs);
            // Only the first matching row is read. With the OR condition, this may be a row
            // matched by badge reference rather than by profile id.
            if(cursor.moveToFirst()){
                load(cursor);
                return true;
            }
            else{
                return false;
            }
        }catch (Exception e){
            return false;
        }
        finally {
            if(db != null && db.isOpen()){
                db.close();
            }
        }

    }

    public void load(Cursor cursor){
        submissionId = cursor.getString(Constants.Database.LeadSubmission.submission_id);
        profileId = cursor.getString(Constants.Database.LeadSubmission.profile_id);
        badgeReference = cursor.getString(Constants.Database.LeadSubmission.badge_reference);
        exhibitorProfileId = cursor.getString(Constants.Database.LeadSubmission.exhibitor_profile_id);
        editedTime = cursor.getString(Constants.Database.LeadSubmission.edited_time);
        rating = cursor.getString(Constants.Database.LeadSubmission.rating);
        // Any synced value other than the string "1" reads as false, matching save, which writes
        // "1" or "0".
        synced = cursor.getString(Constants.Database.LeadSubmission.synced).equals("1");
        isLoaded = true;
    }

    /**
     * Needs submissionId to be set first, normally by load. Entries already in moduleToAnswers are
     * not removed, and a row with the same question module replaces the earlier entry.
     */
    public void loadAnswers(Context context){
        String queryString = "SELECT * FROM lead_answer WHERE submission_id=?";
        DatabaseManager databaseManager = new DatabaseManager(context);
        SQLiteDatabase db = databaseManager.getDB();
        try{
            Cursor cursor = db.rawQuery(queryString, new String[]{submissionId});
            while (cursor.moveToNext()){
                QualifyingQuestionAnswer answer = new QualifyingQuestionAnswer();
                answer.load(cursor);
                // The answer's cursor load does not read the submission id, so it is copied here
                // for later saves of that answer.
                answer.submissionId = submissionId;
                this.moduleToAnswers.put(answer.questionModule, answer);
            }
        }catch (Exception e){
        }
        finally {
            if(db != null && db.isOpen()){
                db.close();
            }
        }
    }

    public void save(Context context){
        DatabaseManager databaseManager = new DatabaseManager(context);
        SQLiteDatabase db = databaseManager.getDB();
        try{
            if(isLoaded){
                ContentValues values = new ContentValues();
                values.put("submission_id", submissionId);
                values.put("profile_id", profileId);
                values.put("badge_reference", badgeReference);
                values.put("exhibitor_profile_id", exhibitorProfileId);
                values.put("edited_time", editedTime);
                values.put("rating", rating);
                values.put("synced", synced ? "1" : "0");

                // Updates every row that matches the condition, not only the one loaded. When
                // profileId is empty, the match is by badge reference alone.
                if(!TextUtils.isEmpty(profileId)){
                    db.update("lead_submission", values, " profile_id = ? OR badge_reference = ? ", new String[] {profileId, badgeReference});
                }
                else{
                    db.update("lead_submission", values, "badge_reference = ? ", new String[] { badgeReference});
                }
            }
            else {
                // A new random UUID is assigned only when no submission id has been set, so an id
                // provided by the caller is kept.
                if(TextUtils.isEmpty(submissionId)){
                    submissionId = UUID.randomUUID().toString();
                }
                ContentValues values = new ContentValues();
                values.put("submission_id", submissionId);
                values.put("profile_id", profileId);
                values.put("badge_reference", badgeReference);
                values.put("exhibitor_profile_id", exhibitorProfileId);
                values.put("edited_time", editedTime);
                values.put("rating", rating);
                values.put("synced", synced ? "1" : "0");

                // Once inserted, the row is updated by later saves.
                isLoaded = db.insert("lead_submission", null, values) != -1;
            }
        }catch (Exception e){
            Log.i("ENTEGY", e.getMessage());
        }
        finally {
            if(db != null && db.isOpen()){
                db.close();
            }
        }
    }

    public boolean isLoaded() {
        return isLoaded;
    }
}

/*
 * Reads and writes one answer row of the lead_answer table, identified by a submission id and a
 * question module. The row is looked up with load. save then updates that row or inserts a new
 * one, depending on whether a row was found or inserted before. Each database call opens its own
 * DatabaseManager and closes the database when done.
 */
package au.com.jalletia.capture.Models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import au.com.jalletia.capture.Constants;
import au.com.jalletia.capture.DatabaseManager;

import java.util.Locale;

public class QualifyingQuestionAnswer {

    public String submissionId;
    public int questionModule;
    public String answer;
    private boolean isLoaded = false;

    public boolean load(Context context, String submissionId, int questionModule){
        // questionModule is formatted into the SQL as an integer, with Locale.ENGLISH so the
        // digits stay ASCII. submissionId is bound as an argument, and kept even when no row
        // matches, so a later save() inserts under it.
        this.submissionId = submissionId;
        String queryString = String.format(Locale.ENGLISH, "SELECT * FROM lead_answer WHERE submission_id=? AND question_module=%s", questionModule);
        DatabaseManager databaseManager = new DatabaseManager(context);
        SQLiteDatabase db = databaseManager.getDB();
        try{
            Cursor cursor = db.rawQuery(queryString, new String[]{submissionId});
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

    /**
     * Reads columns by the positions in Constants.Database.LeadAnswer, so the cursor must come
     * from a SELECT * on lead_answer. submissionId is not read here and must be set by the caller,
     * as loadAnswers in QualifyingQuestionSubmission does.
     */
    public void load(Cursor cursor){
        questionModule = cursor.getInt(Constants.Database.LeadAnswer.question_module);
        answer = cursor.getString(Constants.Database.LeadAnswer.answer);
        isLoaded = true;
    }


    public boolean isLoaded() {
        return isLoaded;
    }

    public void save(Context context){
        DatabaseManager databaseManager = new DatabaseManager(context);
        SQLiteDatabase db = databaseManager.getDB();
        try{
            if(isLoaded){
                ContentValues values = new ContentValues();
                values.put("answer", answer);

                // Only the answer column changes. The row is matched by question_module and
                // submissionId, so both must still hold the values the row was loaded with.
                db.update("lead_answer", values, "question_module = ?  AND submission_id = ?", new String[] {Integer.toString(questionModule), submissionId});
            }
            else {
                ContentValues values = new ContentValues();
                values.put("submission_id", submissionId);
                values.put("question_module", questionModule);
                values.put("answer", answer);

                // Once inserted, the row is updated by later saves.
                isLoaded = db.insert(" lead_answer", null, values) != -1;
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


}

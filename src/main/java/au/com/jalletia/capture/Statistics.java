/*
 * Reads dashboard and sync-status counts from the local SQLite database. Each method opens its own
 * connection through DatabaseManager and closes it before returning. A failed query is swallowed
 * and leaves the count at 0.
 */
package au.com.jalletia.capture;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import au.com.jalletia.capture.Models.Lead;
import au.com.jalletia.capture.Models.LeadProfile;

import java.util.HashMap;
import java.util.List;

public class Statistics {
    /**
     * Counts scans waiting for upload; ScanningActivity deletes a row once the server confirms
     * that scan.
     */
    public static int getUnsyncedLeadsCount(Context context) {
        SQLiteDatabase mDatabase = (new DatabaseManager(context)).getDB();
        int unsyncedLeads = 0;
        String query = "SELECT COUNT(*) AS total FROM lead_unsynced_lead";
        Cursor resultCursor = null;
        try {
            resultCursor = mDatabase.rawQuery(query, new String[0]);
            // COUNT(*) yields exactly one row, so the count stays 0 only when the table is empty
            // or the query fails.
            if (resultCursor.moveToFirst())
                unsyncedLeads = resultCursor.getInt(0);
        } catch (Exception e) {
        } finally {
            if (resultCursor != null)
                resultCursor.close();
            if (mDatabase != null && mDatabase.isOpen())
                mDatabase.close();
        }
        return unsyncedLeads;
    }

    /**
     * Counts lead_submission rows still marked synced=0.
     */
    public static int getUnsycnedQQAnswers(Context context) {
        SQLiteDatabase mDatabase = (new DatabaseManager(context)).getDB();
        int unsynced = 0;
        String query = "SELECT COUNT(*) AS total FROM lead_submission WHERE synced=0 ";
        Cursor resultCursor = null;
        try {
            resultCursor = mDatabase.rawQuery(query, new String[0]);
            if (resultCursor.moveToFirst())
                unsynced = resultCursor.getInt(0);
        } catch (Exception e) {
        } finally {
            if (resultCursor != null)
                resultCursor.close();
            if (mDatabase != null && mDatabase.isOpen())
                mDatabase.close();
        }
        return unsynced;
    }

    /**
     * Counts lead_note rows still marked synced=0.
     */
    public static int getUnsyncedNotesCount(Context context){
        SQLiteDatabase mDatabase = (new DatabaseManager(context)).getDB();
        int unsyncedNotes = 0;
        String query = "SELECT COUNT(*) AS total FROM lead_note WHERE synced=0";
        Cursor resultCursor = null;
        try {
            resultCursor = mDatabase.rawQuery(query, new String[0]);
            if (resultCursor.moveToFirst())
                unsyncedNotes = resultCursor.getInt(0);
        } catch (Exception e) {
        } finally {
            if (mDatabase != null && mDatabase.isOpen())
                mDatabase.close();
        }
        return unsyncedNotes;
    }

    /**
     * Returns {unique leads, all notes, leads whose profile rating is at least 4}. Profiles are
     * cached by profileId, so each is loaded once. The rating count is per lead, so 3 leads, two
     * sharing a rating-5 profile and one rated 3, give 2. A profile that fails to load is not
     * cached; its lead is not counted, and the load is tried again for the next lead with that id.
     */
    public static int[] dashboardStats(Context context) {
        List<Lead> allLeads = Lead.loadAllUniqueLeads(context);
        HashMap<String, LeadProfile> profileDictionary = new HashMap<>();
        int rating4and5count = 0;
        for (int i = 0; i < allLeads.size(); i++) {
            if (!profileDictionary.containsKey(allLeads.get(i).profileId)) {
                try {
                    profileDictionary.put(allLeads.get(i).profileId, allLeads.get(i).loadAssociatedProfile(context));
                } catch (Exception ex) {

                }
            }
            if (profileDictionary.containsKey(allLeads.get(i).profileId)) {
                if (profileDictionary.get(allLeads.get(i).profileId).rating >= 4) {
                    rating4and5count++;
                }
            }
        }

        SQLiteDatabase mDatabase = (new DatabaseManager(context)).getDB();
        int noteCount = 0;
        try {
            // Counts every note, synced or not.
            Cursor noteCountCursor = mDatabase.rawQuery("SELECT count(*) FROM lead_note", new String[0]);
            noteCountCursor.moveToFirst();
            noteCount = noteCountCursor.getInt(0);
        } catch (Exception e) {

        } finally {
            if (mDatabase != null && mDatabase.isOpen())
                mDatabase.close();
        }

        return new int[]{allLeads.size(), noteCount, rating4and5count};

    }
}

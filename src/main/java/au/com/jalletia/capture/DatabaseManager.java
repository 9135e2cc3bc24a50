package au.com.jalletia.capture;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the local database. Every DatabaseManager has its own helper, so the handle getDB returns
 * is its own connection: closing it leaves the handles of other managers open.
 * Rows are read from SELECT * cursors by the indexes in Constants.Database, so the column order of
 * each table must stay as it is here.
 */
public class DatabaseManager {

    private static final String DATABASE_NAME = "capture.db";
    private static final int DATABASE_VERSION = 1;

    private DatabaseHelper helper;

    public DatabaseManager(Context context) {
        helper = new DatabaseHelper(context);
    }

    public SQLiteDatabase getDB() {
        return helper.getWritableDatabase();
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // IF NOT EXISTS, because two managers opening a new file at the same time can both get
            // here.
            db.execSQL("CREATE TABLE IF NOT EXISTS lead_lead (lead_id TEXT UNIQUE, creator_id TEXT, profile_id TEXT, server_created TEXT, client_created TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS lead_unsynced_lead (badge_reference TEXT, client_created TEXT)");
            // profile_id is not unique: offline scans are stored with an empty one.
            db.execSQL("CREATE TABLE IF NOT EXISTS prf_profile (profile_id TEXT, badge_reference TEXT, title TEXT, first_name TEXT, last_name TEXT, position TEXT, organisation TEXT, image TEXT, rating INTEGER, part_of_team INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS lead_note (note_id TEXT UNIQUE, profile_id TEXT, creator_profile_id TEXT, badge_reference TEXT, note TEXT, created TEXT, synced INTEGER, temp_note_id INTEGER, deleted INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS lead_submission (submission_id TEXT, profile_id TEXT, badge_reference TEXT, exhibitor_profile_id TEXT, edited_time TEXT, rating INTEGER, synced INTEGER)");
            // profile_id and badge_reference come last: only the web bridge (JsObject) keys
            // answers by them.
            db.execSQL("CREATE TABLE IF NOT EXISTS lead_answer (submission_id TEXT, question_module INTEGER, answer TEXT, profile_id TEXT, badge_reference TEXT)");
            // The keys the bridge's REPLACE INTO statements replace on; its rows alone have no
            // submission_id, so the models' rows never meet these keys.
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS page_submission ON lead_submission (profile_id, badge_reference) WHERE submission_id IS NULL");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS page_answer ON lead_answer (profile_id, badge_reference, question_module) WHERE submission_id IS NULL");
            db.execSQL("CREATE TABLE IF NOT EXISTS device_log (id INTEGER PRIMARY KEY AUTOINCREMENT, log_type INTEGER, message TEXT, data TEXT, synced INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS lead_unsynced_note (badge_reference TEXT, note TEXT, created TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}

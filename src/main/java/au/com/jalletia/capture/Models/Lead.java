/*
 * Models a scanned lead stored in SQLite. A lead is either a synced row of lead_lead or an
 * unsynced row of lead_unsynced_lead, which is known only by its badge reference. The instance
 * loaders fill fields from a cursor row and mark the object loaded. save then updates the
 * lead_lead row by lead_id when loaded, or inserts one when not. The static helpers read both
 * tables, order the results with LeadTimeComparator and pick the first lead, or the first per
 * person. The Context-taking methods open their own handle through DatabaseManager, while the save
 * overload given a database leaves opening and closing to its caller.
 */
package au.com.jalletia.capture.Models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import au.com.jalletia.capture.Constants;
import au.com.jalletia.capture.DatabaseManager;
import au.com.jalletia.capture.Exceptions.NoProfileException;
import au.com.jalletia.capture.LeadTimeComparator;
import au.com.jalletia.capture.TimeManager;

import java.util.ArrayList;
import java.util.Collections;

public class Lead implements Comparable{
    public String leadId;
    public String creatorId;
    public String profileId;
    public String badgeReference;
    /**
     * Time strings exactly as read from the table; serverCreated and clientCreated below hold the
     * same times parsed by TimeManager.
     */
    public String serverCreatedFormatted;
    public String clientCreatedFormatted;
    public int rating;
    /**
     * Stays false until a loader runs: load sets it true and loadUnsynced sets it false.
     */
    public boolean synced = false;

    public long serverCreated;
    public long clientCreated;

    //Used to store the associated profile of this lead
    public LeadProfile leadProfile;

    /**
     * Chooses between update and insert in save; load and loadUnsynced set it true.
     */
    private boolean isLoaded = false;

    //LOADERS

    public void loadWithLeadId (Context mContext, String leadId){
        // Assigned before the query, so the id stays on the object even when no row is found or
        // the query fails; isLoaded then stays false and a later save inserts.
        this.leadId = leadId;

        final String QUERY = "SELECT * FROM lead_lead WHERE lead_id=?";
        DatabaseManager databaseWrapper = new DatabaseManager(mContext);
        SQLiteDatabase database = databaseWrapper.getDB();

        try {
            Cursor cursor = database.rawQuery(QUERY, new String[]{leadId});

            if (cursor.moveToFirst()){
                this.load(cursor);
                isLoaded = true;
            }
        } catch (Exception e) {
        } finally {
            if (database != null && database.isOpen()){
                database.close();
            }
        }
    }

    /**
     * Reads the row the cursor currently points at, using the column indexes in
     * Constants.Database.Lead, so the caller must position the cursor first. Rows read here come
     * from lead_lead, hence synced is set true; badgeReference is not read and keeps whatever
     * value it had.
     */
    public void load (Cursor cursor){
        this.leadId = cursor.getString(Constants.Database.Lead.lead_id);
        this.creatorId = cursor.getString(Constants.Database.Lead.creator_id);
        this.profileId = cursor.getString(Constants.Database.Lead.profile_id);

        this.serverCreatedFormatted = cursor.getString(Constants.Database.Lead.server_created);
        this.clientCreatedFormatted = cursor.getString(Constants.Database.Lead.client_created);

        this.serverCreated = TimeManager.getLongTimefromString(serverCreatedFormatted);
        this.clientCreated = TimeManager.getLongTimefromString(clientCreatedFormatted);

        this.synced = true;
        this.isLoaded = true;
    }

    /**
     * Fills this object from the first lead_unsynced_lead row with the given badge reference; if
     * none matches, every field is left unchanged.
     */
    public void loadUnsyncedLeadWithBadgeReference (Context mContext, String badgeReference){
        final String QUERY = "SELECT * FROM lead_unsynced_lead WHERE badge_reference=?";

        DatabaseManager databaseWrapper = new DatabaseManager(mContext);
        SQLiteDatabase database = databaseWrapper.getDB();

        try {
            Cursor cursor = database.rawQuery(QUERY, new String[]{badgeReference});
            if (cursor.moveToFirst()){
                this.loadUnsynced(cursor);
            }
        } catch (Exception e) {

        } finally {
            if (database != null && database.isOpen()){
                database.close();
            }
        }
    }

    /**
     * Unsynced rows carry no lead or profile id, so leadId and profileId keep their previous
     * values; the creator comes from the current Profile instance instead.
     */
    public void loadUnsynced(Cursor cursor){
        this.badgeReference = cursor.getString(Constants.Database.UnsyncedLead.badge_ref);
        this.clientCreatedFormatted = cursor.getString(Constants.Database.UnsyncedLead.client_created);
        // Both formatted times come from the client_created column, and serverCreated below copies
        // clientCreated, so the two times of an unsynced lead are always equal.
        this.serverCreatedFormatted = cursor.getString(Constants.Database.UnsyncedLead.client_created);

        this.creatorId = Profile.getInstance().publicId;
        this.synced = false;

        this.clientCreated = TimeManager.getLongTimefromString(clientCreatedFormatted);
        this.serverCreated = clientCreated;

        this.isLoaded = true;
    }

    /**
     * Looks up the profile by profileId when it is set, otherwise by badgeReference, stores it in
     * leadProfile and returns it. Throws NoProfileException when no row matches, after closing the
     * database.
     */
    public LeadProfile loadAssociatedProfile (Context mContext) throws NoProfileException {
        final String QUERY;
        final String[] queryArgs;

        DatabaseManager databaseWrapper = new DatabaseManager(mContext);
        SQLiteDatabase database = databaseWrapper.getDB();

        if (profileId != null) {
            QUERY = "SELECT * FROM prf_profile WHERE profile_id = ?";
            queryArgs = new String[]{profileId};
        } else {
            QUERY = "SELECT * FROM prf_profile WHERE badge_reference = ?";
            // String.valueOf turns a null badgeReference into the text "null", so the query then
            // matches only a row holding that text.
            queryArgs = new String[]{String.valueOf(badgeReference)};
        }

        Cursor cursor = database.rawQuery(QUERY, queryArgs);

        if (!cursor.moveToFirst()){
            database.close();
            throw new NoProfileException("No profile linked to this lead was found in the database");
        }

        LeadProfile outputProfile = new LeadProfile();
        outputProfile.load(cursor);
        leadProfile = outputProfile;

        database.close();
        return outputProfile;
    }

    //Updaters

    public void save (Context mContext){
        // Opens a handle, delegates to the two-argument save and closes the handle in finally; a
        // failure is logged under the ENTEGY tag rather than thrown.
        DatabaseManager databaseWrapper = new DatabaseManager(mContext);
        SQLiteDatabase database = databaseWrapper.getDB();

        try {
            save(mContext, database);
        } catch (Exception e) {
            Log.i("ENTEGY",e.getMessage());
        } finally {
            if (database != null && database.isOpen()){
                database.close();
            }
        }
    }

    /**
     * Writes through a database the caller opened and leaves it open, so a caller can save several
     * leads on one handle. A loaded lead updates the lead_lead row that matches its leadId;
     * otherwise a new row is inserted. rating, synced and badgeReference are not written by either
     * branch.
     */
    public void save (Context mContext, SQLiteDatabase database){
        if (isLoaded) {
            ContentValues cv = new ContentValues();
            cv.put("lead_id", this.leadId);
            cv.put("creator_id", this.creatorId);
            cv.put("profile_id", this.profileId);

            cv.put("client_created", this.clientCreatedFormatted);
            cv.put("server_created", this.serverCreatedFormatted);

            //Add this updated lead back into the table.
            database.update("lead_lead",cv,"lead_id=?", new String[]{String.valueOf(this.leadId)});
        } else {
            final ContentValues cv = new ContentValues();
            cv.put("lead_id", this.leadId);
            cv.put("creator_id", this.creatorId);
            cv.put("profile_id", this.profileId);

            cv.put("client_created", this.clientCreatedFormatted);
            cv.put("server_created", this.serverCreatedFormatted);

            //Add lead into the table.
            database.insert("lead_lead", null, cv);
        }
    }

    /**
     * Returns the lead that LeadTimeComparator puts first among the scans of one person, or null.
     * A non-empty profileId searches synced leads by profile_id; badgeRef is used against unsynced
     * leads only when profileId is empty. Example: profileId "" and badgeRef "B12" reads the
     * lead_unsynced_lead rows with badge_reference B12 through loadUnsynced.
     */
    public static Lead getLatestScanForProfileIdOrBadgeReference (Context mContext, String profileId, String badgeRef){
        DatabaseManager databaseManager = new DatabaseManager(mContext);
        SQLiteDatabase database = databaseManager.getDB();
        ArrayList<Lead> allAssociatedLeads = new ArrayList<>();

        try{
            Cursor cursor;
            if (!TextUtils.isEmpty(profileId)) {
                cursor = database.rawQuery("SELECT * FROM lead_lead WHERE profile_id = ?",new String[]{profileId});
            }else if (!TextUtils.isEmpty(badgeRef)){
                cursor = database.rawQuery("SELECT * FROM lead_unsynced_lead WHERE badge_reference = ?",new String[]{badgeRef});
            } else{
                // Returning here still runs the finally block, which closes the database.
                return null;
            }
            while (cursor.moveToNext()){
                Lead outputLead = new Lead();

                // The loader has to match the table chosen above, so the same emptiness test on
                // profileId is repeated here.
                if (!TextUtils.isEmpty(profileId)) outputLead.load(cursor); else outputLead.loadUnsynced(cursor);

                allAssociatedLeads.add(outputLead);
            }
            // No matching rows gives null, the same result as a failed query.
            if (allAssociatedLeads.size() == 0)return null;
            Collections.sort(allAssociatedLeads,new LeadTimeComparator());
            return allAssociatedLeads.get(0);

        }catch (Exception e){
            Log.i("ENTEGY",e.getMessage());
            return null;
        }finally {
            if (database != null && database.isOpen()){
                database.close();
            }
        }

    }

    //Returns all the leads from the database, with no regard for uniqueness
    public static ArrayList<Lead> loadAllLeads (Context mContext){
        // Synced rows are added first, then unsynced rows, each through its own loader. A failure
        // part way stops the reading, and the leads added so far are still returned.
        DatabaseManager databaseWrapper = new DatabaseManager(mContext);
        SQLiteDatabase database = databaseWrapper.getDB();
        ArrayList<Lead> outputLeads = new ArrayList<>();

        try{
            Cursor cursor = database.rawQuery("SELECT * FROM lead_lead",new String[]{});

            while (cursor.moveToNext()){
                Lead outputLead = new Lead();

                outputLead.load(cursor);

                outputLeads.add(outputLead);
            }

            cursor = database.rawQuery("SELECT * FROM lead_unsynced_lead",new String[]{});
            while (cursor.moveToNext()){
                Lead outputLead = new Lead();
                outputLead.loadUnsynced(cursor);
                outputLeads.add(outputLead);
            }

        } catch (Exception e){

        } finally {
            if (database != null && database.isOpen()){
                database.close();
            }
        }
        return outputLeads;
    }

    /**
     * Keeps only the first lead per profileId after sorting by LeadTimeComparator. Unsynced leads
     * have a null profileId and are keyed by their badge reference.
     */
    public static ArrayList<Lead> loadAllUniqueLeads (Context mContext){
        // Sorting first decides which lead survives for each key: the one LeadTimeComparator
        // places earliest in the list.
        ArrayList<Lead> allLeads = loadAllLeads(mContext);
        Collections.sort(allLeads,new LeadTimeComparator());
        ArrayList<Lead> uniqueLeads = new ArrayList<>();
        ArrayList<String> coveredProfileIds = new ArrayList<>();

        for (int index = 0; index < allLeads.size(); index ++){
            // Example: after sorting, A (profile p1), B (profile p1) and C (no profile, badge b7)
            // yield A and C. Leads with neither id all share the key null, so only the first of
            // them is kept.
            String key = allLeads.get(index).profileId != null ? allLeads.get(index).profileId : allLeads.get(index).badgeReference;
            // coveredProfileIds is a list, so each check scans every key kept so far.
            if (!coveredProfileIds.contains(key)){
                Lead outputLead = allLeads.get(index);
                coveredProfileIds.add(key);
                uniqueLeads.add(outputLead);
            }
        }
        return uniqueLeads;
    }

    @Override
    public String toString() {
        return "Lead{" +
                "leadId='" + leadId + '\'' +
                ", creatorId='" + creatorId + '\'' +
                ", profileId='" + profileId + '\'' +
                ", badgeReference='" + badgeReference + '\'' +
                ", serverCreatedFormatted='" + serverCreatedFormatted + '\'' +
                ", clientCreatedFormatted='" + clientCreatedFormatted + '\'' +
                ", rating=" + rating +
                ", synced=" + synced +
                ", serverCreated=" + serverCreated +
                ", clientCreated=" + clientCreated +
                ", isLoaded=" + isLoaded +
                '}';
    }

    @Override
    public int compareTo(@NonNull Object o) {
        return 0;
    }
}

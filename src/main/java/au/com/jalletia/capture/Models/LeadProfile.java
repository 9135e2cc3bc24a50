/*
 * Models an attendee profile held in the prf_profile table, with defaults so that an unloaded
 * profile reads as "Offline Lead". Lookups try the profile id first and fall back to the badge
 * reference, filling fields through load and marking the object loaded. save then updates the
 * matching rows when the object is loaded, or inserts a new row when it is not. The formatting
 * methods build display text from the fields, and loadAllProfiles reads the whole table into a map
 * keyed by profile id.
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

public class LeadProfile {
    /**
     * isUnsynced tests for an empty profileId, so a new profile counts as unsynced until it is
     * loaded with an id.
     */
    public String profileId = "";
    public String badgeReference = "";
    public String title = "";
    /**
     * An unloaded profile therefore displays as "Offline Lead" through getDisplayName.
     */
    public String firstName = "Offline";
    public String lastName = "Lead";
    public String image = "";
    public String position = "";
    public String organisation = "";
    public int rating = 0;
    public boolean partOfTeam = false;

    /**
     * Selects update or insert in save; only load sets it true.
     */
    private boolean isLoaded = false;

    public LeadProfile(){
        partOfTeam = false;
    }

    /**
     * Reads the current cursor row by the column indexes in Constants.Database.Profile, so the
     * caller must already have moved the cursor onto a row. Null columns replace the defaults with
     * null. A part_of_team value above zero means true, which matches the "1" written by save.
     */
    public void load (Cursor cursor){
        profileId = cursor.getString(Constants.Database.Profile.profile_id);
        badgeReference = cursor.getString(Constants.Database.Profile.badge_ref);
        title = cursor.getString(Constants.Database.Profile.title);
        firstName = cursor.getString(Constants.Database.Profile.first_name);
        lastName = cursor.getString(Constants.Database.Profile.last_name);
        position = cursor.getString(Constants.Database.Profile.position);
        organisation = cursor.getString(Constants.Database.Profile.organisation);
        image = cursor.getString(Constants.Database.Profile.image);
        rating = cursor.getInt(Constants.Database.Profile.rating);
        partOfTeam = cursor.getInt(Constants.Database.Profile.part_of_team)>0;

        isLoaded = true;
    }

    /**
     * Returns whether a row was loaded. With a non-empty profileId the id is tried first, and the
     * badge reference only if that lookup fails and the reference is non-empty; with an empty
     * profileId the badge reference is tried alone. Example: ("", "B7") goes straight to the badge
     * lookup, while ("p1", "") returns the id result as it is.
     */
    public boolean loadWithProfileIdOrBadgeReference (Context mContext, String profileId, String badgeRef){
        if (!TextUtils.isEmpty(profileId)){
            boolean successful = loadWithProfileId(mContext, profileId);
            if (!successful && !TextUtils.isEmpty(badgeRef)){
                return loadWithBadgeReference(mContext,badgeRef);
            } else{
                return successful;
            }
        } else {
            return loadWithBadgeReference(mContext,badgeRef);
        }
    }

    /**
     * Returns false when no row matches or the query throws; the finally block closes the database
     * on every path, the early returns included.
     */
    private boolean loadWithProfileId (Context mContext, String profileId){

        final String QUERY = "SELECT * FROM prf_profile WHERE profile_id = ?";
        DatabaseManager databaseWrapper = new DatabaseManager(mContext);
        SQLiteDatabase database = databaseWrapper.getDB();

        try {
            Cursor cursor = database.rawQuery(QUERY, new String[]{profileId});

            if (!cursor.moveToFirst()){
                cursor.close();
                return false;
            }
            this.load(cursor);
            cursor.close();
        } catch (Exception e) {
            return false;
        } finally {
            database.close();
        }

        return true;
    }

    private boolean loadWithBadgeReference (Context mContext, String badgeReference){
        // Set before querying, so the field keeps the given reference even when nothing is found;
        // a found row then overwrites it.
        this.badgeReference = badgeReference;

        final String QUERY = "SELECT * FROM prf_profile WHERE badge_reference = ?";
        DatabaseManager databaseWrapper = new DatabaseManager(mContext);
        SQLiteDatabase database = databaseWrapper.getDB();

        boolean result = false;
        try {
            Cursor cursor = database.rawQuery(QUERY, new String[]{badgeReference});

            if (cursor.moveToFirst()){
                this.load(cursor);
                result = true;
            }
        } catch (Exception e) {

        } finally {
            database.close();
        }
        return result;
    }

    //Data processors
    public String getDisplayName (){
        // Example: with the defaults, title "" gives " Offline Lead", and dropping the leading
        // space yields "Offline Lead". Only one space is removed, and a null part prints as the
        // text null.
        String displayName = String.format(Locale.ENGLISH,"%s %s %s",title,firstName,lastName);
        if (displayName.startsWith(" "))displayName = displayName.substring(1);
        return displayName;
    }

    public String getOrganisationPosition (){
        // Joins the two with " // " only when both are present; otherwise it returns whichever one
        // is non-empty, or "". Example: organisation "Sales" and position "Manager" give "Sales //
        // Manager".
        if (TextUtils.isEmpty(organisation) && TextUtils.isEmpty(position)) return "";
        if (TextUtils.isEmpty(organisation) && !TextUtils.isEmpty(position)) return position;
        if (!TextUtils.isEmpty(organisation) && TextUtils.isEmpty(position)) return organisation;

        return String.format(Locale.ENGLISH,"%s // %s",organisation,position);
    }

    public boolean isUnsynced(){
        return TextUtils.isEmpty(profileId);
    }

    //Updaters
    public void save (Context mContext){
        // Opens its own handle and closes it in finally; failures are logged under ENTEGY rather
        // than thrown.
        DatabaseManager databaseWrapper = new DatabaseManager(mContext);
        SQLiteDatabase database = databaseWrapper.getDB();

        try {
            if (isLoaded) {
                ContentValues cv = new ContentValues();

                cv.put("profile_id", profileId);
                cv.put("badge_reference", badgeReference);
                cv.put("title", title);
                cv.put("first_name", firstName);
                cv.put("last_name", lastName);
                cv.put("position", position);
                cv.put("organisation", organisation);
                cv.put("image", image);
                cv.put("rating", Integer.valueOf(rating));
                // partOfTeam is stored as the text "1" or "0", which load reads back with getInt
                // and a test for a value above zero.
                cv.put("part_of_team", partOfTeam ? "1" : "0");

                // The WHERE clause depends on which identifiers are set. With both set, any row
                // matching either one is updated, so more than one row can change.
                if (!TextUtils.isEmpty(profileId) && !TextUtils.isEmpty(badgeReference)) {
                    database.update("prf_profile", cv, " profile_id = ? OR badge_reference = ? ", new String[]{profileId, badgeReference});
                } else if (!TextUtils.isEmpty(profileId)){
                    database.update("prf_profile", cv, "profile_id = ? ", new String[]{profileId});
                } else{
                    database.update("prf_profile", cv, "badge_reference = ? ", new String[]{badgeReference});
                }
            } else{
                final ContentValues cv = new ContentValues();

                cv.put("profile_id", profileId);
                cv.put(" badge_reference", badgeReference);
                cv.put("title", title);
                cv.put("first_name", firstName);
                cv.put("last_name", lastName);
                cv.put("position", position);
                cv.put("organisation", organisation);
                cv.put("image", image);
                cv.put("rating", Integer.valueOf(rating));
                cv.put("part_of_team", partOfTeam ? "1" : "0");

                //Add profile into the table.
                database.insert(" prf_profile ", null, cv);
            }
        } catch (Exception e) {
            Log.i("ENTEGY", e.getMessage());
        } finally {
            if (database != null && database.isOpen()){
                database.close();
            }
        }
    }
    //Static methods
    public static HashMap<String, LeadProfile> loadAllProfiles (Context mContext){
        // Keyed by profileId. When several rows share an id, including several with a null or
        // empty id, only the first row read is kept. No exception is caught here, so a failed
        // query reaches the caller.
        HashMap<String, LeadProfile> outputProfileMapByProfileId = new HashMap<>();
        DatabaseManager databaseWrapper = new DatabaseManager(mContext);
        SQLiteDatabase database = databaseWrapper.getDB();

        Cursor cursor = database.rawQuery("SELECT * FROM prf_profile",new String[]{});

        while(cursor.moveToNext()){
            LeadProfile newProfile = new LeadProfile();
            newProfile.load(cursor);
            if (!outputProfileMapByProfileId.containsKey(newProfile.profileId)) {
                outputProfileMapByProfileId.put(newProfile.profileId, newProfile);
            }
        }
        cursor.close();
        database.close();
        return outputProfileMapByProfileId;
    }

    @Override
    public String toString() {
        return "LeadProfile{" +
                "profileId='" + profileId + '\'' +
                ", badgeReference='" + badgeReference + '\'' +
                ", title='" + title + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", image='" + image + '\'' +
                ", position='" + position + '\'' +
                ", organisation='" + organisation + '\'' +
                ", rating=" + rating +
                ", partOfTeam=" + partOfTeam +
                ", isLoaded=" + isLoaded +
                '}';
    }
}

/*
 * Exposes native operations to JavaScript running in a WebView: each @JavascriptInterface method
 * receives one JSON string and reads or writes SharedPreferences or the SQLite database, or starts
 * navigation or an intent. Many methods then reply by building a result and handing it to
 * executeJavascript, which calls a window-level function named by the request's "callback" member.
 * Replies are posted through uiHandler because bridge methods are invoked off the main thread
 * while the WebView must be driven from it. Database methods each create their own DatabaseManager
 * and connection rather than sharing one. Lead data moves through getunsyncedleads,
 * syncedleadsresponse (which writes server results and may clear lead_unsynced_lead) and getleads;
 * qualifying answers are stored by addqualifyinganswers, gathered by
 * getunsyncedqualifyingquestions and flagged by syncsuccessqualifyingquestions.
 */
package au.com.jalletia.capture;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import au.com.jalletia.capture.Controllers.AcceptTeamInviteController;
import au.com.jalletia.capture.Controllers.WebsiteController;
import au.com.jalletia.capture.Exceptions.NoProfileException;
import au.com.jalletia.capture.Models.Lead;
import au.com.jalletia.capture.Models.LeadProfile;
import au.com.jalletia.capture.Models.Pagination;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is our bridge object class for javascript and native communication. Module javascripts can
 * call any function within the javascript instance, which needs to create a valid callback, then
 * any function in this class which has a @JavascriptInterface annotation.
 *
 * After calling any of the above functions, your callback will pass in any result data.
 */
public class JsObject {
    /**
     * Target of every reply; executeJavascript loads script URLs into it.
     */
    WebView webview;
    /**
     * Source of SharedPreferences, database context, navigation and intents for every bridge
     * method.
     */
    Activity activity;
    /**
     * Bound to the main looper so posted runnables run on the UI thread, where WebView.loadUrl has
     * to be called.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Both references are held for the life of the bridge; nothing here replaces them later.
     */
    public JsObject(Activity activity, WebView webview) {
        this.activity = activity;
        this.webview = webview;
    }

    /**
     * Builds a "javascript:window.<name>(<json>);" URL, e.g. name "cb1" with {"a":1} gives
     * javascript:window.cb1({"a":1});, and posts loadUrl so callers on any thread can reply.
     */
    public void executeJavascript(final String functionName, final JSONObject jsonObject) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The name is concatenated as given, so it must already be a plain identifier on
                // window.
                webview.loadUrl("javascript:window." + functionName + "(" + jsonObject.toString() + ");");
            }
        });
    }

    /**
     * Array variant of the reply, used by getunsyncedleads and getunsyncedqualifyingquestions
     * whose results are lists.
     */
    private void executeJavascript(final String functionName, final JSONArray jsonArray) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                webview.loadUrl("javascript:window." + functionName + "(" + jsonArray.toString() + ");");
            }
        });
    }

    /**
     * Attempts to get a callback name from a json object
     * @param jsonObject Should have a string member called "callback"
     * @return The callback name
     */
    private String getCallbackName(JSONObject jsonObject) {
        // Callers leave their parsed object null when the request fails to parse, so null maps to
        // an empty name instead of throwing.
        if (jsonObject == null) {
            return "";
        }

        // getString throws when "callback" is missing; any failure is turned into an empty name.
        try {
            return jsonObject.getString("callback");
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Looks up several string preferences at once and replies with a key-to-value object.
     */
    @JavascriptInterface
    public void get(String data) {

        // The preferences file is named after the package and is the same one set writes, so
        // values round-trip between the two.
        SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        JSONObject response = new JSONObject();
        JSONObject jo = null;
        try {
            jo = new JSONObject(data);

            // getKeys and getDefaultValues are parallel arrays: the default at index i belongs to
            // key i.
            JSONArray keysToGetArray = jo.getJSONArray("getKeys");
            JSONArray defaultValuesArray = jo.getJSONArray("getDefaultValues");

            // Example: keys ["a","b"], defaults ["x","y"] and only a="1" stored gives
            // {"a":"1","b":"y"}. A defaults array shorter than the keys throws midway, keeping the
            // entries already added.
            for (int i = 0; i < keysToGetArray.length(); i++) {
                response.put(keysToGetArray.getString(i),
                        sp.getString(keysToGetArray.getString(i), defaultValuesArray.getString(i)));
            }
        } catch (JSONException e) {
            Log.i("ENTEGY", e.getMessage());
        }

        // Replies even after a parse failure; then jo is null and the callback name is empty.
        executeJavascript(getCallbackName(jo), response);
    }

    /**
     * Stores string values under the given keys and replies with {"response":200} when every pair
     * was written.
     */
    @JavascriptInterface
    public void set(String data) {
        SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        JSONObject response = new JSONObject();
        JSONObject jo = null;
        try {
            jo = new JSONObject(data);

            JSONArray setKeysArray = jo.getJSONArray("setKeys");
            JSONArray setValuesArray = jo.getJSONArray("setValues");

            for (int i = 0; i < setKeysArray.length(); i ++) {
                // Each pair is applied through its own editor, so a failure at index i leaves
                // pairs 0..i-1 stored and the reply without "response".
                sp.edit().putString(setKeysArray.getString(i), setValuesArray.getString(i)).apply();
            }

            // Reached only when both arrays parsed and every pair was written.
            response.put("response", 200);
        } catch (JSONException e) {
            Log.i("ENTEGY", e.getMessage());
        }

        executeJavascript(getCallbackName(jo), response);
    }

    @JavascriptInterface
    public void downloadimage(final String data) {
        JSONObject jo = null;
        try {
            // A parse failure is ignored here and jo stays null; the null object is then handed to
            // downloadFile and getCallbackName.
            jo = new JSONObject(data);
        } catch (JSONException e) {

        }

        // A final copy is needed so the anonymous runnables can capture the parsed request.
        final JSONObject finalJsonObject = jo;
        // The download runs on AsyncTask's shared background executor so the bridge call returns
        // at once.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // The request object itself is passed to downloadFile, which decides what to fetch
                // and builds the result sent back.
                final JSONObject resultObject = ImageManager.getInstance().downloadFile(finalJsonObject);

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        executeJavascript(getCallbackName(finalJsonObject), resultObject);
                    }
                });
            }
        });
    }

    /**
     * Opens an exhibitor registration page inside the app instead of replying directly; the
     * callback name is handed to the controller.
     */
    @JavascriptInterface
    public void exhibitorregistration(final String data) {
        try {
            JSONObject jo = new JSONObject(data);
            String url = jo.getString("url");
            String welcomeCode = jo.getString("exhibitorCode");
            String deviceId = jo.getString("deviceId");
            // Unlike most methods, a missing "callback" throws here and aborts the whole call into
            // the catch below.
            final String callback = jo.getString("callback");

            // Yields "<url>?projectId=<P>&buildId=<B>&deviceId=<D>&exhibitorCode=<C>", with P read
            // from shared preferences and B from BuildSettings; the values are inserted as given.
            final String finalUrl = String.format(Locale.ENGLISH, "%s?projectId=%s&buildId=%s&deviceId=%s&exhibitorCode=%s",
                    url, EntegyTools.getSharedPref(activity, "projectId"), BuildSettings.BUILD_ID, deviceId, welcomeCode);

            // Navigation is posted to the UI thread because the bridge method runs on a background
            // thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((MainActivity) activity).navigateToController(new WebsiteController(finalUrl, callback, "Exhibitor Register"));
                }
            });

        } catch (Exception ex) {
            // Any failure, including a missing field, only logs; nothing is sent back to the page.
            Log.i("ENTEGY", ex.getMessage());
        }
    }

    /**
     * Called after login. Sets the stored profile object and then runs the accept team invite
     * controller to show if it needs to.
     * @param data JSON holding the profile object
     */
    @JavascriptInterface
    public void loggedIn(String data) {
        // Any missing field (profileObject, profileModuleLinks, templateId, moduleId) aborts
        // before anything is stored.
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONObject profileObject = jsonObject.getJSONObject("profileObject");
            JSONArray profileModuleLinks = profileObject.getJSONArray("profileModuleLinks");
            // Stays "0" when no link has templateId "86", and that value is stored as is.
            String moduleId = "0";

            // The break makes the first matching link win when several share the template id.
            for (int i = 0; i < profileModuleLinks.length(); i++) {
                if (profileModuleLinks.getJSONObject(i).getString("templateId").equals("86")) {
                    moduleId = profileModuleLinks.getJSONObject(i).getString("moduleId");
                    break;
                }
            }

            // The whole profile is stored as its JSON text so it can be reparsed later.
            EntegyTools.setSharedPref(activity, "profileObject", profileObject.toString());
            // Formatting with Locale.ENGLISH just yields moduleId unchanged as a string.
            EntegyTools.setSharedPref(activity, "exhibitorModuleId", String.format(Locale.ENGLISH, "%s", moduleId));

            // The team-invite controller is pushed on the UI thread after both preferences are
            // written.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    // Navigation happens only when the host activity is a MainActivity; otherwise
                    // login is recorded with no screen change.
                    if (activity instanceof  MainActivity) {
                        ((MainActivity) activity).navigateToController(new AcceptTeamInviteController());
                    }
                }
            });
        } catch (Exception ex) {
            // Parse failures are logged only and no reply goes to the page.
            Log.i("ENTEGY", ex.getMessage());
        }
    }

    /**
     * Replies with {"profile":{title, firstName, lastName, image}} for one stored profile, or {}
     * when none matches.
     */
    @JavascriptInterface
    public void profiledetails(String data) {
        JSONObject response = new JSONObject();
        String callbackName = "";
        // A fresh DatabaseManager and connection per call; the finally below closes it.
        DatabaseManager dbm = new DatabaseManager(activity);
        SQLiteDatabase db = dbm.getDB();

        try {
            JSONObject jo = new JSONObject(data);
            callbackName = getCallbackName(jo);
            String profileId = jo.getString("profileId");

            // profileId is bound as a parameter, not spliced into the SQL.
            Cursor cursor = db.rawQuery("SELECT * FROM prf_profile WHERE profile_id = ?", new String[]{profileId});

            // Only the first matching row is used.
            if (cursor.moveToFirst()) {
                JSONObject profile = new JSONObject();
                // Columns are read by index constants, so these depend on the prf_profile column
                // order matching Constants.Database.Profile.
                profile.put("title", cursor.getString(Constants.Database.Profile.title));
                profile.put("firstName", cursor.getString(Constants.Database.Profile.first_name));
                profile.put("lastName", cursor.getString(Constants.Database.Profile.last_name));
                profile.put("image", cursor.getString(Constants.Database.Profile.image));

                response.put("profile", profile);
            }

        } catch (JSONException e) {
            Log.i("ENTEGY", e.getMessage());
        } finally {
            // Runs whether or not parsing succeeded, so the connection is released before the
            // reply.
            if (db != null && db.isOpen()) {
                db.close();
            }
        }

        // callbackName stays empty if parsing failed, in which case the reply is {}.
        executeJavascript(callbackName, response);
    }

    /**
     * Returns a list of the badge references and time they were scanned for leads which are
     * stored in the unsynced lead table.
     *
     * @param data JSON holding the callback name
     */
    @JavascriptInterface
    public void getunsyncedleads(String data) {
        // Lists every row of lead_unsynced_lead as {badgeReference, leadTime} objects in a JSON
        // array.
        DatabaseManager dbm = new DatabaseManager(activity);
        SQLiteDatabase db = dbm.getDB();

        JSONArray response = new JSONArray();
        String callbackName = "";
        try {
            JSONObject jo = new JSONObject(data);
            // "callback" is read directly here, so a missing one throws and the reply goes out
            // with an empty name and empty array.
            callbackName = jo.getString("callback");

            Cursor cursor = db.rawQuery("SELECT * FROM lead_unsynced_lead", new String[] {});

            // One array element per unsynced row, in the order SQLite returns them.
            while (cursor.moveToNext()) {
                JSONObject lead = new JSONObject();
                lead.put("badgeReference", cursor.getString(Constants.Database.UnsyncedLead.badge_ref));
                lead.put("leadTime", cursor.getString(Constants.Database.UnsyncedLead.client_created));
                response.put(lead);
            }

        } catch (JSONException e) {

        } finally {
            // Closed in finally so an error while building the array still releases the
            // connection.
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        
        // A failure inside the loop leaves the rows added before it in the reply.
        executeJavascript(callbackName, response);
    }

    /**
     * Replies with totalScans, qualityLeads and averageScansAnHour computed over every row of
     * lead_lead.
     */
    @JavascriptInterface
    public void leadStats(String data) {
        JSONObject response = new JSONObject();
        DatabaseManager dbm = new DatabaseManager(activity);
        SQLiteDatabase db = dbm.getDB();

        // The table is queried before the request is parsed, so stats are computed even when data
        // is malformed.
        Cursor cursor = db.rawQuery("SELECT * FROM lead_lead", new String[] {});
        // Sentinels so the first parsed date becomes both min and max.
        long minDate = Long.MAX_VALUE;
        long maxDate = Long.MIN_VALUE;

        int count = 0;

        while (cursor.moveToNext()) {
            // Counted before parsing, so rows with an unparsable server_created still count toward
            // totalScans.
            count++;
            String leadCreated = cursor.getString(Constants.Database.Lead.server_created);
            // server_created text must match Constants.timeFormat; rows that don't are skipped for
            // the range only.
            SimpleDateFormat sdf = new SimpleDateFormat(Constants.timeFormat);
            try {
                long createdDate = sdf.parse(leadCreated).getTime();

                if (createdDate < minDate) {
                    minDate = createdDate;
                }

                if (createdDate > maxDate) {
                    maxDate = createdDate;
                }
            } catch (Exception ex) {

            }
        }

        // With no parsable dates, Long.MIN_VALUE - Long.MAX_VALUE wraps to 1 ms, so elapsedMinutes
        // is 0 and the average stays 0.
        long elapsedTime = maxDate - minDate;
        long elapsedMinutes = elapsedTime / 1000 / 60;

        int averagePerHour = 0;

        if (elapsedMinutes > 0) {
            // Scans per hour from the span between the earliest and latest lead, using integer
            // division: 30 leads over 90 minutes gives 30*60/90 = 20.
            averagePerHour = (int) (count * 60 / elapsedMinutes);
        }

        JSONObject jo = null;

        try {
            // Parsed only to find the callback; if parsing fails, none of the stats below are
            // added and the reply is {}.
            jo = new JSONObject(data);

            response.put("totalScans", count);
            response.put("qualityLeads", 0);
            response.put("averageScansAnHour", averagePerHour);

        } catch (Exception ex) {

        }

        // Closed after the stats are built; the query above is not inside a try, so a failure
        // there leaves this line unreached.
        db.close();

        executeJavascript(getCallbackName(jo), response);
    }

    /**
     * Inserts each profile from the "profiles" array into prf_profile with part_of_team set to
     * "false", then replies with {}.
     */
    @JavascriptInterface
    public void syncleads(String data) {
        JSONObject result = new JSONObject();
        DatabaseManager dbm = new DatabaseManager(activity);
        SQLiteDatabase db = dbm.getDB();

        JSONObject jo = null;
        try {
            jo = new JSONObject(data);

            JSONArray profilesArray = jo.getJSONArray("profiles");
            JSONArray leadsArray = jo.getJSONArray("leads");

            for (int i = 0; i < profilesArray.length(); i++) {
                JSONObject profileObject = profilesArray.getJSONObject(i);

                // LastName goes through String.valueOf, so a JSON null is stored as the text
                // "null" while the other fields must be strings.
                db.execSQL("INSERT INTO prf_profile (profile_id, badge_reference, first_name, last_name, part_of_team) VALUES (?, ?, ?, ?, ?)",
                        new Object[]{profileObject.getString("ProfileId"), profileObject.getString("BadgeReference"), profileObject.getString("FirstName"), String.valueOf(profileObject.get("LastName")), String.valueOf(false)});
            }

            for (int i = 0; i < leadsArray.length(); i++) {

            }

        } catch (Exception ex) {
            Log.i("ENTEGY", ex.getMessage());
        } finally {
            // Closed in finally so a failed insert part way still releases the connection; earlier
            // inserts stay written.
            if (db != null && db.isOpen()) {
                db.close();
            }
        }

        executeJavascript(getCallbackName(jo), result);
    }

    /**
     * Returns one page of leads plus the distinct profiles behind them and the pagination actually
     * applied.
     */
    @JavascriptInterface
    public void getleads(String data) {
        JSONObject result = new JSONObject();
        DatabaseManager dbm = new DatabaseManager(activity);
        SQLiteDatabase db = dbm.getDB();

        JSONObject jo = null;
        try {
            jo = new JSONObject(data);

            JSONArray leadsArray = new JSONArray();
            JSONArray profilesArray = new JSONArray();

            // With no "pagination" member the defaults of a new Pagination are used.
            Pagination pagination = new Pagination();
            if (jo.has("pagination")) {
                JSONObject paginationObject = jo.getJSONObject("pagination");
                pagination.load(paginationObject);
            }

            Cursor cursor = db.rawQuery("SELECT * FROM lead_lead", new String[]{});
            // Leads come from Lead.loadAllLeads and are ordered by LeadTimeComparator before
            // paging, so start and limit index into that order.
            ArrayList<Lead> leads = Lead.loadAllLeads(activity);
            Collections.sort(leads, new LeadTimeComparator());

            ArrayList<String> addedProfiles = new ArrayList<>();

            // Clamp the page to the leads that are left
            if ((pagination.start + pagination.limit) > leads.size()) {
                // Example: 25 leads, start 20, limit 10 gives limit 5 (rows 20-24); start 30 gives
                // max(0, -5) = 0 and no rows.
                pagination.limit = Math.max(0, leads.size() - pagination.start);
            }

            // Bounds are safe after the clamp as long as start is not negative.
            for (int i = pagination.start; i < pagination.start + pagination.limit; i++) {
                JSONObject leadObject = new JSONObject();
                leadObject.put("leadProfileId", leads.get(i).profileId);
                leadObject.put("clientCreated", leads.get(i).serverCreatedFormatted);
                leadObject.put("synced", leads.get(i).synced);
                leadsArray.put(leadObject);

                try {
                    // A lead without a stored profile throws NoProfileException; the lead stays in
                    // the reply and only its profile is left out.
                    LeadProfile profile = leads.get(i).loadAssociatedProfile(activity);

                    // addedProfiles keeps each profile to one entry per page even when several
                    // leads share it.
                    if (!addedProfiles.contains(profile.profileId)) {
                        addedProfiles.add(profile.profileId);
                        JSONObject profileObject = new JSONObject();
                        profileObject.put("profileId", profile.profileId);
                        profileObject.put("title", profile.title);
                        profileObject.put("firstName", profile.firstName);
                        profileObject.put("lastName", profile.lastName);
                        profileObject.put("image", profile.image);
                        profileObject.put("badgeReference", profile.badgeReference);
                        profileObject.put("rating", profile.rating);
                        profilesArray.put(profileObject);
                    }
                } catch (NoProfileException e) {
                }
            }

            // Reports the clamped limit, so the page can tell how many rows were really returned.
            Pagination resultPagination = new Pagination();
            resultPagination.start = pagination.start;
            resultPagination.limit = pagination.limit;
            // count is the total number of leads, not the page size, so the caller can work out
            // further pages.
            resultPagination.count = leads.size();

            result.put("leads", leadsArray);
            result.put("profiles", profilesArray);
            // Reply shape: {"leads":[...], "profiles":[...], "pagination":{start, limit, count}}.
            result.put("pagination", new JSONObject().put("start", resultPagination.start)
                    .put("limit", resultPagination.limit).put("count", resultPagination.count));

        } catch (Exception ex) {
            Log.i("ENTEGY", ex.getMessage());
        } finally {
            // Closed in finally; on any failure the reply is whatever had been put into result so
            // far.
            if (db != null && db.isOpen()) {
                db.close();
            }
        }

        executeJavascript(getCallbackName(jo), result);
    }

    /**
     * Applies a server sync response: writes profiles and leads, optionally clears unsynced leads,
     * and always replies with {}.
     */
    @JavascriptInterface
    public void syncedleadsresponse(String data) {
        String callbackName = "";

        try {
            JSONObject jo = new JSONObject(data);
            callbackName = getCallbackName(jo);
            JSONObject responseObject = jo.getJSONObject("response");

            // Nothing is written unless the server reported status 200.
            if (responseObject.getInt("response") == 200) {

                DatabaseManager dbm = new DatabaseManager(activity);
                SQLiteDatabase db = dbm.getDB();

                JSONArray profilesArray = responseObject.getJSONArray("profiles");
                JSONArray leadsArray = responseObject.getJSONArray("leads");

                for (int i = 0; i < profilesArray.length(); i++) {
                    JSONObject profileObject = profilesArray.getJSONObject(i);

                    // REPLACE overwrites an existing row that collides on a unique key, so
                    // repeated syncs refresh profiles instead of failing; rating is read as an int
                    // and stored as its text.
                    db.execSQL("REPLACE INTO prf_profile (profile_id, badge_reference, title, first_name, last_name, image, rating) VALUES (?, ?, ?, ?, ?, ?, ?)",
                            new Object[]{profileObject.getString("profileId"), profileObject.getString("badgeReference"), profileObject.getString("title"), profileObject.getString("firstName"), profileObject.getString("lastName"), profileObject.getString("image"), String.valueOf(profileObject.getInt("rating"))});
                }

                for (int i = 0; i < leadsArray.length(); i++) {
                    JSONObject leadObject = leadsArray.getJSONObject(i);

                    // Same replace semantics for leads; deviceId from the server fills creator_id.
                    db.execSQL("REPLACE INTO lead_lead(lead_id, creator_id, profile_id, client_created, server_created)" +
                                    "VALUES (?, ?, ?, ?, ?)",
                                new Object[]{leadObject.getString("leadId"), leadObject.getString("deviceId"), leadObject.getString("leadProfileId"),
                                leadObject.getString("clientCreated"), leadObject.getString("serverCreated")});
                }

                // The unsynced table is cleared unless teamScans is present and true, so team-scan
                // syncs keep local unsynced leads.
                if (!jo.has("teamScans") || !jo.getBoolean("teamScans")) {
                    // Reset the unsynced lead table.
                    db.execSQL("DELETE FROM lead_unsynced_lead");
                }

                // Closed only on the 200 path, since only that path opens a connection.
                db.close();
            }
        } catch (Exception ex) {
            Log.i("ENTEGY", ex.getMessage());
        }

        // Replies with an empty object whatever happened above.
        executeJavascript(callbackName, new JSONObject());
    }

    /**
     * Stores one note under a badge reference in lead_unsynced_note and replies with {}.
     */
    @JavascriptInterface
    public void savenote(String data) {
        DatabaseManager dbm = new DatabaseManager(activity);
        SQLiteDatabase db = dbm.getDB();

        JSONObject jo = null;
        try {
            jo = new JSONObject(data);

            String badgeRef = jo.getString("badgeReference");
            String note = jo.getString("note");
            String created = jo.getString("created");

            // All three values are bound parameters; a missing field throws before the insert.
            db.execSQL("INSERT INTO lead_unsynced_note(badge_reference, note, created) VALUES(?, ?, ?)",
                    new Object[]{badgeRef, note, created});

        } catch (Exception ex) {
            Log.i("ENTEGY", ex.getMessage());
        } finally {
            // Closed in finally, whether the insert ran or not.
            db.close();
        }

        executeJavascript(getCallbackName(jo), new JSONObject());
    }

    /**
     * Stores each qualifying submission and its answers, updates the lead's rating in prf_profile,
     * and replies with {}.
     */
    @JavascriptInterface
    public void addqualifyinganswers(String data) {
        JSONObject result = new JSONObject();
        DatabaseManager dbm = new DatabaseManager(activity);
        SQLiteDatabase db = dbm.getDB();

        JSONObject jo = null;
        String callbackName = "";

        try {
            jo = new JSONObject(data);
            // "callback" is required here; without it nothing is stored.
            callbackName = jo.getString("callback");

            JSONArray submissionsArray = jo.getJSONArray("submissions");

            for (int i = 0; i < submissionsArray.length(); i ++) {
                JSONObject submissionObject = submissionsArray.getJSONObject(i);

                String leadBadgeReference = "";
                String leadProfileId = submissionObject.getString("leadProfileId");

                // Submissions may be identified by profile id, badge reference, or both; the
                // reference defaults to "".
                if (submissionObject.has("badgeReference")) {
                    leadBadgeReference = submissionObject.getString("badgeReference");
                }

                String editedTime = submissionObject.getString("editedTime");
                String exhibitorProfileId = submissionObject.getString("exhibitorProfileId");

                // A submission counts as synced unless it explicitly carries "synced": false,
                // which stores 0.
                boolean synced = true;

                if (submissionObject.has("synced") && !submissionObject.getBoolean("synced")) {
                    synced = false;
                }

                int rating = submissionObject.getInt("rating");

                JSONArray answersArray = submissionObject.getJSONArray("answers");

                // The synced flag is always 1 or 0, so it is formatted into the SQL text while the
                // other values are bound.
                db.execSQL(String.format(Locale.ENGLISH, "REPLACE INTO lead_submission (profile_id, badge_reference, exhibitor_profile_id, edited_time, synced) VALUES(?, ?, ?, ?, %s)",
                        synced ? 1 : 0), new Object[]{leadProfileId, leadBadgeReference, exhibitorProfileId, editedTime});

                for (int x = 0; x < answersArray.length(); x++) {
                    JSONObject answerObject = answersArray.getJSONObject(x);

                    // Each answer row is keyed by the lead's profile id and badge reference plus
                    // the question id, and REPLACE overwrites a colliding row.
                    db.execSQL("REPLACE INTO lead_answer (profile_id, badge_reference, question_module, answer) VALUES (?, ?, ?, ?)",
                            new Object[]{leadProfileId, leadBadgeReference, answerObject.getString("questionId"), answerObject.getString("answer")});
                }

                // The rating update targets the profile by id when one is given, otherwise by
                // badge reference; rating is an int, so formatting it into the SQL keeps it
                // numeric.
                if (!TextUtils.isEmpty(leadProfileId)) {
                    db.execSQL(String.format(Locale.ENGLISH, "UPDATE prf_profile SET rating = %s WHERE profile_id = ?",
                            rating), new Object[]{leadProfileId});
                } else {
                    db.execSQL(String.format(Locale.ENGLISH, "UPDATE prf_profile SET rating = %s WHERE badge_reference = ?",
                            rating), new Object[]{leadBadgeReference});
                }
            }

        } catch (Exception ex) {
            Log.i("ENTEGY", ex.getMessage());
        } finally {
            // A failure part way leaves earlier submissions written, since no transaction wraps
            // the loop.
            if (db != null && db.isOpen()) {
                db.close();
            }
        }

        executeJavascript(callbackName, result);
    }

    /**
     * Sets synced=1 on every lead_submission row whose profile_id is in "profileIds", then replies
     * with {}.
     */
    @JavascriptInterface
    public void syncsuccessqualifyingquestions(String data) {
        JSONObject result = new JSONObject();
        String callbackName = "";

        try {
            JSONObject jo = new JSONObject(data);
            callbackName = getCallbackName(jo);
            JSONArray profileIdsArray = jo.getJSONArray("profileIds");

            // An empty list skips the database entirely, so no invalid "IN ()" clause is built.
            if (profileIdsArray.length() > 0) {
                 ArrayList<String> profileIdsInString = new ArrayList<>();

                for(int i = 0; i < profileIdsArray.length(); i ++) {
                    profileIdsInString.add(profileIdsArray.getString(i));
                }

                // One bind placeholder per profile id
                String[] placeholders = new String[profileIdsInString.size()];
                // Example: three ids give "?,?,?", so the statement becomes IN (?,?,?) with the
                // ids bound in order.
                Arrays.fill(placeholders, "?");

                DatabaseManager dbm = new DatabaseManager(activity);
                SQLiteDatabase db = dbm.getDB();
                // The ids are bound, not spliced, and the placeholder count always equals the
                // argument count.
                db.execSQL("UPDATE lead_submission SET synced=1 WHERE profile_id IN (" + TextUtils.join(",", placeholders) + ")",
                        profileIdsInString.toArray());
                db.close();
            }

        } catch (Exception ex) {
            Log.i("ENTEGY", ex.getMessage());
        }

        executeJavascript(callbackName, result);
    }

    /**
     * Builds an array of every submission with synced = 0, each with its answers and the lead's
     * current rating.
     */
    @JavascriptInterface
    public void getunsyncedqualifyingquestions(String data) {
        String callbackName = "";
        JSONArray result = new JSONArray();
        DatabaseManager dbm = new DatabaseManager(activity);
        SQLiteDatabase db = dbm.getDB();

        try {
            JSONObject jo = new JSONObject(data);
            callbackName = getCallbackName(jo);

            // Each row here becomes one element of the reply array.
            Cursor cursor = db.rawQuery("SELECT * FROM lead_submission WHERE synced = 0", new String[]{});

            while (cursor.moveToNext()) {

                JSONObject response = new JSONObject();

                String profileId = cursor.getString(Constants.Database.LeadSubmission.profile_id);
                String badgeReference = cursor.getString(Constants.Database.LeadSubmission.badge_reference);

                response.put("leadProfileId", profileId);
                response.put("leadBadgeReference", badgeReference);
                response.put("submittedTime", cursor.getString(Constants.Database.LeadSubmission.edited_time));

                JSONArray answers = new JSONArray();

                String answersQuery = "";
                String profileQuery = "";
                String queryArg;

                // Answers and profile are looked up by profile id when the submission has one,
                // otherwise by badge reference.
                if (!TextUtils.isEmpty(profileId)) {
                    answersQuery = "SELECT * FROM lead_answer WHERE profile_id = ?";
                    profileQuery = "SELECT * FROM prf_profile WHERE profile_id = ?";
                    queryArg = profileId;
                } else {
                    answersQuery = "SELECT * FROM lead_answer WHERE badge_reference = ?";
                    profileQuery = "SELECT * FROM prf_profile WHERE badge_reference = ?";
                    // String.valueOf turns a null badge reference into the text "null" for the
                    // lookup.
                    queryArg = String.valueOf(badgeReference);
                }

                Cursor answerCursor = db.rawQuery(answersQuery, new String[]{queryArg});

                // Grab the answers
                while (answerCursor.moveToNext()) {
                    JSONObject answer = new JSONObject();
                    answer.put("questionId", answerCursor.getString(Constants.Database.LeadAnswer.question_module));
                    answer.put("answer", answerCursor.getString(Constants.Database.LeadAnswer.answer));
                    answers.put(answer);
                }


                // Grab the rating.
                Cursor profileCursor = db.rawQuery(profileQuery, new String[]{queryArg});
                // Without a matching profile the reply carries the rating of a fresh LeadProfile.
                LeadProfile profile = new LeadProfile();
                if (profileCursor.moveToFirst()) {
                    // load reads its fields from the current cursor row, so moveToFirst must
                    // succeed first.
                    profile.load(profileCursor);
                }

                response.put("rating", profile.rating);

                response.put("answers", answers);
                result.put(response);
            }

        } catch (Exception ex) {
            Log.i("ENTEGY", ex.getMessage());
        }
        // Closed after the try, so a failure mid-loop still releases the connection and replies
        // with the rows built so far.
        db.close();

        executeJavascript(callbackName, result);
    }

    /**
     * Returns the stored submission for one lead, with its answers and rating, looked up by
     * profile id or badge reference.
     */
    @JavascriptInterface
    public void getqualifyinganswers(String data) {

        String callbackName = "";

        JSONObject response = new JSONObject();

        try {
            JSONObject jo = new JSONObject(data);
            // "callback" is required; without it the reply goes out with an empty name and empty
            // object.
            callbackName = jo.getString("callback");

            String profileId = "";
            String badgeReference = "";

            if (jo.has("profileId")) {
                profileId = jo.getString("profileId");
            }

            if (jo.has("badgeReference")) {
                badgeReference = jo.getString("badgeReference");
            }

            String query = "";
            String answersQuery = "";
            String profileQuery = "";
            String[] queryArgs = new String[]{};
            // A non-empty profileId takes precedence; badgeReference is used only when profileId
            // is empty or absent.
            if (!TextUtils.isEmpty(profileId)) {
                query = "SELECT * FROM lead_submission WHERE profile_id = ?";
                answersQuery = "SELECT * FROM lead_answer WHERE profile_id = ?";
                profileQuery = "SELECT * FROM prf_profile WHERE profile_id = ?";
                queryArgs = new String[]{profileId};
            } else if (!TextUtils.isEmpty(badgeReference)) {
                query = "SELECT * FROM lead_submission WHERE badge_reference = ?";
                answersQuery = "SELECT * FROM lead_answer WHERE badge_reference = ?";
                profileQuery = "SELECT * FROM prf_profile WHERE badge_reference = ?";
                queryArgs = new String[]{badgeReference};
            }

            DatabaseManager dbm = new DatabaseManager(activity);
            SQLiteDatabase db = dbm.getDB();

            Cursor cursor = db.rawQuery(query, queryArgs);

            // Only the first matching submission is reported; with no submission the reply stays
            // {}.
            if (cursor.moveToFirst()) {
                response.put("exhibitorProfileId", cursor.getString(Constants.Database.LeadSubmission.exhibitor_profile_id));
                response.put("editedTime", cursor.getString(Constants.Database.LeadSubmission.edited_time));
                JSONArray answers = new JSONArray();

                // Same argument as the submission query, so answers match whichever key was
                // chosen.
                Cursor answerCursor = db.rawQuery(answersQuery, queryArgs);

                // Grab the answers
                while (answerCursor.moveToNext()) {
                    JSONObject answer = new JSONObject();
                    answer.put("questionId", answerCursor.getString(Constants.Database.LeadAnswer.question_module));
                    answer.put("answer", answerCursor.getString(Constants.Database.LeadAnswer.answer));
                    answers.put(answer);
                }


                // Grab the rating.
                Cursor profileCursor = db.rawQuery(profileQuery, queryArgs);
                if (profileCursor.moveToFirst()) {
                    // Rating is read as text here, unlike getunsyncedqualifyingquestions which
                    // reads it through LeadProfile; no matching profile means no "rating" key.
                    response.put("rating", profileCursor.getString(Constants.Database.Profile.rating));
                }

                response.put("answers", answers);

            }

        } catch (JSONException e) {
            Log.i("ENTEGY", e.getMessage());
        }



        // Replies whether or not a submission was found.
        executeJavascript(callbackName, response);
    }

    /**
     * Deletes all rows from prf_profile, lead_unsynced_lead and lead_lead; no reply is sent.
     */
    @JavascriptInterface
    public void emptydb(String data) {
        DatabaseManager dbm = new DatabaseManager(activity);
        SQLiteDatabase db = dbm.getDB();

        try {
            // Each delete runs separately, so a failure stops the later ones while earlier deletes
            // stay applied.
            db.execSQL("DELETE FROM prf_profile");
            db.execSQL("DELETE FROM lead_unsynced_lead");
            db.execSQL("DELETE FROM lead_lead");
        } catch (Exception ex) {
            Log.i("ENTEGY", ex.getMessage());
        } finally {
            // Closed in finally whether the deletes succeeded or not.
            db.close();
        }
    }

    /**
     * Opens the scanner for ordinary lead capture; no result is routed back to the page.
     */
    @JavascriptInterface
    public void startCamera(String data) {
        Intent intent = new Intent(activity, ScanningActivity.class);
        // false tells ScanningActivity this is not a team-member add.
        intent.putExtra("addToTeam", false);
        // Added as given alongside the normal start from the host activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (Exception ex) {
            Log.i("ENTEGY", ex.getMessage());
        }
    }

    /**
     * Hands control back to MainActivity after login; the payload is not read.
     */
    @JavascriptInterface
    public void gotodashboardfromlogin(String data) {
        ((MainActivity) activity).loginSuccess();
    }

    @JavascriptInterface
    public void letsgetstarted(String data) {


    }

    /*****
     * Starts the scanning activity, passing on the callback name for the result.
     * @param data callback param
     */
    @JavascriptInterface
    public void startCameraTeamMemberAdd(String data) {
        // Stays empty if the request lacks a callback or fails to parse; the scanner is still
        // started.
        String callbackName = "";

        try {
            JSONObject jsonObject = new JSONObject(data);
            callbackName = getCallbackName(jsonObject);
        } catch (Exception ex) {}

        Intent intent = new Intent(activity, ScanningActivity.class);
        // Marks this scan as a team-member add and forwards the callback name in the intent
        // extras.
        intent.putExtra("addToTeam", true);
        intent.putExtra("callback", callbackName);
        try {
            // Started for result with request code 100, so the outcome comes back to the host
            // activity rather than to this bridge.
            activity.startActivityForResult(intent, 100);
        } catch (Exception ex) {
            Log.i("ENTEGY", ex.getMessage());
        }
    }

    @JavascriptInterface
    public void getstats(String data) {
        try {
            JSONObject retObj = new JSONObject();
            Map<String, String> map = new HashMap<String, String>();

        } catch (Exception ex) {
            Log.i("ENTEGY", ex.getMessage());
        }
    }

    /**
     * Delegates to EntegyTools.syncLogs; the payload is not read and nothing is sent back.
     */
    @JavascriptInterface
    public void synclogs(String data) {
        EntegyTools.syncLogs(activity);
    }

    /**
     * Places a phone call to the "number" member, then sends an empty reply.
     */
    @JavascriptInterface
    public void phone(String data) {
        try {
            JSONObject json = new JSONObject(data);
            String number = json.getString("number");

            // The call intent is started only when requestPermission returns true; otherwise
            // nothing is dialled.
            if (EntegyTools.requestPermission(activity, Manifest.permission.CALL_PHONE, Constants.PermissionRequestCodes.PHONE)) {
                // Builds a tel: URI from the number, and ACTION_CALL dials it directly rather than
                // opening the dialer.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            Log.i("ENTEGY", e.getMessage());
        }

        // Replies with an empty callback name, so no request-specific function is called.
        executeJavascript("", new JSONObject());
    }

    /**
     * Opens an email composer addressed to the "email" member, then sends an empty reply.
     */
    @JavascriptInterface
    public void email(String data) {
        try {
            JSONObject json = new JSONObject(data);
            String email = json.getString("email");

            // ACTION_SENDTO with a mailto: URI limits the chooser to email apps; a missing handler
            // throws and is logged.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.i("ENTEGY", e.getMessage());
        }

        // Same empty-named reply as phone, sent whether or not the composer opened.
        executeJavascript("", new JSONObject());
    }
}

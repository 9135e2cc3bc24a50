/*
 * Keeps the local SQLite tables and shared preferences in step with the server, in both
 * directions. The constructor starts ten jobs that each do one pass and then repost themselves on
 * a Handler, every five minutes for project, profile and team data and every minute for leads,
 * qualifying-question answers and notes. Pull jobs send a last-sync time and, for leads and
 * answers, page through results, moving that time forward only when a chain ends. Push jobs read
 * rows not yet synced, send them in one request and update local rows from the reply. Boolean gate
 * fields keep a pull or push from starting while an earlier one is still running, and
 * ResultCallback reports each push's outcome as an integer code.
 */
package au.com.jalletia.capture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import au.com.jalletia.capture.Events.NewLeadsEvent;
import au.com.jalletia.capture.Events.RecalculateStatsEvent;
import au.com.jalletia.capture.Models.Lead;
import au.com.jalletia.capture.Models.LeadProfile;
import au.com.jalletia.capture.Models.Note;
import au.com.jalletia.capture.Models.Profile;
import au.com.jalletia.capture.Models.Project;
import au.com.jalletia.capture.Models.QualifyingQuestionAnswer;
import au.com.jalletia.capture.Models.QualifyingQuestionForm;
import au.com.jalletia.capture.Models.QualifyingQuestionSubmission;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds all sync progress in memory. Only the three last-sync times are read back
 * from shared preferences, so a new instance starts with every gate open and with the stored time
 * marks.
 */
public class Syncer
{
    /**
     * Page size sent as the limit for both lead pages and qualifying-answer pages.
     */
    private int LEAD_AMOUNT = 500;

    /**
     * Gate for the lead pull chain. checkIfCanGetUnsyncedLeads closes it and the page handlers
     * reopen it.
     */
    private boolean canGetUnsyncedLeads = true;
    /**
     * Server-independent current UTC time taken when a lead chain starts. It becomes
     * lastUnsyncedLeadTime only after the last page is stored.
     */
    private String newLastUnsyncedLeadTime = Constants.defaultTime;
    /**
     * Sent as afterDate on every page of a lead chain. It stays fixed while the chain runs, so all
     * pages use the same filter.
     */
    private String lastUnsyncedLeadTime = Constants.defaultTime;
    /**
     * Gate for pushing locally scanned leads. It is closed by checkifCanSendUnsyncedLeads and
     * reopened on every outcome of sendUnsyncedLeads.
     */
    private boolean canSendUnsyncedLead = true;

    /**
     * Gate for the qualifying-answer pull chain, kept the same way as the lead gate.
     */
    private boolean canGetUnsyncedQualifyingQuestionAnswers = true;
    /**
     * Time taken when an answer chain starts. It is copied into
     * lastUnsyncedualifyingQuestionAnswers when the chain finishes.
     */
    private String newLastUnsyncedualifyingQuestionAnswers = Constants.defaultTime;
    /**
     * Sent as editedAfter on every page of an answer chain.
     */
    private String lastUnsyncedualifyingQuestionAnswers = Constants.defaultTime;
    private boolean canSendUnsyncedQualifyingQuestionAnswers = true;

    /**
     * Gate for the notes pull. Notes come in a single request with no paging.
     */
    boolean canGetUnsyncedNotes = true;
    /**
     * Time captured before the notes request. It is stored as the new mark once all returned notes
     * are saved.
     */
    String newLastUnsyncedNotesTime = Constants.defaultTime;
    String lastUnsyncedNotesTime = Constants.defaultTime;
    /**
     * Gate for pushing notes. sendUnsyncedNotes checks and sets it itself.
     */
    private boolean canSendUnsyncedNotes = true;

    Context context;
    /**
     * Every repeat pass of every job is posted here, so all later passes run on the thread this
     * handler was made on.
     */
    private Handler handler;

    /**
     * Each runnable is held in a field so its own lambda can post itself again by name.
     */
    private Runnable getProjectDetailsRunnable;
    private Runnable getProfileDetailsRunnable;
    private Runnable getTeamMembersRunnable;
    private Runnable getUnsyncedLeadsRunnable;
    private Runnable sendUnsyncedLeadsRunnable;
    private Runnable getQualifyingQuestionsRunnable;
    private Runnable getUnsyncedQualifyingQuestionAnswersRunnable;
    private Runnable sendUnsyncedQualifyingQuestionAnswersRunnable;
    private Runnable getUnsyncedNotesRunnable;
    private Runnable sendUnsyncedNotesRunnable;

    /**
     * Loads the three stored sync marks and starts all jobs. The first pass of each job runs
     * inside this constructor.
     */
    public Syncer(Context context)
    {
        this.context = context;
        lastUnsyncedLeadTime = EntegyTools.getSharedPref(context, "lastUnsyncedLeadTime");
        // An empty stored value means this device has not synced yet. The pull then starts from
        // Constants.defaultTime.
        if(TextUtils.isEmpty(lastUnsyncedLeadTime)){lastUnsyncedLeadTime = Constants.defaultTime;}
        lastUnsyncedualifyingQuestionAnswers = EntegyTools.getSharedPref(context, "lastUnsyncedualifyingQuestionAnswers");
        if(TextUtils.isEmpty(lastUnsyncedualifyingQuestionAnswers)){lastUnsyncedualifyingQuestionAnswers = Constants.defaultTime;}
        lastUnsyncedNotesTime = EntegyTools.getSharedPref(context, "lastUnsyncedNotesTime");
        if(TextUtils.isEmpty(lastUnsyncedNotesTime)){lastUnsyncedNotesTime = Constants.defaultTime;}

        // The no-argument Handler binds to the calling thread's Looper. The constructor must
        // therefore run on a thread that has one, such as the main thread.
        handler = new Handler();

        //sync project info
        getProjectDetailsRunnable = () -> {
            getProjectDetails();
            // The repost happens after the work call returns, whether or not the user is logged
            // in. The work methods themselves return early when logged out, so polling keeps going
            // until a login. 300000 ms is five minutes.
            handler.postDelayed(getProjectDetailsRunnable, 300000L);
        };
        // Calling run rather than start executes this first pass on the constructor's thread. No
        // new thread begins, and later passes come from the handler.
        new Thread(getProjectDetailsRunnable).run();

        //sync profile info
        getProfileDetailsRunnable = () -> {
            getProfileDetails();
            handler.postDelayed(getProfileDetailsRunnable, 300000L);
        };
        new Thread(getProfileDetailsRunnable).run();

        //sync team members
        getTeamMembersRunnable = () -> {
            getTeamMembersDetails();
            handler.postDelayed(getTeamMembersRunnable, 300000L);
        };
        new Thread(getTeamMembersRunnable).run();

        //sync leads from server
        getUnsyncedLeadsRunnable = () -> {
            checkIfCanGetUnsyncedLeads();
            // 60000 ms is one minute. The check method skips the pass while an earlier lead chain
            // is still open.
            handler.postDelayed(getUnsyncedLeadsRunnable, 60000L);
        };
        new Thread(getUnsyncedLeadsRunnable).run();

        //sync leads to server
        sendUnsyncedLeadsRunnable = () -> {
            checkifCanSendUnsyncedLeads();
            handler.postDelayed(sendUnsyncedLeadsRunnable, 60000L);
        };
        new Thread(sendUnsyncedLeadsRunnable).run();

        //sync qualifying questions from server
        getQualifyingQuestionsRunnable = () -> {
            getQualifyingQuestions();
            handler.postDelayed(getQualifyingQuestionsRunnable, 60000L);
        };
        new Thread(getQualifyingQuestionsRunnable).run();

        //sync unsynced qualifying question answers from server
        getUnsyncedQualifyingQuestionAnswersRunnable = () -> {
            checkIfCanGetUnsyncedQualifyingQuestionAnswers();
            handler.postDelayed(getUnsyncedQualifyingQuestionAnswersRunnable, 60000L);
        };
        new Thread(getUnsyncedQualifyingQuestionAnswersRunnable).run();

        //sync unsynced qualifying question answers to server
        sendUnsyncedQualifyingQuestionAnswersRunnable = () -> {
            checkIfCanSendUnsyncedQualifyingQuestionAnswers();
            handler.postDelayed(sendUnsyncedQualifyingQuestionAnswersRunnable, 60000L);
        };
        new Thread(sendUnsyncedQualifyingQuestionAnswersRunnable).run();

        //sync unsynced notes from server
        getUnsyncedNotesRunnable = () -> {
            checkIfCanGetAllUnsyncedNotes();
            handler.postDelayed(getUnsyncedNotesRunnable, 60000L);
        };
        new Thread(getUnsyncedNotesRunnable).run();

        //sync unsynced notes to server
        sendUnsyncedNotesRunnable = () -> {
            // No separate check method is used here. sendUnsyncedNotes applies the login and gate
            // test itself and passes null so no callback fires.
            sendUnsyncedNotes(null);
            handler.postDelayed(sendUnsyncedNotesRunnable, 60000L);
        };
        new Thread(sendUnsyncedNotesRunnable).run();
    }

    //General Sync
    @SuppressLint("StaticFieldLeak")
    public void getProjectDetails()
    {
        if(!EntegyTools.isLoggedIn(context)){return;}
        GenericJsonAsync async = new GenericJsonAsync(context, Api.projectDetails()) {
            @Override
            public void badResult() {
                Log.i("ENTEGY", "bad result");
            }
            @Override
            public void processResult(JSONObject result) {
                try{
                    // All five values are read before any is stored. A missing key makes getString
                    // throw, so either all five are written or none are, and the error is
                    // swallowed.
                    String project = result.getString("project");
                    String design = result.getString("design");
                    String badgeRegex = result.getString("badgeRegex");
                    String projectLoginHelpMessage = result.getString("projectLoginHelpMessage");
                    String captureTeamInfo = result.getString("captureTeamInfo");

                    EntegyTools.setSharedPref(context, "project", project);
                    EntegyTools.setSharedPref(context, "design", design);
                    EntegyTools.setSharedPref(context, "badgeRegex", badgeRegex);
                    EntegyTools.setSharedPref(context, "projectLoginHelpMessage", projectLoginHelpMessage);
                    EntegyTools.setSharedPref(context, "captureTeamInfo", captureTeamInfo);

                    // Reloads the Project singleton once the new values are in shared preferences.
                    Project.getInstance().load(context);
                }
                catch (Exception e){}
            }
        };
        async.execute(new JSONObject());
    }

    @SuppressLint("StaticFieldLeak")
    public void getProfileDetails()
    {
        if(!EntegyTools.isLoggedIn(context)){ return; }
        GenericJsonAsync getProfileDetailsAsync = new GenericJsonAsync(context, Api.profileDetails()) {
            @Override
            public void badResult() {}
            @Override
            public void processResult(JSONObject result) {
                try {
                    int response = result.getInt("response");
                    // Only a response field equal to 200 replaces the stored profile object. Any
                    // other value leaves the old one in place.
                    if (response == 200) {
                        JSONObject profileObject = result.getJSONObject("profileObject");
                        EntegyTools.setSharedPref(context, "profileObject", profileObject.toString());

                        Profile.getInstance().load(context);
                    }
                }catch (Exception ex) { }
            }
        };
        getProfileDetailsAsync.execute(new JSONObject());
    }

    @SuppressLint("StaticFieldLeak")
    public void getTeamMembersDetails()
    {
        if(!EntegyTools.isLoggedIn(context)) return;
        GenericJsonAsync teamListAsync = new GenericJsonAsync(context, Api.teamList()) {
            @Override
            public void badResult() {}
            @Override
            public void processResult(JSONObject result) {
                try {
                    JSONArray jsonArray = result.getJSONArray("teamMembers");
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        LeadProfile profile = new LeadProfile();
                        // Looks up an existing local profile first, so fields not set below keep
                        // their stored values. The same profile is then saved again rather than
                        // added twice.
                        profile.loadWithProfileIdOrBadgeReference(context, obj.getString("profileId"), obj.getString("badgeReference"));
                        profile.profileId = obj.getString("profileId");
                        profile.badgeReference = obj.getString("badgeReference");
                        profile.title = obj.getString("title");
                        profile.firstName = obj.getString("firstName");
                        profile.lastName = obj.getString("lastName");
                        profile.position = obj.getString("position");
                        profile.organisation = obj.getString("organisation");
                        profile.image = obj.getString("image");
                        profile.rating = obj.getInt("rating");
                        // Marks every profile in this list as a team member. Profiles saved by the
                        // lead pull do not set this field and keep whatever was loaded.
                        profile.partOfTeam = true;
                        profile.save(context);
                    }
                } catch (Exception e) { Log.i("ENTEGY", e.getMessage()); }
            }
        };
        teamListAsync.execute(new JSONObject());
    }

    //Leads
    public void checkIfCanGetUnsyncedLeads()
    {
        if(!EntegyTools.isLoggedIn(context) || !canGetUnsyncedLeads){return;}

        // Cleared before the first page and set back only when the last page is stored, a page
        // comes without pagination or a request fails. While it is false, each one-minute poll
        // returns early, so page chains never overlap. Any new exit path must set it back to
        // true, or lead pulling stops for good.
        canGetUnsyncedLeads = false;
        // Taking the time before the first request means anything edited while pages are still
        // loading falls after the new mark, so it is fetched again next time.
        newLastUnsyncedLeadTime = TimeManager.getCurrentUTCTimeString();
        getUnsyncedLeads(0);
    }

    @SuppressLint("StaticFieldLeak")
    public void getUnsyncedLeads(int startValue)
    {
        try {
            JSONObject request = new JSONObject();
            JSONObject paginationObject = new JSONObject();
            // The server gets an offset and a count. For example, the third page of a chain asks
            // for start 1000, limit 500.
            paginationObject.put("start", startValue);
            paginationObject.put("limit", LEAD_AMOUNT);
            request.put("pagination", paginationObject);
            request.put("afterDate", lastUnsyncedLeadTime);

            GenericJsonAsync getUnsyncedLeadsAsync= new GenericJsonAsync(context, Api.allLeads()) {
                @Override
                public void badResult() {
                    // A failed request leaves lastUnsyncedLeadTime unchanged. The next poll
                    // restarts from page 0 with the same afterDate.
                    canGetUnsyncedLeads = true;
                }
                @Override
                public void processResult(JSONObject result) {
                    try {
                        JSONArray profileArray = result.getJSONArray("profiles");
                        JSONArray leadsArray = result.getJSONArray("leads");

                        // Profiles are saved before leads so each lead's profile row already
                        // exists when the lead is written.
                        for (int i = 0; i < profileArray.length(); i++)
                        {
                            JSONObject obj = profileArray.getJSONObject(i);
                            LeadProfile profile = new LeadProfile();
                            profile.loadWithProfileIdOrBadgeReference(context, obj.getString("profileId"), obj.getString("badgeReference"));
                            profile.profileId = obj.getString("profileId");
                            profile.badgeReference = obj.getString("badgeReference");
                            profile.title = obj.getString("title");
                            profile.firstName = obj.getString("firstName");
                            profile.lastName = obj.getString("lastName");
                            profile.position = obj.getString("position");
                            profile.organisation = obj.getString("organisation");
                            profile.image = obj.getString("image");
                            profile.rating = obj.getInt("rating");
                            profile.save(context);
                        }

                        // Fetches every stored lead from this page in one query. Each lead is then
                        // updated in place instead of being looked up row by row.
                        HashMap<String, Lead> existingLeads = new HashMap<>();
                        ArrayList<String> args = new ArrayList<>();
                        for (int i = 0; i < leadsArray.length(); i++)
                        {
                            args.add(leadsArray.getJSONObject(i).getString("leadId"));
                        }

                        DatabaseManager dbm = new DatabaseManager(context);
                        SQLiteDatabase db = dbm.getDB();
                        // Builds one placeholder per lead id. For example, three ids give "?,?,?",
                        // bound from args in the same order.
                        String placeholders = TextUtils.join(",", Collections.nCopies(args.size(), "?"));
                        Cursor cursor = db.rawQuery("SELECT * FROM lead_lead WHERE lead_id IN("+placeholders+")", args.toArray(new String[0]));
                        while (cursor.moveToNext())
                        {
                            Lead existingLead = new Lead();
                            existingLead.load(cursor);
                            existingLeads.put(cursor.getString(Constants.Database.Lead.lead_id), existingLead);
                        }
                        // All lead saves for one page share this transaction and connection, since
                        // save is given db. setTransactionSuccessful must come before
                        // endTransaction, or the page is rolled back, as it is when a lead throws.
                        db.beginTransaction();
                        try
                        {
                            for (int i = 0; i < leadsArray.length(); i++)
                            {
                                JSONObject leadObj = leadsArray.getJSONObject(i);
                                String leadId = leadObj.getString("leadId");
                                Lead lead = new Lead();
                                // A lead already on the device is reused, so local fields not in
                                // the response survive. Otherwise a new Lead is filled.
                                if(existingLeads.containsKey(leadId))
                                {
                                    lead = existingLeads.get(leadId);
                                }
                                lead.leadId = leadId;
                                lead.creatorId = leadObj.getString("scannerProfileId");
                                lead.profileId = leadObj.getString("leadProfileId");
                                lead.clientCreatedFormatted = leadObj.getString("clientCreated");
                                lead.serverCreatedFormatted = leadObj.getString("serverCreated");
                                // Passing db keeps every save for this page on the open
                                // transaction's connection.
                                lead.save(context, db);
                            }
                            db.setTransactionSuccessful();
                        }
                        finally
                        {
                            db.endTransaction();
                            // The connection is closed after each page. The next page opens a new
                            // DatabaseManager connection.
                            db.close();
                        }

                        if(result.has("pagination"))
                        {
                            JSONObject pagination = result.getJSONObject("pagination");
                            int total = pagination.getInt("count");
                            // The next offset is start plus limit from the reply. With count 1200
                            // and limit 500, the chain requests 0, 500 and 1000, then sees 1500 is
                            // not below 1200 and ends.
                            int newStart = pagination.getInt("start")+pagination.getInt("limit");
                            if(newStart < total){
                                // Each middle page triggers a stats refresh. Only the final page
                                // posts NewLeadsEvent and advances the time mark.
                                EventBus.getDefault().post(new RecalculateStatsEvent());
                                getUnsyncedLeads(newStart);
                            }else{
                                lastUnsyncedLeadTime = newLastUnsyncedLeadTime;
                                canGetUnsyncedLeads = true;
                                EventBus.getDefault().post(new NewLeadsEvent(true));
                            }
                        }
                        else
                        {
                            // A reply without pagination reopens the gate but keeps the old mark.
                            // The same range is requested again next poll.
                            canGetUnsyncedLeads = true;
                        }
                    }
                    catch (Exception e)
                    {
                        canGetUnsyncedLeads = true;
                    }
                }
            };
            // Lead pages go to AsyncTask's thread pool executor rather than through execute like
            // the other requests here.
            getUnsyncedLeadsAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
        }
        catch (Exception e)
        {
            Log.i("ENTEGY", e.getMessage());
            canGetUnsyncedLeads = true;
        }
    }

    public void checkifCanSendUnsyncedLeads()
    {
        // The gate is closed before sending. Each branch of sendUnsyncedLeads that follows the
        // login check opens it again.
        if(!EntegyTools.isLoggedIn(context) || !canSendUnsyncedLead){return;}
        canSendUnsyncedLead = false;
        sendUnsyncedLeads(null);
    }

    @SuppressLint("StaticFieldLeak")
    public void sendUnsyncedLeads(@Nullable ResultCallback callback)
    {
        if(!EntegyTools.isLoggedIn(context)){ return; }

        DatabaseManager dbm = new DatabaseManager(context);
        SQLiteDatabase db = dbm.getDB();

        JSONArray leadArray = new JSONArray();
        JSONObject request = new JSONObject();
        try
        {
            // Every row of lead_unsynced_lead is sent, as a badge reference with its client-side
            // creation time.
            Cursor cursor = db.rawQuery("SELECT * FROM lead_unsynced_lead", new String[]{});
            while (cursor.moveToNext())
            {
                JSONObject obj = new JSONObject();
                obj.put("badgeReference", cursor.getString(Constants.Database.UnsyncedLead.badge_ref));
                obj.put("leadTime", cursor.getString(Constants.Database.UnsyncedLead.client_created));
                leadArray.put(obj);
            }
            request.put("leads", leadArray);
        }
        catch (JSONException e)
        {
            // Callback codes used by the push methods: 0 sent, 1 nothing to send, -1 bad server
            // result, -2 error while building or handling.
            executeCallback(callback, -2);
        }
        catch (Exception e)
        {
            Log.i("ENTEGY", e.getMessage());
        }
        finally {
            // The reading connection is closed before the request goes out. The response handler
            // opens its own connection.
            if(db != null && db.isOpen())
            {
                db.close();
            }
        }

        if(leadArray.length() > 0)
        {
            GenericJsonAsync sendUnsyncedLeadsAsync = new GenericJsonAsync(context, Api.addLeads()) {
                @Override
                public void processResult(JSONObject result)
                {
                    DatabaseManager dbm = new DatabaseManager(context);
                    SQLiteDatabase db = dbm.getDB();
                    try {
                        JSONArray profileArray = result.getJSONArray("profiles");
                        JSONArray leadsArray = result.getJSONArray("leads");

                        for (int i = 0; i < profileArray.length(); i++)
                        {
                            JSONObject obj = profileArray.getJSONObject(i);
                            LeadProfile profile = new LeadProfile();
                            profile.loadWithProfileIdOrBadgeReference(context, obj.getString("profileId"), obj.getString("badgeReference"));
                            profile.profileId = obj.getString("profileId");
                            profile.badgeReference = obj.getString("badgeReference");
                            profile.title = obj.getString("title");
                            profile.firstName = obj.getString("firstName");
                            profile.lastName = obj.getString("lastName");
                            // This reply handler does not set position or organisation. Those keep
                            // the values loaded for the profile.
                            profile.image = obj.getString("image");
                            profile.rating = obj.getInt("rating");
                            profile.save(context);

                            //delete it from unsynced table
                            db.execSQL("DELETE FROM lead_unsynced_lead WHERE badge_reference=?", new Object[]{obj.getString("badgeReference")});
                        }
                        for (int i = 0; i < leadsArray.length(); i++)
                        {
                            JSONObject obj = leadsArray.getJSONObject(i);
                            Lead lead = new Lead();
                            // Loads any stored lead with this id first, so saving updates it
                            // rather than adding a duplicate.
                            lead.loadWithLeadId(context, obj.getString("leadId"));
                            lead.leadId = obj.getString("leadId");
                            // The creator here comes from deviceId. The pull path fills the same
                            // field from scannerProfileId.
                            lead.creatorId = obj.getString("deviceId");
                            lead.profileId = obj.getString("leadProfileId");
                            lead.clientCreatedFormatted = obj.getString("clientCreated");
                            lead.serverCreatedFormatted = obj.getString("serverCreated");
                            lead.save(context);
                        }

                        // Posted only after every returned lead is saved, so listeners see the
                        // full batch.
                        EventBus.getDefault().post(new NewLeadsEvent(true));
                        executeCallback(callback, 0);
                        canSendUnsyncedLead = true;
                    }
                    catch (Exception e){
                        executeCallback(callback, -2);
                        canSendUnsyncedLead = true;
                    }
                    finally {
                        if(db != null && db.isOpen())
                        {
                            db.close();
                        }
                    }
                }
                @Override
                public void badResult() {
                    executeCallback(callback, -1);
                    canSendUnsyncedLead = true;
                }
            };
            sendUnsyncedLeadsAsync.execute(request);
        }
        else
        {
            // An empty table is reported as 1 and the gate is reopened without a request.
            executeCallback(callback, 1);
            canSendUnsyncedLead = true;
        }
    }

    //Qualifying Questions
    @SuppressLint("StaticFieldLeak")
    public void getQualifyingQuestions()
    {
        if(!EntegyTools.isLoggedIn(context)){return;}
        GenericJsonAsync getQualifyingQuestionAsync = new GenericJsonAsync(context, Api.allQualifyingQuestions()) {
            @Override
            public void badResult() {
            }
            @Override
            public void processResult(JSONObject result) {
                // The whole response is stored as text under qualifyingQuestions before a new form
                // is built and loaded.
                EntegyTools.setSharedPref(context, "qualifyingQuestions", result.toString());

                QualifyingQuestionForm form = new QualifyingQuestionForm(context);
                form.load();
            }
        };
        getQualifyingQuestionAsync.execute(new JSONObject());
    }

    public void checkIfCanGetUnsyncedQualifyingQuestionAnswers()
    {
        if(!EntegyTools.isLoggedIn(context) || !canGetUnsyncedQualifyingQuestionAnswers){return;}

        canGetUnsyncedQualifyingQuestionAnswers = false;
        // Captured before page 0 for the same reason as the lead time. Edits made during the chain
        // fall after the new mark.
        newLastUnsyncedualifyingQuestionAnswers = TimeManager.getCurrentUTCTimeString();
        getUnsyncedQualifyingQuestionAnswers(0);
    }

    @SuppressLint("StaticFieldLeak")
    public void getUnsyncedQualifyingQuestionAnswers(int startValue)
    {
        try {
            JSONObject request = new JSONObject();
            JSONObject paginationObject = new JSONObject();
            paginationObject.put("start", startValue);
            paginationObject.put("limit", LEAD_AMOUNT);
            request.put("pagination", paginationObject);
            // This endpoint filters by edit time, using the key editedAfter rather than afterDate.
            request.put("editedAfter", lastUnsyncedualifyingQuestionAnswers);

            GenericJsonAsync getUnsyncedQualifyingQuestionAnswersAsync= new GenericJsonAsync(context, Api.allQualifyingSubmissions()) {
                @Override
                public void badResult() {
                    canGetUnsyncedQualifyingQuestionAnswers = true;
                }
                @Override
                public void processResult(JSONObject result) {
                    // Parsing, saving and any request for the next page all happen inside this
                    // Runnable handed to execute.
                    execute(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                JSONArray submissionsArray = result.getJSONArray("submissions");
                                for (int i = 0; i < submissionsArray.length(); i++)
                                {
                                    JSONObject obj = submissionsArray.getJSONObject(i);

                                    String profileId = obj.getString("leadProfileId");
                                    // A submission may lack a badge reference. The empty string is
                                    // then stored and used as the lookup key.
                                    String badgeReference = obj.has("badgeReference") ? obj.getString("badgeReference") : "";
                                    String editedTime = obj.getString("editedTime");
                                    String exhibitorProfileId = obj.getString("exhibitorProfileId");
                                    // A missing synced flag counts as true, so such submissions
                                    // are not pushed back by
                                    // sendUnsyncedQualifyingQuestionAnswers.
                                    boolean synced = !obj.has("synced") || obj.getBoolean("synced");
                                    int rating = obj.getInt("rating");
                                    JSONArray answersArray = obj.getJSONArray("answers");

                                    QualifyingQuestionSubmission submission = new QualifyingQuestionSubmission();
                                    // Finds the local submission by profile id and badge
                                    // reference, so a re-sent submission updates its row.
                                    submission.load(context, profileId, badgeReference);
                                    submission.profileId = profileId;
                                    submission.badgeReference = badgeReference;
                                    submission.editedTime = editedTime;
                                    submission.exhibitorProfileId = exhibitorProfileId;
                                    submission.synced = synced;
                                    // The submission keeps its rating as text, while the profile
                                    // below keeps the same number as an int.
                                    submission.rating = String.format(Locale.ENGLISH,"%s", rating);
                                    submission.save(context);

                                    // The submission is saved first, and each answer is then keyed
                                    // by submission.submissionId and its question id. An answer
                                    // already stored for that pair is loaded and overwritten.
                                    for(int j = 0; j < answersArray.length(); j++)
                                    {
                                        JSONObject answerObject = answersArray.getJSONObject(j);
                                        QualifyingQuestionAnswer answer = new QualifyingQuestionAnswer();
                                        answer.load(context, submission.submissionId, answerObject.getInt("questionId"));
                                        answer.submissionId = submission.submissionId;
                                        answer.questionModule = answerObject.getInt("questionId");
                                        answer.answer = answerObject.getString("answer");
                                        answer.save(context);
                                    }

                                    // The rating from the submission overwrites the profile's
                                    // rating, keeping both in agreement.
                                    LeadProfile profile = new LeadProfile();
                                    profile.loadWithProfileIdOrBadgeReference(context, profileId, badgeReference);
                                    profile.profileId = profileId;
                                    profile.badgeReference = badgeReference;
                                    profile.rating = rating;
                                    profile.save(context);
                                }

                                if(result.has("pagination"))
                                {
                                    JSONObject pagination = result.getJSONObject("pagination");
                                    int total = pagination.getInt("count");
                                    int newStart = pagination.getInt("start");
                                    // The next offset adds LEAD_AMOUNT to the returned start, not
                                    // the returned limit. With count 700 and start 0, the chain
                                    // asks for 500 and then stops, since 1000 is not below 700.
                                    if(newStart+LEAD_AMOUNT < total){
                                        getUnsyncedQualifyingQuestionAnswers(newStart+LEAD_AMOUNT);
                                    }else{
                                        lastUnsyncedualifyingQuestionAnswers = newLastUnsyncedualifyingQuestionAnswers;
                                        canGetUnsyncedQualifyingQuestionAnswers = true;
                                    }
                                }
                                else
                                {
                                    canGetUnsyncedQualifyingQuestionAnswers = true;
                                }
                            }
                            catch (Exception e)
                            {
                                lastUnsyncedualifyingQuestionAnswers = newLastUnsyncedualifyingQuestionAnswers;
                                EntegyTools.setSharedPref(context, "lastUnsyncedualifyingQuestionAnswers", lastUnsyncedualifyingQuestionAnswers);
                                canGetUnsyncedQualifyingQuestionAnswers = true;
                            }
                        }
                    });
                }
            };
            getUnsyncedQualifyingQuestionAnswersAsync.execute(request);
        }
        catch (Exception e)
        {
            canGetUnsyncedQualifyingQuestionAnswers = true;
        }
    }

    public void checkIfCanSendUnsyncedQualifyingQuestionAnswers()
    {
        if(!EntegyTools.isLoggedIn(context) || !canSendUnsyncedQualifyingQuestionAnswers){return;}
        canSendUnsyncedQualifyingQuestionAnswers = false;
        sendUnsyncedQualifyingQuestionAnswers(null);
    }

    @SuppressLint("StaticFieldLeak")
    public void sendUnsyncedQualifyingQuestionAnswers(@Nullable ResultCallback callback)
    {
        DatabaseManager dbm = new DatabaseManager(context);
        SQLiteDatabase db = dbm.getDB();

        try {
            JSONObject request = new JSONObject();
            JSONArray submissions = new JSONArray();
            // Only submissions still marked synced = 0 are sent. Each one is loaded with its
            // answers.
            Cursor cursor = db.rawQuery("SELECT * FROM lead_submission WHERE synced = 0", new String[]{});
            while (cursor.moveToNext())
            {
                JSONObject submission = new JSONObject();
                QualifyingQuestionSubmission qualifyingQuestionSubmission = new QualifyingQuestionSubmission();
                qualifyingQuestionSubmission.load(cursor);
                qualifyingQuestionSubmission.loadAnswers(context);

                // A submission is identified by profile id when there is one, otherwise by badge
                // reference. The server gets exactly one of the two keys.
                if(!TextUtils.isEmpty(qualifyingQuestionSubmission.profileId)) {
                    submission.put("leadProfileId", qualifyingQuestionSubmission.profileId);
                }
                else
                {
                    submission.put("leadBadgeReference", qualifyingQuestionSubmission.badgeReference);
                }
                submission.put("submittedTime", qualifyingQuestionSubmission.editedTime);
                JSONArray answers = new JSONArray();
                // One entry is sent per stored answer, as question id and answer text.
                for (QualifyingQuestionAnswer answer : qualifyingQuestionSubmission.moduleToAnswers.values())
                {
                    JSONObject answerRequest = new JSONObject();
                    answerRequest.put("questionId", answer.questionModule);
                    answerRequest.put("answer", answer.answer);
                    answers.put(answerRequest);
                }

                // The rating sent comes from the lead's profile, not from the submission row.
                LeadProfile profile = new LeadProfile();
                profile.loadWithProfileIdOrBadgeReference(context, qualifyingQuestionSubmission.profileId, qualifyingQuestionSubmission.badgeReference);
                submission.put("rating", profile.rating);
                submission.put("answers", answers);
                submissions.put(submission);
            }
            // Closed here so the connection is not held while the request runs. The finally block
            // only closes it if it is still open.
            db.close();

            request.put("forms", submissions);
            if(submissions.length() > 0)
            {
                GenericJsonAsync sendUnsyncedQualifyingQuestionAnswersAsync = new GenericJsonAsync(context, Api.submitQualifyingQuestionForm()) {
                    @Override
                    public void processResult(JSONObject result)
                    {
                        int callbackResult = 0;
                        try {
                            // Each profile the server returns marks its local submission synced,
                            // matched by profile id and badge reference. Submissions not listed
                            // stay unsynced and are sent again.
                            JSONArray profileIds = result.getJSONArray("profiles");
                            for (int i = 0; i < profileIds.length(); i++)
                            {
                                String profileId = profileIds.getJSONObject(i).getString("profileId");
                                String badgeReference = profileIds.getJSONObject(i).getString("badgeReference");
                                QualifyingQuestionSubmission qualifyingQuestionSubmission = new QualifyingQuestionSubmission();
                                qualifyingQuestionSubmission.load(context, profileId, badgeReference);
                                qualifyingQuestionSubmission.profileId = profileId;
                                qualifyingQuestionSubmission.badgeReference = badgeReference;
                                qualifyingQuestionSubmission.synced = true;
                                qualifyingQuestionSubmission.save(context);
                            }
                            canSendUnsyncedQualifyingQuestionAnswers = true;
                            // An empty profiles list is reported as 2, distinct from 0, which
                            // means at least one submission was confirmed.
                            callbackResult = profileIds.length() > 0 ? 0 : 2;
                        }
                        catch (Exception e){
                            callbackResult = -2;
                            canSendUnsyncedQualifyingQuestionAnswers = true;
                        }
                        executeCallback(callback, callbackResult);
                    }
                    @Override
                    public void badResult() {
                        executeCallback(callback, -1);
                        canSendUnsyncedQualifyingQuestionAnswers = true;
                    }
                };
                sendUnsyncedQualifyingQuestionAnswersAsync.execute(request);
            }
            else
            {
                // No unsynced submissions gives code 1 without a request.
                executeCallback(callback, 1);
                canSendUnsyncedQualifyingQuestionAnswers = true;
            }
        }
        catch (Exception e){
            canSendUnsyncedQualifyingQuestionAnswers = true;
            executeCallback(callback, -2);
        }
        finally {
            if(db != null && db.isOpen())
            {
                db.close();
            }
        }
    }

    //Notes
    public void checkIfCanGetAllUnsyncedNotes()
    {
        if(!EntegyTools.isLoggedIn(context) || !canGetUnsyncedNotes){return;}

        canGetUnsyncedNotes = false;
        // Taken before the request so notes edited during it are fetched again next time.
        newLastUnsyncedNotesTime = TimeManager.getCurrentUTCTimeString();
        getAllUnsyncedNotes();
    }

    @SuppressLint("StaticFieldLeak")
    public void getAllUnsyncedNotes()
    {
        try {
            JSONObject request_object = new JSONObject();
            // There is no paging for notes. All notes changed after the mark arrive in one
            // response.
            request_object.put("afterDate", lastUnsyncedNotesTime);

            GenericJsonAsync async = new GenericJsonAsync(context, Api.allNotes()) {
                @Override
                public void processResult(JSONObject result) {
                    try {
                        JSONArray notesArray = result.getJSONArray("notes");
                        execute(() -> {
                            try {
                                for (int i=0; i < notesArray.length(); i++)
                                {
                                    JSONObject noteObject = notesArray.getJSONObject(i);
                                    JSONObject creatorObject = noteObject.getJSONObject("creator");
                                    // A note may have no lead. A missing or JSON-null leadProfile
                                    // gives EMPTY_GUID and an empty badge reference below.
                                    JSONObject leadProfileObject = (noteObject.has("leadProfile") && !noteObject.isNull("leadProfile")) ? noteObject.getJSONObject("leadProfile") : null;
                                    Note note = new Note();
                                    // Loads any local note with the server's id first, so saving
                                    // updates it, including its deleted flag.
                                    note.loadByNoteId(context, noteObject.getString("noteId"));
                                    note.noteId = noteObject.getString("noteId");
                                    note.profileId = leadProfileObject != null ? leadProfileObject.getString("profileId") : Constants.EMPTY_GUID;
                                    note.badgeReference = leadProfileObject != null ? leadProfileObject.getString("badgeReference") : "";
                                    note.creatorProfileId = creatorObject.getString("profileId");
                                    note.note = noteObject.getString("noteText");
                                    note.created = noteObject.getString("created");
                                    note.deleted = noteObject.getBoolean("deleted");
                                    // Notes from the server are marked synced, so the push query
                                    // on synced = 0 does not send them back.
                                    note.synced = true;
                                    note.save(context);
                                }
                                // The mark advances and is persisted only after every note is
                                // saved. An exception skips this, so the next pass asks from the
                                // old mark again.
                                lastUnsyncedNotesTime = newLastUnsyncedNotesTime;
                                EntegyTools.setSharedPref(context, "lastUnsyncedNotesTime", lastUnsyncedNotesTime);
                            } catch (Exception e) {
                                Log.i("NoteError", e.getMessage());
                            }
                            ((MainActivity)context).runOnUiThread(() -> {
                                EventBus.getDefault().post(new NewLeadsEvent(false));
                            });
                        });

                    } catch (Exception e) { Log.i("ENTEGY", e.getMessage()); }
                    canGetUnsyncedNotes = true;
                }

                @Override
                public void badResult() {
                    canGetUnsyncedNotes = true;
                }
            };
            async.execute(request_object);
        }
        catch (Exception ignored) { }
    }

    @SuppressLint("StaticFieldLeak")
    public void sendUnsyncedNotes(@Nullable ResultCallback callback)
    {
        Log.i("Note", "sendUnsyncedNotes");
        // Being logged out or having a push already running is reported as 1, the same code as
        // nothing to send.
        if(!EntegyTools.isLoggedIn(context) || !canSendUnsyncedNotes){
            executeCallback(callback, 1);
            return;
        }

        canSendUnsyncedNotes = false;
        DatabaseManager dbm = new DatabaseManager(context);
        SQLiteDatabase db = dbm.getDB();
        JSONObject request = new JSONObject();
        try{
            Cursor cursor = db.rawQuery("SELECT * FROM lead_note WHERE synced = 0", new String[]{});
            JSONArray notes = new JSONArray();
            // Notes are kept in row order so reply ids can be matched to them by position.
            final ArrayList<Note> noteModels = new ArrayList<>();
            while (cursor.moveToNext())
            {
                Note note = new Note();
                note.load(cursor);
                noteModels.add(note);

                JSONObject noteObject = new JSONObject();
                noteObject.put("noteId", note.noteId);
                // A note with no profile id is sent with EMPTY_GUID, the same value the pull uses
                // for a note without a lead.
                noteObject.put("leadProfileId", TextUtils.isEmpty(note.profileId) ? Constants.EMPTY_GUID : note.profileId);
                noteObject.put("badgeReference", note.badgeReference);
                noteObject.put("noteText", note.note);
                noteObject.put("created", note.created);
                notes.put(noteObject);
            }
            if(notes.length() > 0)
            {
                request.put("notes", notes);
                GenericJsonAsync async = new GenericJsonAsync(context, Api.addNotes()) {
                    @Override
                    public void processResult(JSONObject result) {
                        try {
                            JSONArray noteIds = result.getJSONArray("noteIds");
                            // Reply ids are matched by index. The i-th id replaces the id of the
                            // i-th note sent, so the server's list must follow request order.
                            for (int i = 0; i < noteIds.length(); i++)
                            {
                                String oldNoteId = noteModels.get(i).noteId;
                                noteModels.get(i).noteId = noteIds.getString(i);
                                noteModels.get(i).synced = true;
                                // The old local id is passed so save can find the existing row
                                // while it is stored under the server id.
                                noteModels.get(i).save(context, oldNoteId);
                            }
                        } catch (Exception e) { Log.i("ENTEGY", e.getMessage()); }
                        canSendUnsyncedNotes = true;
                        executeCallback(callback, 0);
                    }

                    @Override
                    public void badResult() {
                        executeCallback(callback, -1);
                        canSendUnsyncedNotes = true;
                    }
                };
                async.execute(request);
            }
            else{
                executeCallback(callback, 1);
                canSendUnsyncedNotes = true;
            }
        }
        catch (Exception e){
            executeCallback(callback, -2);
            canSendUnsyncedNotes = true;
        }
        finally {
            if(db != null && db.isOpen())
            {
                db.close();
            }
        }
    }

    /**
     * Every push path reports through here. A null callback, as passed by the timed jobs, makes
     * each report a no-op.
     */
    private void executeCallback(@Nullable ResultCallback callback, int result){
        if(callback != null)
        {
            callback.callbackState(result);
        }
    }

    /**
     * The states passed are 0 success, 1 nothing to send or skipped, 2 no profiles confirmed, -1
     * bad server result and -2 error.
     */
    public interface ResultCallback
    {
        void callbackState(int state);
    }
}

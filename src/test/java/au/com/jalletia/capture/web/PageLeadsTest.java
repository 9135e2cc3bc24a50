/*
 * Tests the page's lead calls. Leads scanned on the device are listed as unsynced. The test posts
 * them to the server itself, and handing the server's answer back to the page clears the unsynced
 * list and stores the leads. It also checks paging and scan statistics, profile storage, the
 * team-scan case, emptying the database, and notes.
 */
package au.com.jalletia.capture.web;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import au.com.jalletia.capture.Api;
import au.com.jalletia.capture.DatabaseManager;
import au.com.jalletia.capture.EntegyTools;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class PageLeadsTest extends WebPageTest {

    @Test
    public void pageReadsSendsAndCountsLeads() throws Exception {
        openPage();
        scan("B100001", "VIS-7Q2K");
        page.getunsyncedleads(js("{'callback':'unsynced'}"));
        JSONArray unsynced = new JSONArray(reply("unsynced"));
        assertEquals(2, unsynced.length());
        // Unsynced leads come back in scan order.
        assertEquals("VIS-7Q2K", unsynced.getJSONObject(1).getString("badgeReference"));

        // the page sends them to the server and hands the server's answer back
        serverLogin(ALICE, "alice123");
        // The page itself does not post here, so the test logs in and posts the leads, then gives
        // the server's response to syncedleadsresponse.
        JSONObject sent = post(Api.addLeads(), new JSONObject().put("leads", unsynced));
        page.syncedleadsresponse(new JSONObject().put("callback", "synced").put("response", sent).toString());
        reply("synced");
        page.getunsyncedleads(js("{'callback':'unsynced'}"));
        assertEquals("[]", reply("unsynced"));

        page.getleads(js("{'callback':'leads','pagination':{'start':1,'limit':5}}"));
        JSONObject leads = new JSONObject(reply("leads"));
        // With two stored leads, start 1 and limit 5 return one lead, while pagination count still
        // reports 2.
        assertEquals(1, leads.getJSONArray("leads").length());
        assertEquals(2, leads.getJSONObject("pagination").getInt("count"));
        JSONObject lead = leads.getJSONArray("leads").getJSONObject(0);
        // The stored lead's clientCreated matches the serverCreated of the first lead in the
        // server's answer.
        assertEquals(sent.getJSONArray("leads").getJSONObject(0).getString("serverCreated"), lead.getString("clientCreated"));
        // The profile returned with the page belongs to the lead in it.
        assertEquals(lead.getString("leadProfileId"), leads.getJSONArray("profiles").getJSONObject(0).getString("profileId"));

        page.leadStats(js("{'callback':'stats'}"));
        assertEquals(2, new JSONObject(reply("stats")).getInt("totalScans"));
    }

    @Test
    public void pageLeadStatsAverageTheScansAnHour() throws Exception {
        openPage();
        // four leads over two hours
        JSONArray leads = new JSONArray();
        // Four leads 40 minutes apart run from 10:00 to 12:00, which is two hours, so 4 / 2 gives
        // 2 scans an hour.
        for (String time : new String[]{"10:00", "10:40", "11:20", "12:00"}) {
            String created = "2026-09-10 " + time + ":00";
            leads.put(new JSONObject().put("leadId", "lead-" + time).put("deviceId", "d1").put("leadProfileId", "p1")
                    .put("clientCreated", created).put("serverCreated", created));
        }
        JSONObject response = new JSONObject().put("response", 200).put("profiles", new JSONArray()).put("leads", leads);
        page.syncedleadsresponse(new JSONObject().put("callback", "synced").put("response", response).toString());
        reply("synced");
        page.leadStats(js("{'callback':'stats'}"));
        JSONObject stats = new JSONObject(reply("stats"));
        assertEquals(4, stats.getInt("totalScans"));
        assertEquals(2, stats.getInt("averageScansAnHour"));
    }

    @Test
    public void pageStoresProfilesAndEmptiesTheLeads() throws Exception {
        openPage();
        // Profiles are sent with capitalised keys and come back with camelCase keys such as
        // firstName. A null LastName is accepted.
        page.syncleads(js("{'callback':'stored','leads':[],'profiles':[{'ProfileId':'p1','BadgeReference':'B100001','FirstName':'Sam','LastName':'Lee'},"
                + "{'ProfileId':'p2','BadgeReference':'B100002','FirstName':'Priya','LastName':null}]}"));
        reply("stored");
        page.profiledetails(js("{'callback':'details','profileId':'p2'}"));
        assertEquals("Priya", new JSONObject(reply("details")).getJSONObject("profile").getString("firstName"));

        scan("B100001", "B100002");
        serverLogin(ALICE, "alice123");
        JSONObject sent = post(Api.addLeads(), EntegyTools.getUnsyncedScans(activity));
        // a team scan keeps this device's unsynced leads
        page.syncedleadsresponse(new JSONObject().put("callback", "synced").put("teamScans", true).put("response", sent).toString());
        reply("synced");
        assertEquals(2, count("SELECT count(*) FROM lead_lead"));
        assertEquals(2, count("SELECT count(*) FROM lead_unsynced_lead"));

        page.emptydb("{}");
        // emptydb clears the profile table and both lead tables.
        assertEquals(0, count("SELECT count(*) FROM prf_profile") + count("SELECT count(*) FROM lead_unsynced_lead") + count("SELECT count(*) FROM lead_lead"));
    }

    @Test
    public void pageSavesNotes() throws Exception {
        openPage();
        page.savenote(js("{'callback':'noted','badgeReference':'B100001','note':'Wants a demo','created':'2026-09-10 10:00:00'}"));
        reply("noted");
        page.savenote(js("{'callback':'noted','badgeReference':'VIS-7Q2K','note':'Call after the show','created':'2026-09-10 11:00:00'}"));
        reply("noted");
        try (Cursor notes = new DatabaseManager(activity).getDB().rawQuery("SELECT * FROM lead_unsynced_note ORDER BY created", null)) {
            assertEquals(2, notes.getCount());
            notes.moveToLast();
            // Ordered by created, the last row is the later note. Column 0 holds the badge and
            // column 1 the note text.
            assertEquals("VIS-7Q2K|Call after the show", notes.getString(0) + "|" + notes.getString(1));
        }
    }
}

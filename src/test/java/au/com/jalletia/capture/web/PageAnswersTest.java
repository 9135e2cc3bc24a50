/*
 * Drives the web page's qualifying-answer calls. It stores a profile, adds answer submissions
 * keyed by profile id or by badge only, reads them back both ways, lists the unsynced ones, and
 * marks them synced by profile id. Each call names a callback, and the test reads that callback's
 * result with reply before the next step.
 */
package au.com.jalletia.capture.web;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class PageAnswersTest extends WebPageTest {

    @Test
    public void pageStoresAnswersByProfileOrBadgeAndMarksThemSynced() throws Exception {
        openPage();
        page.syncleads(js("{'callback':'stored','leads':[],'profiles':[{'ProfileId':'p1','BadgeReference':'B100001','FirstName':'Sam','LastName':'Lee'}]}"));
        reply("stored");
        page.addqualifyinganswers(js("{'callback':'added','submissions':["
                + "{'leadProfileId':'p1','editedTime':'2026-09-10 10:00:00','exhibitorProfileId':'e1','synced':false,'rating':4,"
                + "'answers':[{'questionId':1,'answer':'4'},{'questionId':3,'answer':'Speakers'}]},"
                + "{'leadProfileId':'','badgeReference':'VIS-7Q2K','editedTime':'2026-09-10 10:05:00','exhibitorProfileId':'e1','synced':false,'rating':2,"
                + "'answers':[{'questionId':2,'answer':'Yes'}]}]}"));
        reply("added");
        // answered again, the new answers replace the old ones
        page.addqualifyinganswers(js("{'callback':'added','submissions':[{'leadProfileId':'p1','editedTime':'2026-09-10 11:00:00','exhibitorProfileId':'e1','synced':false,'rating':5,"
                + "'answers':[{'questionId':1,'answer':'5'},{'questionId':3,'answer':'Cables'}]}]}"));
        reply("added");

        page.getqualifyinganswers(js("{'callback':'byProfile','profileId':'p1'}"));
        JSONObject byProfile = new JSONObject(reply("byProfile"));
        assertEquals("e1|5|2026-09-10 11:00:00", byProfile.getString("exhibitorProfileId") + "|" + byProfile.getString("rating") + "|" + byProfile.getString("editedTime"));
        // Values come back as strings: a questionId sent as the number 1 returns as "1", and the
        // rating returns as "5".
        assertEquals("[{\"questionId\":\"1\",\"answer\":\"5\"},{\"questionId\":\"3\",\"answer\":\"Cables\"}]", byProfile.getJSONArray("answers").toString());
        page.getqualifyinganswers(js("{'callback':'byBadge','badgeReference':'VIS-7Q2K'}"));
        assertEquals("Yes", new JSONObject(reply("byBadge")).getJSONArray("answers").getJSONObject(0).getString("answer"));

        page.getunsyncedqualifyingquestions(js("{'callback':'unsynced'}"));
        JSONArray unsynced = new JSONArray(reply("unsynced"));
        // Two unsynced rows, one for each lead. Answering again replaced the profile's earlier
        // submission instead of adding a third row.
        assertEquals(2, unsynced.length());
        // the replaced submission is the newer row
        assertEquals("VIS-7Q2K", unsynced.getJSONObject(0).getString("leadBadgeReference"));
        assertEquals(1, unsynced.getJSONObject(0).getJSONArray("answers").length());
        assertEquals(5, unsynced.getJSONObject(1).getInt("rating"));
        assertEquals("Cables", unsynced.getJSONObject(1).getJSONArray("answers").getJSONObject(1).getString("answer"));

        page.syncsuccessqualifyingquestions(js("{'callback':'sent','profileIds':['p1']}"));
        reply("sent");
        page.getunsyncedqualifyingquestions(js("{'callback':'unsynced'}"));
        // Only the profile's submission is marked synced, so the badge-only one is still unsynced.
        assertEquals(1, new JSONArray(reply("unsynced")).length());
    }
}

// Stand-in for the app's backend server: answers the app's signed (HS256 JWT) POSTs with the JSON
// envelope {"response", "message", ...}, keeping all state in memory, seeded from data.json.
package stubserver;

import au.com.jalletia.capture.BuildSettings;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {

    private static final String EMPTY_GUID = "00000000-0000-0000-0000-000000000000";
    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final HttpServer server;
    private final String address;
    private final JSONObject state;
    private final SecureRandom random = new SecureRandom();

    private StubServer(HttpServer server, JSONObject seed) throws JSONException {
        this.server = server;
        this.address = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        this.state = seed;
        for (String key : new String[]{"devices", "sessions", "questions"}) state.put(key, new JSONObject());
        for (String key : new String[]{"leads", "submissions", "notes", "exports", "feedback", "deviceLogs", "recoveries"}) {
            state.put(key, new JSONArray());
        }
        state.put("nextId", 1000);
    }

    /** Starts a server on 127.0.0.1 (port 0 picks a free one) with freshly seeded state. */
    public static StubServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        StubServer stub;
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/data.json")) {
            stub = new StubServer(http, new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        http.createContext("/", stub::handle);
        http.start();
        return stub;
    }

    public String address() {
        return address;
    }

    public void stop() {
        server.stop(0);
    }

    /** A copy of the whole in-memory state, for tests to check what the server recorded. */
    public synchronized JSONObject state() {
        try {
            return new JSONObject(state.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        StubServer stub = start(Integer.getInteger("stub.port", 0));
        System.out.println("Stand-in server at " + stub.address());
        Thread.currentThread().join();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().substring(1);
        int code;
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            if ("POST".equals(method)) {
                String jwt = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JSONObject reply = post(path, jwt.trim());
                code = reply.getInt("response");
                body = reply.toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("Register")) {
                code = 200;
                type = "text/html; charset=utf-8";
                body = registerPage(query(exchange.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8);
            } else if (path.equals(event().getJSONObject("project").getString("iconUrl"))) {
                code = 200;
                type = "image/png";
                body = png(Integer.parseInt(event().getJSONObject("design").getString("headerColour").substring(1), 16));
            } else {
                code = 404;
                type = "text/plain; charset=utf-8";
                body = "not found".getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = 500;
            body = ("{\"response\":500,\"message\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        // HTTP status = the envelope's code, except 204 and 205, whose HTTP form may carry no body
        // (OkHttp rejects one): those go as HTTP 200, as the app reads only the body.
        exchange.sendResponseHeaders(code == 204 || code == 205 ? 200 : code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        System.out.println(method + " " + path + " -> " + code);
    }

    // ---- protocol ----

    private JSONObject post(String path, String jwt) throws Exception {
        String[] parts = jwt.split("\\.");
        JSONObject claims;
        try {
            claims = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
            Base64.getUrlDecoder().decode(parts[2]);
        } catch (IllegalArgumentException | IndexOutOfBoundsException | JSONException e) {
            return reply(415, "unauthorised: the request is not a signed token");
        }
        String device = claims.optString("deviceId");
        byte[] key;
        if (path.equals("Device/Register")) {
            key = registrationKey();
        } else {
            JSONObject known = state.getJSONObject("devices").optJSONObject(device);
            if (known == null) return reply(415, "unauthorised: unknown device");
            key = known.getString("deviceSecret").getBytes(StandardCharsets.UTF_8);
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        byte[] expected = mac.doFinal((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
        if (!MessageDigest.isEqual(expected, Base64.getUrlDecoder().decode(parts[2]))) {
            return reply(415, "unauthorised: bad signature");
        }

        switch (path) {
            case "Device/Register": return registerDevice(claims);
            case "Project/RequestApi":
                return claims.optString("accessCode").equalsIgnoreCase(event().getString("accessCode"))
                        ? reply(200, "OK").put("apiAddress", address)
                        : reply(425, "No event was found for that code");
            case "Project/Request":
                return claims.optString("eventCode").equalsIgnoreCase(event().getString("eventCode"))
                        ? project(null) : reply(404, "No event was found for that code");
            case "Project/LoginInformation": {
                JSONObject info = copy(state.getJSONObject("loginInformation"));
                for (String url : new String[]{"loginUrl", "recoveryUrl", "registrationUrl"}) {
                    info.put(url, address + info.getString(url));
                }
                return merge(reply(200, "OK"), info);
            }
            case "Login": return login(device, claims);
            case "Recovery": {
                String email = claims.optString("email");
                if (account("usernameLine", email) == null) return reply(404, "No account uses " + email);
                state.getJSONArray("recoveries").put(new JSONObject().put("email", email).put("time", now()));
                return reply(200, "Recovery details have been sent to " + email);
            }
            case "Exhibitor/CheckCode":
                return exhibitor("exhibitorCode", claims.optString("exhibitorCode")) != null
                        ? reply(200, "OK") : reply(404, "That exhibitor code was not found");
            case "Feedback/Add":
                state.getJSONArray("feedback").put(strip(claims));
                return reply(200, "Thank you for your feedback");
            case "Device/AddLog": {
                JSONArray logs = claims.optJSONArray("logs");
                for (int i = 0; logs != null && i < logs.length(); i++) {
                    state.getJSONArray("deviceLogs").put(copy(logs.getJSONObject(i)).put("deviceId", device).put("received", now()));
                }
                return reply(200, "OK");
            }
            default:
        }

        JSONObject me = profile("profileId", state.getJSONObject("sessions").optString(device));
        if (me == null) return reply(401, "The device is not logged in");
        JSONObject link = link(me);
        switch (path) {
            case "Profile/Details": return reply(200, "OK").put("profileObject", profileObject(me));
            case "Team/InviteDetails": {
                if (link == null) return reply(404, "No invite found");
                JSONObject exhibitor = exhibitor("moduleId", link.getString("moduleId"));
                return reply(200, "OK").put("conditions", copy(exhibitor.getJSONArray("conditions")))
                        .put("exhibitorName", exhibitor.getString("exhibitorName"));
            }
            case "Team/AcceptInvite":
                if (link == null) return reply(404, "No invite found");
                link.put("flags", link.getInt("flags") | 1);
                return reply(200, "Invite accepted");
            case "Team/RejectInvite": {
                if (link == null) return reply(404, "No invite found");
                JSONArray kept = new JSONArray();
                JSONArray links = me.getJSONArray("profileModuleLinks");
                for (int i = 0; i < links.length(); i++) if (links.get(i) != link) kept.put(links.get(i));
                me.put("profileModuleLinks", kept);
                state.getJSONObject("sessions").remove(device);
                return reply(200, "Invite declined");
            }
            case "Leads/ProfileDetails": {
                JSONObject lead = profile("profileId", claims.optString("leadProfileId"));
                if (lead == null) return reply(404, "Profile not found");
                return reply(200, "OK")
                        .put("profile", new JSONObject().put("contactNumber", lead.optString("contactNumber"))
                                .put("contactEmail", lead.optString("contactEmail")))
                        .put("profileFields", copy(lead.optJSONArray("profileFields")));
            }
            default:
        }

        if (link == null) return reply(403, "The profile is not on an exhibitor team");
        int module = link.getInt("moduleId");
        switch (path) {
            case "Project/Details": return project(exhibitor("moduleId", "" + module).getString("exhibitorCode"));
            case "Exhibitor/Name":
                return reply(200, "OK").put("exhibitorName", exhibitor("moduleId", "" + module).getString("exhibitorName"));
            case "Team/List": return teamList(module);
            case "Team/AddMember": return addTeamMember(module, claims);
            case "Leads/All": return allLeads(module, claims);
            case "Leads/Add": return addLeads(module, me, device, claims);
            case "Leads/Export": return exportLeads(module, me, claims);
            case "QualifyingQuestions/All":
                return reply(200, "OK").put("editable", true).put("qualifyingQuestions", copy(questions(module)));
            case "QualifyingQuestions/Modify": return modifyQuestions(module, claims);
            case "QualifyingQuestions/AllSubmissions": return allSubmissions(module, claims);
            case "QualifyingQuestions/SubmitForm": return submitForms(module, me, claims);
            case "Notes/All": return allNotes(module, claims);
            case "Notes/Add": return addNotes(module, me, claims);
            default: return reply(404, "Unknown endpoint " + path);
        }
    }

    /** Registration signing key: the UTF-8 bytes of Base64(key1 XOR key2), as DownloadingController builds it. */
    private static byte[] registrationKey() {
        byte[] k = new byte[40];
        for (int i = 0; i < 40; i++) k[i] = (byte) (BuildSettings.key1[i] ^ BuildSettings.key2[i]);
        return Base64.getEncoder().encodeToString(k).getBytes(StandardCharsets.UTF_8);
    }

    // ---- endpoints ----

    private JSONObject registerDevice(JSONObject claims) throws JSONException {
        String id = UUID.randomUUID().toString();
        StringBuilder secret = new StringBuilder();
        for (int i = 0; i < 64; i++) secret.append(LETTERS.charAt(random.nextInt(LETTERS.length())));
        state.getJSONObject("devices").put(id, new JSONObject().put("deviceSecret", secret.toString())
                .put("device", claims).put("registered", now()));
        System.out.println("registered device " + id);
        return reply(200, "OK").put("deviceId", id).put("deviceSecret", secret.toString());
    }

    private JSONObject project(String teamCode) throws JSONException {
        JSONObject event = event();
        JSONObject project = copy(event.getJSONObject("project"));
        project.put("iconUrl", address + project.getString("iconUrl"));
        JSONObject reply = reply(200, "OK").put("project", project).put("design", copy(event.getJSONObject("design")))
                .put("badgeRegex", copy(event.getJSONArray("badgeRegex")))
                .put("projectLoginHelpMessage", copy(event.getJSONObject("projectLoginHelpMessage")));
        if (teamCode != null) reply.put("captureTeamInfo", copy(event.getJSONObject("captureTeamInfo")).put("teamCode", teamCode));
        return reply;
    }

    private JSONObject login(String device, JSONObject claims) throws JSONException {
        JSONObject account = account("usernameLine", claims.optString("usernameLine"));
        if (account == null || !account.getString("passwordLine").equals(claims.optString("passwordLine"))) {
            return reply(401, "Invalid login details");
        }
        if (account.getBoolean("mustSetPassword")) {
            String newPassword = claims.optString("newPassword");
            if (newPassword.isEmpty()) return reply(205, "A new password must be set");
            account.put("passwordLine", newPassword).put("mustSetPassword", false);
        }
        state.getJSONObject("sessions").put(device, account.getString("profileId"));
        return reply(200, "OK").put("profileObject", profileObject(profile("profileId", account.getString("profileId"))));
    }

    private JSONObject teamList(int module) throws JSONException {
        JSONArray members = new JSONArray();
        JSONArray pending = new JSONArray();
        JSONArray profiles = state.getJSONArray("profiles");
        for (int i = 0; i < profiles.length(); i++) {
            JSONObject p = profiles.getJSONObject(i);
            JSONObject link = link(p);
            if (link == null || link.getInt("moduleId") != module) continue;
            JSONObject view = leadView(p, module).put("contactNumber", p.optString("contactNumber"))
                    .put("contactEmail", p.optString("contactEmail"));
            ((link.getInt("flags") & 1) == 1 ? members : pending).put(view);
        }
        return reply(200, "OK").put("teamMembers", members).put("pendingTeamMembers", pending);
    }

    private JSONObject addTeamMember(int module, JSONObject claims) throws JSONException {
        String email = claims.optString("emailAddress");
        JSONObject p = !email.isEmpty() ? profile("contactEmail", email) : profile("badgeReference", claims.optString("badgeReference"));
        if (p == null) {
            return reply(400, (email.isEmpty() ? "Badge " + claims.optString("badgeReference") : email) + " is not registered for this event");
        }
        JSONObject link = link(p);
        if (link != null) {
            return link.getInt("moduleId") == module ? reply(205, "Already on this team") : reply(454, "Already on another team");
        }
        p.getJSONArray("profileModuleLinks").put(new JSONObject().put("templateId", 86).put("moduleId", module).put("flags", 0));
        return reply(200, "Invite sent").put("displayName", displayName(p));
    }

    private JSONObject allLeads(int module, JSONObject claims) throws JSONException {
        String after = claims.optString("afterDate");
        JSONArray matching = new JSONArray();
        JSONArray leads = state.getJSONArray("leads");
        for (int i = 0; i < leads.length(); i++) {
            JSONObject lead = leads.getJSONObject(i);
            if (lead.getInt("moduleId") == module && lead.getString("serverCreated").compareTo(after) >= 0) matching.put(lead);
        }
        JSONObject pagination = claims.optJSONObject("pagination");
        int start = pagination == null ? 0 : Math.max(0, pagination.optInt("start"));
        int limit = pagination == null || pagination.optInt("limit") <= 0 ? 500 : pagination.optInt("limit");
        JSONArray page = new JSONArray();
        Map<String, JSONObject> profiles = new HashMap<>();
        for (int i = start; i < Math.min(matching.length(), start + limit); i++) {
            JSONObject lead = matching.getJSONObject(i);
            page.put(new JSONObject().put("leadId", lead.getString("leadId"))
                    .put("scannerProfileId", lead.getString("scannerProfileId"))
                    .put("leadProfileId", lead.getString("leadProfileId"))
                    .put("clientCreated", lead.getString("clientCreated")).put("serverCreated", lead.getString("serverCreated")));
            profiles.put(lead.getString("leadProfileId"), leadView(profile("profileId", lead.getString("leadProfileId")), module));
        }
        return reply(200, "OK").put("profiles", new JSONArray(profiles.values())).put("leads", page)
                .put("pagination", new JSONObject().put("start", start).put("limit", limit).put("count", matching.length()));
    }

    private JSONObject addLeads(int module, JSONObject me, String device, JSONObject claims) throws JSONException {
        JSONArray in = claims.optJSONArray("leads");
        JSONArray leads = state.getJSONArray("leads");
        JSONArray outLeads = new JSONArray();
        Map<String, JSONObject> profiles = new HashMap<>();
        String scanner = me.getString("profileId");
        for (int i = 0; in != null && i < in.length(); i++) {
            String badge = in.getJSONObject(i).optString("badgeReference");
            String time = in.getJSONObject(i).optString("leadTime");
            if (badge.isEmpty()) continue;
            JSONObject p = profileFor("", badge);
            JSONObject lead = null;
            for (int j = 0; j < leads.length() && lead == null; j++) {
                JSONObject l = leads.getJSONObject(j);
                if (l.getString("scannerProfileId").equals(scanner) && l.getString("badgeReference").equals(badge)
                        && l.getString("clientCreated").equals(time)) lead = l;
            }
            if (lead == null) {
                lead = new JSONObject().put("leadId", UUID.randomUUID().toString()).put("moduleId", module)
                        .put("deviceId", device).put("scannerProfileId", scanner).put("leadProfileId", p.getString("profileId"))
                        .put("badgeReference", badge).put("clientCreated", time).put("serverCreated", now());
                leads.put(lead);
            }
            outLeads.put(new JSONObject().put("leadId", lead.getString("leadId")).put("deviceId", lead.getString("deviceId"))
                    .put("scannerProfileId", scanner).put("leadProfileId", lead.getString("leadProfileId"))
                    .put("clientCreated", time).put("serverCreated", lead.getString("serverCreated")));
            profiles.put(p.getString("profileId"), leadView(p, module));
        }
        return reply(200, "OK").put("profiles", new JSONArray(profiles.values())).put("leads", outLeads);
    }

    private JSONObject exportLeads(int module, JSONObject me, JSONObject claims) throws JSONException {
        JSONArray emails = claims.optJSONArray("emailAddresses");
        if (emails == null || emails.length() == 0) return reply(400, "Choose at least one email address");
        if (emails.length() > 10) return reply(400, "Leads can be sent to at most 10 email addresses");
        boolean mine = claims.optBoolean("onlyMyLeads");
        int count = 0;
        JSONArray leads = state.getJSONArray("leads");
        for (int i = 0; i < leads.length(); i++) {
            JSONObject lead = leads.getJSONObject(i);
            if (lead.getInt("moduleId") == module && (!mine || lead.getString("scannerProfileId").equals(me.getString("profileId")))) count++;
        }
        if (count == 0) return reply(201, "There are no leads to export");
        state.getJSONArray("exports").put(new JSONObject().put("moduleId", module).put("profileId", me.getString("profileId"))
                .put("emailAddresses", copy(emails)).put("onlyMyLeads", mine).put("leadCount", count).put("time", now()));
        return reply(200, count + " leads have been sent to " + emails.length() + " address(es)");
    }

    private JSONObject modifyQuestions(int module, JSONObject claims) throws JSONException {
        JSONArray list = copy(claims.optJSONArray("qualifyingQuestions"));
        for (int i = 0; i < list.length(); i++) {
            JSONObject q = list.getJSONObject(i);
            if (q.optInt("questionId") <= 0) q.put("questionId", nextId());
            JSONArray options = q.optJSONArray("options");
            for (int j = 0; options != null && j < options.length(); j++) {
                if (options.getJSONObject(j).optInt("optionId") <= 0) options.getJSONObject(j).put("optionId", nextId());
            }
        }
        state.getJSONObject("questions").put("" + module, list);
        return reply(200, "Questions saved").put("qualifyingQuestions", copy(list));
    }

    private JSONObject allSubmissions(int module, JSONObject claims) throws JSONException {
        String after = claims.optString("editedAfter");
        JSONArray matching = new JSONArray();
        JSONArray submissions = state.getJSONArray("submissions");
        for (int i = 0; i < submissions.length(); i++) {
            JSONObject s = submissions.getJSONObject(i);
            if (s.getInt("moduleId") != module || s.getString("serverEdited").compareTo(after) < 0) continue;
            matching.put(new JSONObject().put("leadProfileId", s.getString("leadProfileId"))
                    .put("badgeReference", s.getString("badgeReference")).put("editedTime", s.getString("editedTime"))
                    .put("exhibitorProfileId", s.getString("exhibitorProfileId")).put("synced", true)
                    .put("rating", s.getInt("rating")).put("answers", copy(s.getJSONArray("answers"))));
        }
        JSONObject pagination = claims.optJSONObject("pagination");
        int start = pagination == null ? 0 : Math.max(0, pagination.optInt("start"));
        int limit = pagination == null || pagination.optInt("limit") <= 0 ? 500 : pagination.optInt("limit");
        JSONArray page = new JSONArray();
        for (int i = start; i < Math.min(matching.length(), start + limit); i++) page.put(matching.get(i));
        return reply(200, "OK").put("submissions", page)
                .put("pagination", new JSONObject().put("start", start).put("limit", limit).put("count", matching.length()));
    }

    private JSONObject submitForms(int module, JSONObject me, JSONObject claims) throws JSONException {
        JSONArray forms = claims.optJSONArray("forms");
        JSONArray submissions = state.getJSONArray("submissions");
        JSONArray out = new JSONArray();
        for (int i = 0; forms != null && i < forms.length(); i++) {
            JSONObject form = forms.getJSONObject(i);
            JSONObject p = profileFor(form.optString("leadProfileId"), form.optString("leadBadgeReference"));
            if (p == null) continue;
            JSONObject s = null;
            for (int j = 0; j < submissions.length() && s == null; j++) {
                JSONObject old = submissions.getJSONObject(j);
                if (old.getInt("moduleId") == module && old.getString("leadProfileId").equals(p.getString("profileId"))) s = old;
            }
            if (s == null) {
                s = new JSONObject().put("moduleId", module).put("leadProfileId", p.getString("profileId"));
                submissions.put(s);
            }
            String submitted = form.optString("submittedTime");
            s.put("badgeReference", p.getString("badgeReference")).put("exhibitorProfileId", me.getString("profileId"))
                    .put("editedTime", submitted.isEmpty() ? now() : submitted).put("serverEdited", now())
                    .put("rating", form.optInt("rating")).put("answers", answers(form.optJSONArray("answers")));
            out.put(new JSONObject().put("profileId", p.getString("profileId")).put("badgeReference", p.getString("badgeReference")));
        }
        return reply(200, "OK").put("profiles", out);
    }

    private JSONObject allNotes(int module, JSONObject claims) throws JSONException {
        String after = claims.optString("afterDate");
        JSONArray out = new JSONArray();
        JSONArray notes = state.getJSONArray("notes");
        for (int i = 0; i < notes.length(); i++) {
            JSONObject n = notes.getJSONObject(i);
            if (n.getInt("moduleId") != module || n.getString("serverEdited").compareTo(after) < 0) continue;
            JSONObject note = new JSONObject().put("noteId", n.getString("noteId"))
                    .put("creator", new JSONObject().put("profileId", n.getString("creatorProfileId")))
                    .put("noteText", n.getString("noteText")).put("created", n.getString("created")).put("deleted", false);
            note.put("leadProfile", n.getString("leadProfileId").isEmpty() ? JSONObject.NULL
                    : new JSONObject().put("profileId", n.getString("leadProfileId")).put("badgeReference", n.getString("badgeReference")));
            out.put(note);
        }
        return reply(200, "OK").put("notes", out);
    }

    private JSONObject addNotes(int module, JSONObject me, JSONObject claims) throws JSONException {
        JSONArray in = claims.optJSONArray("notes");
        JSONArray notes = state.getJSONArray("notes");
        JSONArray ids = new JSONArray();
        for (int i = 0; in != null && i < in.length(); i++) {
            JSONObject given = in.getJSONObject(i);
            JSONObject n = null;
            for (int j = 0; j < notes.length() && n == null; j++) {
                JSONObject old = notes.getJSONObject(j);
                if (old.getInt("moduleId") == module && old.getString("noteId").equals(given.optString("noteId"))) n = old;
            }
            if (n == null) {
                n = new JSONObject().put("noteId", UUID.randomUUID().toString()).put("moduleId", module)
                        .put("creatorProfileId", me.getString("profileId"));
                notes.put(n);
            }
            JSONObject p = profileFor(given.optString("leadProfileId"), given.optString("badgeReference"));
            n.put("leadProfileId", p == null ? "" : p.getString("profileId")).put("badgeReference", p == null ? "" : p.getString("badgeReference"))
                    .put("noteText", given.optString("noteText")).put("created", given.optString("created")).put("serverEdited", now());
            ids.put(n.getString("noteId"));
        }
        return reply(200, "OK").put("noteIds", ids);
    }

    /** GET Register?deviceId=…&exhibitorCode=…: a form; submitted with names, it registers a team member and logs the device in. */
    private String registerPage(Map<String, String> q) throws JSONException {
        JSONObject exhibitor = exhibitor("exhibitorCode", q.getOrDefault("exhibitorCode", ""));
        String device = q.getOrDefault("deviceId", "");
        String head = "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"></head><body>";
        if (exhibitor == null || !state.getJSONObject("devices").has(device)) {
            return head + "<p>Unknown exhibitor code or device.</p></body></html>";
        }
        if (q.getOrDefault("firstName", "").isEmpty()) {
            return head + "<h3>Join " + html(exhibitor.getString("exhibitorName")) + "</h3><form method=\"get\" action=\"Register\">"
                    + "<input type=\"hidden\" name=\"deviceId\" value=\"" + html(device) + "\">"
                    + "<input type=\"hidden\" name=\"exhibitorCode\" value=\"" + html(q.get("exhibitorCode")) + "\">"
                    + "<p>First name <input name=\"firstName\"></p><p>Last name <input name=\"lastName\"></p>"
                    + "<p>Email <input name=\"email\" type=\"email\"></p><p><button type=\"submit\">Register</button></p></form></body></html>";
        }
        JSONObject p = new JSONObject().put("profileId", UUID.randomUUID().toString()).put("badgeReference", "")
                .put("title", "").put("firstName", q.get("firstName")).put("lastName", q.getOrDefault("lastName", ""))
                .put("position", "").put("organisation", exhibitor.getString("exhibitorName"))
                .put("contactNumber", "").put("contactEmail", q.getOrDefault("email", "")).put("profileFields", new JSONArray())
                .put("profileModuleLinks", new JSONArray().put(new JSONObject().put("templateId", 86)
                        .put("moduleId", exhibitor.getInt("moduleId")).put("flags", 0)));
        state.getJSONArray("profiles").put(p);
        state.getJSONObject("sessions").put(device, p.getString("profileId"));
        String login = new JSONObject().put("profileObject", profileObject(p)).toString();
        return head + "<p>Registered.</p><script>Android.loggedIn(" + JSONObject.quote(login).replace("</", "<\\/")
                + ");</script></body></html>";
    }

    // ---- helpers ----

    private JSONObject event() throws JSONException {
        return state.getJSONObject("event");
    }

    private static JSONObject reply(int code, String message) throws JSONException {
        return new JSONObject().put("response", code).put("message", message);
    }

    private static JSONObject merge(JSONObject into, JSONObject from) throws JSONException {
        JSONArray names = from.names();
        for (int i = 0; names != null && i < names.length(); i++) into.put(names.getString(i), from.get(names.getString(i)));
        return into;
    }

    private static JSONObject copy(JSONObject o) throws JSONException {
        return new JSONObject(o.toString());
    }

    private static JSONArray copy(JSONArray a) throws JSONException {
        return a == null ? new JSONArray() : new JSONArray(a.toString());
    }

    /** The request's own fields, without the four the app adds to every signed request. */
    private static JSONObject strip(JSONObject claims) throws JSONException {
        JSONObject o = copy(claims);
        for (String key : new String[]{"projectId", "exhibitorModuleId", "requestNounce"}) o.remove(key);
        return o.put("received", now());
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private int nextId() throws JSONException {
        int id = state.getInt("nextId");
        state.put("nextId", id + 1);
        return id;
    }

    private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        for (int i = 0; value != null && !value.isEmpty() && i < array.length(); i++) {
            if (array.getJSONObject(i).optString(key).equalsIgnoreCase(value)) return array.getJSONObject(i);
        }
        return null;
    }

    private JSONObject profile(String key, String value) throws JSONException {
        return find(state.getJSONArray("profiles"), key, value);
    }

    private JSONObject account(String key, String value) throws JSONException {
        return find(state.getJSONArray("accounts"), key, value);
    }

    private JSONObject exhibitor(String key, String value) throws JSONException {
        return find(state.getJSONArray("exhibitors"), key, value);
    }

    /** The profile's exhibitor-area link (templateId 86), or null. */
    private static JSONObject link(JSONObject profile) throws JSONException {
        JSONArray links = profile.getJSONArray("profileModuleLinks");
        for (int i = 0; i < links.length(); i++) {
            if (links.getJSONObject(i).getInt("templateId") == 86 && links.getJSONObject(i).getInt("moduleId") != 0) {
                return links.getJSONObject(i);
            }
        }
        return null;
    }

    /** The profile with this id (not the empty GUID), else the one with this badge; an unknown badge gets a new minimal profile. */
    private JSONObject profileFor(String profileId, String badge) throws JSONException {
        JSONObject p = EMPTY_GUID.equals(profileId) ? null : profile("profileId", profileId);
        if (p == null) p = profile("badgeReference", badge);
        if (p == null && badge != null && !badge.isEmpty()) {
            p = new JSONObject().put("profileId", UUID.randomUUID().toString()).put("badgeReference", badge)
                    .put("title", "").put("firstName", "").put("lastName", "").put("position", "").put("organisation", "")
                    .put("contactNumber", "").put("contactEmail", "").put("profileFields", new JSONArray())
                    .put("profileModuleLinks", new JSONArray());
            state.getJSONArray("profiles").put(p);
        }
        return p;
    }

    private static String displayName(JSONObject p) {
        return (p.optString("firstName") + " " + p.optString("lastName")).trim();
    }

    /** A profile as lead lists carry it, with this team's latest rating of it. */
    private JSONObject leadView(JSONObject p, int module) throws JSONException {
        int rating = 0;
        JSONArray submissions = state.getJSONArray("submissions");
        for (int i = 0; i < submissions.length(); i++) {
            JSONObject s = submissions.getJSONObject(i);
            if (s.getInt("moduleId") == module && s.getString("leadProfileId").equals(p.getString("profileId"))) rating = s.getInt("rating");
        }
        return new JSONObject().put("profileId", p.getString("profileId")).put("badgeReference", p.optString("badgeReference"))
                .put("title", p.optString("title")).put("firstName", p.optString("firstName")).put("lastName", p.optString("lastName"))
                .put("position", p.optString("position")).put("organisation", p.optString("organisation"))
                .put("image", p.optString("image")).put("rating", rating);
    }

    /** A profile as login and profileDetails carry it. */
    private static JSONObject profileObject(JSONObject p) throws JSONException {
        return new JSONObject().put("publicId", p.getString("profileId")).put("title", p.optString("title"))
                .put("firstName", p.optString("firstName")).put("lastName", p.optString("lastName"))
                .put("displayName", displayName(p)).put("internalReference", "").put("externalReference", "")
                .put("badgeReference", p.optString("badgeReference")).put("organisation", p.optString("organisation"))
                .put("position", p.optString("position")).put("contactNumber", p.optString("contactNumber"))
                .put("permissions", "").put("image", p.optString("image")).put("email", p.optString("contactEmail"))
                .put("active", true).put("profileModuleLinks", copy(p.getJSONArray("profileModuleLinks")));
    }

    private static JSONArray answers(JSONArray in) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; in != null && i < in.length(); i++) {
            out.put(new JSONObject().put("questionId", in.getJSONObject(i).optInt("questionId"))
                    .put("answer", in.getJSONObject(i).optString("answer")));
        }
        return out;
    }

    private JSONArray questions(int module) throws JSONException {
        JSONObject all = state.getJSONObject("questions");
        if (!all.has("" + module)) all.put("" + module, copy(state.getJSONArray("qualifyingQuestions")));
        return all.getJSONArray("" + module);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A 16x16 PNG of one solid colour (the project icon placeholder). */
    private static byte[] png(int rgb) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < 16; y++) {
                z.write(0);
                for (int x = 0; x < 16; x++) z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        data.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(data, "IHDR", new byte[]{0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0});
        chunk(data, "IDAT", pixels.toByteArray());
        chunk(data, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.writeInt(data.length);
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}

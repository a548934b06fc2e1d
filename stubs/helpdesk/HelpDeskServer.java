/*
 * Stand-in for the app's help-desk server (TmsAdmin/TmsUser web services): answers the paths of
 * utils/Constants, as the app sends and parses them, on 127.0.0.1 from its own data (seed.json),
 * keeps the changes made by the calls (logins, assignments, new tickets, comments, state changes,
 * uploaded files) in memory and lets tests read them back.
 */
package helpdesk;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpDeskServer implements HttpHandler {

    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final String WS = "/TmsAdmin/ws/";
    /** Keys of the ticket object as the app reads it (PopulateJSON); a seed ticket without one sends it as null. */
    private static final String[] TICKET_KEYS = {"id", "ticketNumber", "ticketSummary", "ticketDescription", "orgId",
            "b2BOrgId", "b2bOrgName", "b2BUserId", "userNameB2B", "contractId", "contractNumber", "b2bBranch",
            "b2bBranchName", "slaId", "priorityId", "priorityName", "deptName", "ticketTypename", "impactName",
            "username", "dateCreated", "userAssigned", "resolutionTime", "stateId", "status", "state",
            "agentReadStatus", "adminReadStatus"};

    private final HttpServer server;
    private final String seedText;
    private JSONObject seed;
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    /** Tickets of both kinds; key "kind" is "user" or "internal", key "history" holds all comments. */
    private final List<JSONObject> tickets = new ArrayList<>();
    /** token -> {userName, orgId, orgCode} */
    private final Map<String, String[]> sessions = new HashMap<>();
    private final List<String> uploadedFiles = new ArrayList<>();
    private final Map<String, byte[]> fileData = new HashMap<>();
    private final Map<String, Map<String, String>> forms = new HashMap<>();
    private int nextId = 1;

    // The current request: its caller, and its parameters (form fields of a POST, else headers).
    private String user, orgId, orgCode;
    private Map<String, String> form;
    private Headers headers;

    public static HelpDeskServer start(int port, String seedPath) throws IOException, JSONException {
        return new HelpDeskServer(port, new String(Files.readAllBytes(Paths.get(seedPath)), "UTF-8"));
    }

    public static void main(String[] args) throws Exception {
        HelpDeskServer s = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/helpdesk/seed.json");
        System.out.println("HelpDeskServer listening on 127.0.0.1:" + s.getPort());
    }

    private HelpDeskServer(int port, String seedText) throws IOException, JSONException {
        this.seedText = seedText;
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Drops every change and session and starts again from the seed data. */
    public synchronized void reset() throws JSONException {
        seed = new JSONObject(seedText);
        users.clear();
        tickets.clear();
        sessions.clear();
        uploadedFiles.clear();
        fileData.clear();
        forms.clear();
        nextId = 1;
        JSONArray u = seed.getJSONArray("users");
        for (int i = 0; i < u.length(); i++) {
            users.put(u.getJSONObject(i).getString("userName"), u.getJSONObject(i));
        }
        load(seed.getJSONArray("userTickets"), "user");
        load(seed.getJSONArray("internalTickets"), "internal");
        JSONArray bulk = seed.optJSONArray("bulk");
        for (int i = 0; bulk != null && i < bulk.length(); i++) {
            JSONObject b = bulk.getJSONObject(i);
            String template = b.getJSONObject("template").toString();
            JSONArray made = new JSONArray();
            for (int n = 1; n <= b.getInt("count"); n++) {
                String id = String.valueOf(b.getInt("firstId") + n - 1);
                made.put(new JSONObject(template.replace("{id}", id).replace("{n}", String.valueOf(n))).put("id", id));
            }
            load(made, b.getString("kind"));
        }
    }

    private void load(JSONArray list, String kind) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            JSONObject t = list.getJSONObject(i);
            for (String key : TICKET_KEYS) {
                if (!t.has(key)) t.put(key, JSONObject.NULL);
            }
            dated(t, "dateCreated");
            JSONArray h = t.getJSONArray("history");
            for (int j = 0; j < h.length(); j++) dated(h.getJSONObject(j), "updatedTime");
            t.put("kind", kind);
            tickets.add(t);
            nextId = Math.max(nextId, Integer.parseInt(t.getString("id")) + 1);
        }
    }

    private static void dated(JSONObject o, String key) throws JSONException {
        if (o.has("daysAgo")) {
            o.put(key, format(System.currentTimeMillis() - o.getLong("daysAgo") * DAY));
            o.remove("daysAgo");
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // ---- read access for tests ----

    public synchronized JSONObject ticket(String id) {
        for (JSONObject t : tickets) {
            if (t.optString("id").equals(id)) return copy(t);
        }
        return null;
    }

    public synchronized List<JSONObject> tickets() {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : tickets) list.add(copy(t));
        return list;
    }

    public synchronized List<String> uploadedFiles() {
        return new ArrayList<>(uploadedFiles);
    }

    public synchronized byte[] uploadedFile(String name) {
        return fileData.get(name);
    }

    /** The FCM token last registered for the user (mobileFcmRegistration), or null. */
    public synchronized String regId(String userName) {
        return users.get(userName).optString("regId", null);
    }

    /** Last multipart form fields received, per path. */
    public synchronized Map<String, Map<String, String>> lastForms() {
        Map<String, Map<String, String>> m = new HashMap<>();
        for (Map.Entry<String, Map<String, String>> e : forms.entrySet()) {
            m.put(e.getKey(), new LinkedHashMap<>(e.getValue()));
        }
        return m;
    }

    // ---- HTTP ----

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        int code = 200;
        JSONObject reply;
        try {
            reply = dispatch(ex);
            if (reply == null) {
                code = 404;
                reply = error("Request not available");
            }
        } catch (Exception e) {
            reply = error(String.valueOf(e.getMessage()));
        }
        byte[] body = reply.toString().getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    private JSONObject dispatch(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        headers = ex.getRequestHeaders();
        form = null;
        List<String> files = new ArrayList<>();
        if ("POST".equals(ex.getRequestMethod())) {
            form = multipart(ex, files);
            forms.put(path, form);
        }
        if (path.equals("/TmsAdmin/login/check")) {
            JSONObject u = users.get(query(ex, "userName"));
            if (u == null) return new JSONObject().put("status", "2").put("faliure", "No such user.");
            return new JSONObject().put("status", "1").put("orgCode", join(u.getJSONArray("orgCodes"), ","));
        }
        if (path.equals("/TmsAdmin/login/loginAdminTms")) {
            JSONObject u = users.get(p("userName"));
            JSONObject org = find(seed.getJSONArray("orgs"), "orgCode", p("orgCode"));
            if (u == null || org == null || !u.getString("password").equals(p("password"))
                    || !contains(u.getJSONArray("orgCodes"), p("orgCode"))) {
                return error("Invalid username or password.");
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            sessions.put(token, new String[]{p("userName"), org.getString("orgId"), p("orgCode")});
            return ok(new JSONObject().put("token", token).put("orgId", org.getString("orgId"))
                    .put("moduleAccess", u.getString("moduleAccess")));
        }
        if (!path.startsWith(WS) && !path.equals("/TmsUser/ws/historyComments")) return null;
        String[] session = sessions.get(p("token"));
        if (session == null) return error("Unauthorised access, please login again.");
        user = session[0];
        orgId = session[1];
        orgCode = session[2];

        switch (path.startsWith(WS) ? path.substring(WS.length()) : path) {
            case "configurationsAdmin":
                return ok(new JSONObject().put("configurations", seed.getJSONArray("configurations")));
            case "b2bOrgList": {
                JSONArray a = new JSONArray();
                JSONArray orgs = seed.getJSONArray("b2bOrgs");
                for (int i = 0; i < orgs.length(); i++) {
                    JSONObject o = orgs.getJSONObject(i);
                    a.put(new JSONObject().put("b2bOrgId", o.get("b2bOrgId")).put("b2bOrgName", o.get("b2bOrgName")));
                }
                return ok(a);
            }
            case "branchList": {
                JSONArray branches = b2bOrg(p("b2bOrgId")).getJSONArray("branches");
                List<String> items = new ArrayList<>();
                for (int i = 0; i < branches.length(); i++) {
                    JSONObject o = branches.getJSONObject(i);
                    items.add(o.getString("id") + "|" + o.getString("name") + "|" + o.getString("code"));
                }
                return ok(new JSONObject().put("branches", join(new JSONArray(items), ",")));
            }
            case "contractListByBranch": {
                JSONObject b = b2bOrg(p("b2bOrgId"));
                JSONArray contracts = new JSONArray(), people = new JSONArray();
                JSONArray c = b.getJSONArray("contracts"), u = b.getJSONArray("users");
                for (int i = 0; i < c.length(); i++) {
                    JSONObject o = c.getJSONObject(i);
                    if (inBranch(o)) contracts.put(new JSONObject().put("contractId", o.get("contractId"))
                            .put("contractName", o.get("contractName")));
                }
                for (int i = 0; i < u.length(); i++) {
                    JSONObject o = u.getJSONObject(i);
                    if (inBranch(o)) people.put(new JSONObject().put("b2bUserId", o.get("b2bUserId"))
                            .put("name", o.get("name")).put("email", o.get("email")));
                }
                return ok(new JSONObject().put("contracts", contracts).put("users", people));
            }
            case "priorityList":
                return ok(contract(p("contractId")).getJSONArray("priorities"));
            case "mobileFcmRegistration":
                users.get(user).put("regId", p("regId")).put("macId", p("macId"));
                return new JSONObject().put("status", "1").put("msg", "success");
            case "state/byId": {
                JSONArray states = seed.getJSONArray("states"), a = new JSONArray();
                for (int i = 0; i < states.length(); i++) {
                    JSONObject s = states.getJSONObject(i);
                    if (!s.getString("stateId").equals(p("stateId"))) {
                        a.put(new JSONObject().put("stateId", s.getInt("stateId")).put("stateMatrixIds", s.getString("name")));
                    }
                }
                return ok(new JSONObject().put("states", a));
            }
            case "getAssignedUsers":
                return ok(agents("assign"));
            case "getEscalateUsers":
                return ok(agents("escalate"));
            case "getTransferUsers":
                return ok(agents("transfer"));
            case "adminViewTickets":
            case "adminMyTickets":
                return ok(ticketLists(path.endsWith("adminMyTickets")));
            case "readAdminTicket":
            case "readAgentTicket": {
                boolean internal = !p("internalTicketId").isEmpty();
                JSONObject t = find(internal ? p("internalTicketId") : p("userTicketId"), internal ? "internal" : "user");
                t.put(path.endsWith("readAdminTicket") ? "adminReadStatus" : "agentReadStatus", "read");
                return ok("success");
            }
            case "ticketCount": {
                int pool = 0, mine = 0;
                for (JSONObject t : orgTickets()) {
                    if (!open(t)) continue;
                    if (t.optString("adminReadStatus").equalsIgnoreCase("unread")) pool++;
                    if (mine(t) && t.optString("agentReadStatus").equalsIgnoreCase("unread")) mine++;
                }
                return ok(new JSONObject().put("ticketCount", new JSONObject().put("ticketPool", pool).put("myTickets", mine)));
            }
            case "ticketSummary":
                return ok(summary());
            case "assignTicket":
            case "selfAssignTicket":
            case "transferTicket":
                return assign(path.substring(WS.length()));
            case "raisedTicketHistoryComments":
            case "/TmsUser/ws/historyComments": {
                JSONObject t = find(p("ticketId"), path.startsWith(WS) ? "internal" : "user");
                return ok(new JSONObject().put("comments", t.getJSONArray("history")));
            }
            case "openAdminTicket": {
                JSONObject t = newTicket("internal", files);
                t.put("ticketSummary", p("ticketSummary")).put("ticketDescription", description(p("ticketDescription")));
                String[] extra = {"behalfStatus", "behalfOfName", "behalfOfEmailId", "behalfOfPhoneNumber"};
                for (String k : extra) t.put(k, p(k));
                classify(t, p("priority"));
                return ok("success");
            }
            case "openUserAdminTicket": {
                JSONObject b = b2bOrg(p("b2bOrgId"));
                JSONObject c = find(b.getJSONArray("contracts"), "contractId", p("contractId"));
                JSONObject pr = c == null ? null : find(c.getJSONArray("priorities"), "priorityId", p("priority"));
                if (pr == null) throw new IllegalArgumentException("No such contract or priority.");
                JSONObject t = newTicket("user", files);
                t.put("ticketSummary", p("ticketSummary")).put("ticketDescription", description(p("ticketDescription")))
                        .put("b2BOrgId", b.get("b2bOrgId")).put("b2bOrgName", b.get("b2bOrgName"))
                        .put("contractId", c.get("contractId")).put("contractNumber", c.get("contractName"))
                        .put("slaId", pr.get("slaId")).put("priorityId", pr.get("priorityId"))
                        .put("b2BUserId", p("b2bUserId")).put("userNameB2B", p("behalfOfName"))
                        .put("behalfOfEmailId", p("behalfOfEmailId")).put("behalfOfPhoneNumber", p("behalfOfPhoneNumber"));
                JSONObject branch = find(b.getJSONArray("branches"), "id", p("branchId"));
                if (branch != null) t.put("b2bBranch", branch.get("id")).put("b2bBranchName", branch.get("name"));
                classify(t, pr.getString("priorityName"));
                return ok("success");
            }
            case "viewEditUser":
            case "viewEditInternal":
                history(find(p("id"), path.endsWith("User") ? "user" : "internal"), p("comments"), files);
                return ok("success");
            case "openInternalTicket": {
                JSONObject u = find(p("id"), "user");
                JSONObject t = newTicket("internal", files);
                t.put("ticketSummary", u.get("ticketSummary")).put("ticketDescription", p("comments"))
                        .put("linkedUserTicketId", u.get("id"));
                classify(t, p("priority"));
                history(u, "Opened internal ticket " + t.getString("ticketNumber") + ": " + p("comments"), files);
                return ok("success");
            }
            case "myEditUser":
            case "myEditInternal": {
                JSONObject t = find(p("id"), path.endsWith("User") ? "user" : "internal");
                setState(t, stateName(p("stateId")) != null ? p("stateId") : stateId(p("state")));
                history(t, p("comments"), files);
                return ok("success");
            }
            default:
                return null;
        }
    }

    // ---- tickets ----

    private JSONObject assign(String action) throws JSONException {
        JSONObject t = find(p("id"), null);
        String to = action.equals("selfAssignTicket") ? user : p("assignUserName");
        JSONObject agent = users.get(to);
        if (agent == null || !contains(agent.getJSONArray("orgCodes"), orgCode)) {
            throw new IllegalArgumentException("No such user.");
        }
        boolean transfer = action.equals("transferTicket");
        if (!transfer && !t.optString("state").equals("unassigned")) {
            throw new IllegalArgumentException("Ticket already assigned.");
        }
        t.put("userAssigned", to).put("agentReadStatus", "unread");
        classify(t, p("priority"));
        String name = stateName(p("stateId"));
        if (transfer) {
            if (name != null) setState(t, p("stateId"));
        } else {
            setState(t, name == null || name.equals("unassigned") ? stateId("assigned") : p("stateId"));
        }
        history(t, (transfer ? "Transferred to " : "Assigned to ") + to, new ArrayList<String>());
        return ok("success");
    }

    /** Sets department, type, priority (name, and its id/sla within the ticket's contract) and impact from the request. */
    private void classify(JSONObject t, String priority) throws JSONException {
        String[][] fields = {{"deptName", "deptName"}, {"ticketTypename", "ticketType"}, {"impactName", "impact"}};
        for (String[] f : fields) {
            if (!p(f[1]).isEmpty()) t.put(f[0], p(f[1]));
        }
        if (priority.isEmpty()) return;
        t.put("priorityName", priority);
        JSONObject c = t.isNull("contractId") ? null : contract(t.getString("contractId"));
        JSONObject pr = c == null ? null : find(c.getJSONArray("priorities"), "priorityName", priority);
        if (pr != null) t.put("priorityId", pr.get("priorityId")).put("slaId", pr.get("slaId"));
    }

    private JSONObject newTicket(String kind, List<String> files) throws JSONException {
        JSONObject t = new JSONObject();
        for (String key : TICKET_KEYS) t.put(key, JSONObject.NULL);
        String id = String.valueOf(nextId++);
        t.put("id", id).put("ticketNumber", "TK-" + id).put("orgId", orgId).put("username", user)
                .put("dateCreated", format(System.currentTimeMillis())).put("userAssigned", "").put("resolutionTime", "")
                .put("status", "open").put("agentReadStatus", "unread").put("adminReadStatus", "unread")
                .put("kind", kind).put("history", new JSONArray()).put("attachments", new JSONArray(files));
        setState(t, stateId("unassigned"));
        tickets.add(t);
        return t;
    }

    private void setState(JSONObject t, String stateId) throws JSONException {
        String name = stateName(stateId);
        if (name == null) throw new IllegalArgumentException("No such state.");
        t.put("stateId", stateId).put("state", name);
        boolean closed = name.equals("closed");
        t.put("status", closed ? "closed" : "open")
                .put("resolutionTime", closed ? duration(System.currentTimeMillis() - created(t)) : "");
    }

    private void history(JSONObject t, String comment, List<String> files) throws JSONException {
        JSONObject entry = new JSONObject().put("comment", comment).put("name", user)
                .put("updatedTime", format(System.currentTimeMillis())).put("state", t.get("state"));
        if (!files.isEmpty()) entry.put("files", new JSONArray(files));
        t.getJSONArray("history").put(entry);
    }

    private JSONObject ticketLists(boolean mineOnly) throws Exception {
        Long from = day(p("fromDate")), to = day(p("toDate"));
        List<JSONObject> list = orgTickets();
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int c = Long.compare(created(b), created(a));
                return c != 0 ? c : Integer.parseInt(b.optString("id")) - Integer.parseInt(a.optString("id"));
            }
        });
        JSONArray userTickets = new JSONArray(), internalTickets = new JSONArray();
        for (JSONObject t : list) {
            long c = created(t);
            if ((mineOnly && !mine(t)) || (from != null && c < from) || (to != null && c >= to + DAY)) continue;
            JSONObject v = copy(t);
            JSONArray h = (JSONArray) v.remove("history");
            JSONArray latest = new JSONArray();
            for (int i = h.length() - 1; i >= 0 && i >= h.length() - 2; i--) latest.put(h.get(i));
            v.put("comment", latest).put("age", duration(System.currentTimeMillis() - c));
            (t.getString("kind").equals("user") ? userTickets : internalTickets).put(v);
        }
        return new JSONObject().put("userTickets", userTickets).put("internalTickets", internalTickets);
    }

    private JSONObject summary() throws JSONException {
        Set<String> sla = new LinkedHashSet<>();
        JSONArray conf = seed.getJSONArray("configurations");
        for (int i = 0; i < conf.length(); i++) {
            JSONArray pr = conf.getJSONObject(i).getJSONArray("priority");
            for (int j = 0; j < pr.length(); j++) sla.add(pr.getString(j));
        }
        String[] ages = {"0-2 days", "3-7 days", "8+ days"};
        Map<String, int[]> byPriority = new LinkedHashMap<>(); // name -> {open, age0, age1, age2}
        for (String s : sla) byPriority.put(s, new int[4]);
        int myOpen = 0, myClosed = 0, open = 0, assigned = 0, wfi = 0, wfc = 0;
        for (JSONObject t : orgTickets()) {
            if (mine(t)) {
                if (open(t)) myOpen++;
                else myClosed++;
            }
            if (!open(t)) continue;
            open++;
            String state = t.optString("state");
            if (state.equals("assigned") || state.equals("inprogress")) assigned++;
            if (state.equals("wfi")) wfi++;
            if (state.equals("wfc")) wfc++;
            int[] n = byPriority.get(t.optString("priorityName"));
            if (n == null) continue;
            long days = (System.currentTimeMillis() - created(t)) / DAY;
            n[0]++;
            n[days <= 2 ? 1 : days <= 7 ? 2 : 3]++;
        }
        JSONObject priority = new JSONObject();
        for (String s : sla) priority.put(s, byPriority.get(s)[0]);
        JSONArray blocks = new JSONArray();
        for (int a = 0; a < ages.length; a++) {
            JSONObject y = new JSONObject();
            for (String s : sla) y.put(s, byPriority.get(s)[a + 1]);
            blocks.put(new JSONObject().put("xAxis", ages[a]).put("yAxis", y));
        }
        return new JSONObject().put("SLA", new JSONArray(sla))
                .put("myTicketSummary", new JSONObject().put("Open", myOpen).put("Close", myClosed).put("total", myOpen + myClosed))
                .put("openTicketSummaryByState", new JSONObject().put("Assigned", assigned).put("wfi", wfi).put("wfc", wfc))
                .put("openTicketSummaryByPriority", new JSONObject().put("total", open).put("priority", priority))
                .put("openTicketByAge", new JSONObject().put("blocks", blocks));
    }

    /** Agents of the caller's org: all (assign), of a higher level (escalate) or the same level but the caller (transfer). */
    private JSONArray agents(String mode) throws JSONException {
        int level = users.get(user).getInt("level");
        JSONArray a = new JSONArray();
        for (JSONObject u : users.values()) {
            String name = u.getString("userName");
            int agentLevel = u.getInt("level");
            if (!contains(u.getJSONArray("orgCodes"), orgCode)
                    || (mode.equals("escalate") && agentLevel <= level)
                    || (mode.equals("transfer") && (agentLevel != level || name.equals(user)))) {
                continue;
            }
            int count = 0;
            for (JSONObject t : orgTickets()) {
                if (open(t) && name.equals(t.optString("userAssigned"))) count++;
            }
            a.put(new JSONObject().put("username", name).put("assignedTickets", count)
                    .put("priority", u.get("priority")).put("impact", u.get("impact")));
        }
        return a;
    }

    private List<JSONObject> orgTickets() {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : tickets) {
            if (t.optString("orgId").equals(orgId)) list.add(t);
        }
        return list;
    }

    /** The caller's org's ticket with that id (and kind, unless null). */
    private JSONObject find(String id, String kind) {
        for (JSONObject t : orgTickets()) {
            if (t.optString("id").equals(id) && (kind == null || kind.equals(t.optString("kind")))) return t;
        }
        throw new IllegalArgumentException("No such ticket.");
    }

    private boolean open(JSONObject t) {
        return t.optString("status").equals("open");
    }

    private boolean mine(JSONObject t) {
        return user.equals(t.optString("userAssigned"));
    }

    // ---- seed look-ups ----

    private static JSONObject find(JSONArray a, String key, String value) throws JSONException {
        for (int i = 0; i < a.length(); i++) {
            if (a.getJSONObject(i).optString(key).equals(value)) return a.getJSONObject(i);
        }
        return null;
    }

    private JSONObject b2bOrg(String id) throws JSONException {
        JSONObject o = find(seed.getJSONArray("b2bOrgs"), "b2bOrgId", id);
        if (o == null) throw new IllegalArgumentException("No such organisation.");
        return o;
    }

    private JSONObject contract(String id) throws JSONException {
        JSONArray orgs = seed.getJSONArray("b2bOrgs");
        for (int i = 0; i < orgs.length(); i++) {
            JSONObject c = find(orgs.getJSONObject(i).getJSONArray("contracts"), "contractId", id);
            if (c != null) return c;
        }
        throw new IllegalArgumentException("No such contract.");
    }

    /** An entry without a branch belongs to every branch; an empty branchId asks for all. */
    private boolean inBranch(JSONObject o) {
        return p("branchId").isEmpty() || !o.has("branchId") || o.optString("branchId").equals(p("branchId"));
    }

    private String stateName(String id) throws JSONException {
        JSONObject s = find(seed.getJSONArray("states"), "stateId", id);
        return s == null ? null : s.getString("name");
    }

    private String stateId(String name) throws JSONException {
        JSONObject s = find(seed.getJSONArray("states"), "name", name);
        if (s == null) throw new IllegalArgumentException("No such state.");
        return s.getString("stateId");
    }

    // ---- small helpers ----

    /** A request parameter: form field of a POST, else header; trimmed, "" when absent. */
    private String p(String key) {
        String v = form != null ? form.get(key) : headers.getFirst(key);
        return v == null ? "" : v.trim();
    }

    private static String query(HttpExchange ex, String key) throws IOException {
        String q = ex.getRequestURI().getRawQuery();
        for (String pair : (q == null ? "" : q).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key)) return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
        }
        return "";
    }

    /** Parses multipart/form-data: parts with a filename are kept as files, the others returned as fields. */
    private Map<String, String> multipart(HttpExchange ex, List<String> files) throws IOException {
        String type = headers.getFirst("Content-Type");
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (!bm.find()) throw new IllegalArgumentException("Not multipart/form-data.");
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        String body = new String(out.toByteArray(), LATIN1);
        Map<String, String> fields = new LinkedHashMap<>();
        for (String part : body.split(Pattern.quote("--" + bm.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String data = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            Matcher name = Pattern.compile(";\\s*name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            Matcher cs = Pattern.compile("charset=([\\w.:-]+)").matcher(head);
            if (file.find()) {
                fileData.put(file.group(1), data.getBytes(LATIN1));
                uploadedFiles.add(file.group(1));
                files.add(file.group(1));
            } else if (name.find()) {
                fields.put(name.group(1), cs.find() ? new String(data.getBytes(LATIN1), cs.group(1)) : data);
            }
        }
        return fields;
    }

    private static String description(String text) {
        try {
            return new JSONObject(text).getString("description");
        } catch (JSONException e) {
            return text;
        }
    }

    private static Long day(String date) throws ParseException {
        if (date.isEmpty()) return null;
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        f.setLenient(false);
        return f.parse(date).getTime();
    }

    private static String format(long millis) {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(new Date(millis));
    }

    private static long created(JSONObject t) {
        try {
            return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).parse(t.getString("dateCreated")).getTime();
        } catch (Exception e) {
            throw new IllegalStateException("Bad dateCreated in ticket " + t.optString("id"), e);
        }
    }

    private static String duration(long millis) {
        return millis / DAY + " days " + millis % DAY / 3600000 + " hrs";
    }

    private static boolean contains(JSONArray a, String value) throws JSONException {
        for (int i = 0; i < a.length(); i++) {
            if (a.getString(i).equals(value)) return true;
        }
        return false;
    }

    private static String join(JSONArray a, String sep) throws JSONException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < a.length(); i++) sb.append(i > 0 ? sep : "").append(a.getString(i));
        return sb.toString();
    }

    private static JSONObject copy(JSONObject t) {
        try {
            return new JSONObject(t.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject ok(Object msg) throws JSONException {
        return new JSONObject().put("status", "1").put("msg", msg);
    }

    private static JSONObject error(String text) {
        try {
            return new JSONObject().put("status", "2").put("msg", new JSONObject().put("errorMsg", text));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Stand-in for the app's CRM server (the server the user names at login; every call is
 * POST <base>/api/v1/<name>, JSON, "Authorization: Bearer <token>"), written from the app's own
 * requests and parsers as read in shared/notes/server-contract.md. It keeps users, modules, field
 * definitions, layouts, doms and records in memory (Store), filters lists by the app's where
 * clause (Where), and answers in the envelope the app checks: HTTP/1.1 200 OK, JSON in UTF-8,
 * "status": 200 as a number, errors as "error_message", HTTP 401 for a missing or unknown token.
 *
 * Seed data: stubs/server/seed.json. It is found, in this order, at the path in the system
 * property "crmserver.seed", as the class-path resource /crmserver/seed.json, or as
 * stubs/server/seed.json in the working directory, the class's location or any folder above them.
 *
 * Start: java -cp <gson jar>:<classes> crmserver.CrmServer [port]   (default 8080, 127.0.0.1 only)
 * In tests: CrmServer s = CrmServer.start(0); ... s.baseUrl() ... s.stop();
 */
package crmserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZoneId;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CrmServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * What saveuser-data reports as the e-mail licence. Never "Paid" here or in the seed; a test
     * may set it to "Paid" to reach the paid paths.
     */
    public volatile String emailLicence = "Free";
    /** The e-mail provider saveuser-data reports ("SendGrid", "SMTP" or "" for none). */
    public volatile String emailProvider = "SendGrid";
    /** latestVersionCode of the app-update descriptor (GET /app-update.json); the app is version 64. */
    public volatile int latestVersionCode = 64;

    final Store store;
    private final HttpServer http;
    private final ExecutorService pool;

    private CrmServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
        this.pool = Executors.newFixedThreadPool(4);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port) with a fresh store from the seed. */
    public static CrmServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        CrmServer s = new CrmServer(http, new Store(loadSeed()));
        http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public void setEmailLicence(String licence) {
        emailLicence = licence;
    }

    public static void main(String[] args) throws IOException {
        CrmServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.baseUrl());
    }

    static JsonObject loadSeed() throws IOException {
        String prop = System.getProperty("crmserver.seed");
        if (prop != null && !prop.isEmpty()) return parse(Files.readString(new File(prop).toPath()));
        try (InputStream in = CrmServer.class.getResourceAsStream("/crmserver/seed.json")) {
            if (in != null) return parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        File[] starts = {new File(System.getProperty("user.dir")), classLocation()};
        for (File dir : starts)
            for (File d = dir; d != null; d = d.getParentFile()) {
                File f = new File(d, "stubs/server/seed.json");
                if (f.isFile()) return parse(Files.readString(f.toPath()));
            }
        throw new IOException("seed.json not found (set -Dcrmserver.seed=<path>)");
    }

    private static File classLocation() {
        try {
            return new File(CrmServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getAbsoluteFile();
        } catch (Exception e) {
            return null;
        }
    }

    private static JsonObject parse(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    // ================================================================== transport

    /** A soft error: HTTP 200, status 200 and error_message, which the app shows as a warning. */
    static final class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    /** One request: endpoint name, query string, parsed body, rest_data and the signed-in user. */
    final class Call {
        String name;
        Map<String, String> params = new java.util.LinkedHashMap<>();
        JsonElement body;
        String uid = "";
        String token = "";

        JsonObject rest() {
            JsonElement r = body != null && body.isJsonObject() && body.getAsJsonObject().has("rest_data") ? body.getAsJsonObject().get("rest_data") : body;
            return r != null && r.isJsonObject() ? r.getAsJsonObject() : new JsonObject();
        }

        JsonArray restArray() {
            JsonElement r = body != null && body.isJsonObject() ? body.getAsJsonObject().get("rest_data") : body;
            return r != null && r.isJsonArray() ? r.getAsJsonArray() : new JsonArray();
        }

        String s(String key) {
            return Store.str(rest(), key);
        }

        JsonObject nvl() {
            JsonObject r = rest();
            return r.has("name_value_list") && r.get("name_value_list").isJsonObject() ? r.getAsJsonObject("name_value_list") : new JsonObject();
        }

        Map<String, String> user() {
            return store.get("User", uid);
        }

        ZoneId zone() {
            return ZoneId.of(zoneOf(user()));
        }

        boolean admin() {
            Map<String, String> u = user();
            return u != null && "Administrator".equals(u.get("user_type"));
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] raw = ex.getRequestBody().readAllBytes();
            if (ex.getRequestMethod().equals("GET") && path.endsWith("/app-update.json")) {
                JsonObject o = new JsonObject();
                o.addProperty("latestVersionCode", latestVersionCode);
                o.addProperty("bitly_app_update_url", baseUrl() + "/app");
                o.addProperty("force_update", false);
                send(ex, 200, o);
                return;
            }
            int at = path.indexOf("/api/v1/");
            if (at < 0) {
                send(ex, 404, error(404, "Not found"));
                return;
            }
            Call c = new Call();
            c.name = path.substring(at + "/api/v1/".length());
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) c.params = form(q);
            c.body = body(new String(raw, StandardCharsets.UTF_8));
            JsonObject out;
            synchronized (store) {
                if (!c.name.equals("login") && !c.name.equals("forgot-password")) {
                    String auth = ex.getRequestHeaders().getFirst("Authorization");
                    String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
                    String uid = store.tokens.get(token);
                    if (uid == null || store.get("User", uid) == null) {
                        send(ex, 401, error(401, "Unauthenticated Request"));
                        return;
                    }
                    c.uid = uid;
                    c.token = token;
                }
                try {
                    out = dispatch(c);
                } catch (Fail f) {
                    out = error(200, f.getMessage());
                }
            }
            send(ex, 200, out);
        } catch (RuntimeException e) {
            send(ex, 200, error(200, "Bad request: " + e));
        } finally {
            ex.close();
        }
    }

    /** JSON when the body starts with { or [, otherwise form-encoded (mobile-layout sends userid=...). */
    private static JsonElement body(String text) {
        String t = text.trim();
        if (t.isEmpty()) return new JsonObject();
        if (t.startsWith("{") || t.startsWith("[")) return JsonParser.parseString(t);
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : form(t).entrySet()) o.addProperty(e.getKey(), e.getValue());
        return o;
    }

    private static Map<String, String> form(String text) {
        Map<String, String> m = new java.util.LinkedHashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static void send(HttpExchange ex, int code, JsonObject o) throws IOException {
        byte[] b = GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", 200);
        return o;
    }

    static JsonObject error(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("error_message", message);
        return o;
    }

    private JsonObject dispatch(Call c) {
        switch (c.name) {
            case "login":
                return login(c);
            case "module-list":
                return moduleList();
            case "mobile-layout":
                return mobileLayout();
            case "about-us":
                return aboutUs();
            case "saveuser-data":
                return saveUserData(c);
            case "logout":
                return logout(c);
            case "forgot-password":
                return forgotPassword(c);
            default:
                throw new Fail("Not supported by this server: " + c.name);
        }
    }

    // ================================================================== session and bootstrap

    private JsonObject login(Call c) {
        JsonObject b = c.body.isJsonObject() ? c.body.getAsJsonObject() : new JsonObject();
        Map<String, String> u = store.userByName(Store.str(b, "user_name").trim());
        if (u == null || !store.passwords.get(u.get("id")).equals(Store.str(b, "password")) || !"Active".equals(u.get("status")))
            return error(401, "Invalid username or password");
        String uid = u.get("id");
        JsonObject d = new JsonObject();
        d.addProperty("id", uid);
        d.addProperty("token", store.issueToken(uid));
        d.addProperty("first_name", u.get("first_name"));
        d.addProperty("last_name", u.get("last_name"));
        d.addProperty("name", store.fullName(u));
        d.addProperty("email", u.getOrDefault("email", ""));
        d.addProperty("status", u.get("status"));
        d.addProperty("user_type", u.getOrDefault("user_type", ""));
        for (String k : new String[]{"branch", "designation", "department", "birth_date", "anniversary"})
            d.addProperty(k, u.getOrDefault(k, ""));
        d.addProperty("default_team", teamsOf(uid).toString());
        d.addProperty("checkin_modules", store.crm.get("checkin_modules").toString());
        JsonArray dedup = new JsonArray();
        for (Store.Module m : store.modules.values())
            if (m.layoutdefs.has("deduplication") && m.layoutdefs.getAsJsonArray("deduplication").size() > 0) dedup.add(m.name);
        d.addProperty("de_duplication_modules", dedup.toString());
        d.addProperty("auto_call_log", "0");
        d.addProperty("demo_crm", true);
        d.addProperty("tally_configured", false);
        d.addProperty("device_call_enable", "1");
        d.addProperty("geofencing_enable", "0");
        JsonObject pref = new JsonObject();
        pref.addProperty("currency", "1");
        pref.addProperty("currency_significant_digits", "2");
        pref.addProperty("display_currency", "1");
        pref.addProperty("language", "en");
        pref.addProperty("timezone", zoneOf(u));
        pref.addProperty("date_format", "d/m/Y");
        pref.addProperty("time_format", "h:i A");
        JsonObject saved = store.userData.getOrDefault(uid, new JsonObject());
        pref.addProperty("blacklist", Store.str(saved, "blacklist"));
        pref.addProperty("whitelist", Store.str(saved, "whitelist"));
        pref.addProperty("app_tour", !saved.has("app_tour") || saved.get("app_tour").getAsBoolean());
        d.add("user_preference", pref);
        d.addProperty("email_signature", java.util.Base64.getEncoder().encodeToString(("<p>" + store.fullName(u) + "</p>").getBytes(StandardCharsets.UTF_8)));
        d.addProperty("phone_primary", u.getOrDefault("phone_primary", ""));
        d.addProperty("dashboard_configuration", Store.str(saved, "dashboard_configuration"));
        JsonObject out = ok();
        out.add("data", d);
        return out;
    }

    static String zoneOf(Map<String, String> u) {
        String tz = u == null ? "" : u.getOrDefault("timezone", "");
        return tz.isEmpty() ? "Asia/Kolkata" : tz;
    }

    /** The ids of the teams a user belongs to, as the JSON array the app keeps as USER_DEFAULT_TEAM. */
    JsonArray teamsOf(String uid) {
        JsonArray a = new JsonArray();
        for (String teamId : store.records.get("Team").keySet()) if (store.teamMembers(teamId).contains(uid)) a.add(teamId);
        return a;
    }

    private JsonObject moduleList() {
        JsonArray list = new JsonArray();
        for (Store.Module m : store.modules.values()) {
            if (!m.inModuleList) continue;
            JsonObject o = new JsonObject();
            o.addProperty("module_name", m.name);
            o.addProperty("module_plural", m.plural);
            o.addProperty("module_singular", m.singular);
            o.addProperty("route_name", m.table);
            o.addProperty("export_rights", "0");
            list.add(o);
        }
        JsonObject out = ok();
        out.add("module_list", list);
        return out;
    }

    private static final String[] DEF_KEYS = {"name", "type", "display_label", "required", "readonly", "value", "options",
            "function", "dom_name", "module", "table_name", "relate", "access", "searchable", "sortable", "back_date", "max_date",
            "max_date_range", "checkout_mapping", "maxlength", "apply_initial_filter", "select_parent_field", "allow_duplicate_on",
            "duplicate_analysis", "duplicate_prevention", "fields_filter_type"};

    /** A field definition with every key the app reads ("" when the seed leaves it out). */
    static JsonObject fullDef(JsonObject d) {
        JsonObject o = new JsonObject();
        for (String k : DEF_KEYS) o.addProperty(k, Store.str(d, k));
        for (Map.Entry<String, JsonElement> e : d.entrySet()) if (!o.has(e.getKey())) o.add(e.getKey(), e.getValue());
        return o;
    }

    private JsonObject mobileLayout() {
        JsonArray layouts = new JsonArray();
        for (Store.Module m : store.modules.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("module_name", m.name);
            o.addProperty("table_name", m.table);
            JsonObject ld = new JsonObject();
            for (String k : new String[]{"edit", "detail", "list", "checkin-checkout", "deduplication"})
                ld.add(k, m.layoutdefs.has(k) ? m.layoutdefs.get(k) : new JsonArray());
            o.add("layoutdefs", ld);
            JsonArray defs = new JsonArray();
            for (JsonObject d : m.defs.values()) defs.add(fullDef(d));
            o.add("fielddefs", defs);
            layouts.add(o);
        }
        JsonArray doms = new JsonArray();
        for (Map.Entry<String, Map<String, String>> e : store.doms.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("dom_name", e.getKey());
            JsonArray values = new JsonArray();
            for (Map.Entry<String, String> v : e.getValue().entrySet()) {
                JsonObject kv = new JsonObject();
                kv.addProperty("dom_key", v.getKey());
                kv.addProperty("dom_value", v.getValue());
                values.add(kv);
            }
            o.add("dom_values", values);
            doms.add(o);
        }
        JsonArray convert = new JsonArray();
        for (JsonElement e : store.convertLead) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            JsonArray defs = new JsonArray();
            Store.Module m = store.module(Store.str(o, "module_name"));
            for (JsonElement f : o.getAsJsonArray("layoutdefs")) {
                JsonObject d = m.defs.get(Store.str(f.getAsJsonObject(), "field"));
                if (d != null) defs.add(fullDef(d));
            }
            o.add("fielddefs", defs);
            convert.add(o);
        }
        JsonObject out = ok();
        out.add("mobile_layout", layouts);
        out.add("dom_list", doms);
        out.add("parent_dropdowns", new JsonArray());
        out.add("field_dependency", new JsonArray());
        out.add("convert_lead", convert);
        return out;
    }

    private JsonObject aboutUs() {
        JsonObject out = ok();
        for (String k : new String[]{"crm_name", "crm_logo", "crm_description"}) out.addProperty(k, Store.str(store.crm, k));
        out.add("password_requirement", store.crm.get("password_requirement"));
        return out;
    }

    private JsonObject saveUserData(Call c) {
        JsonObject nvl = c.nvl();
        JsonObject saved = store.userData.computeIfAbsent(c.uid, k -> new JsonObject());
        for (Map.Entry<String, JsonElement> e : nvl.entrySet()) saved.add(e.getKey(), e.getValue());
        Map<String, String> u = c.user();
        JsonObject el = new JsonObject();
        el.addProperty("date_format", "d/m/Y");
        el.addProperty("time_format", "h:i A");
        el.addProperty("email_provider", emailProvider);
        el.addProperty("email_allow_domain", "");
        el.addProperty("email_licence", emailLicence);
        el.addProperty("default_team", teamsOf(c.uid).toString());
        el.addProperty("listview_field_selection", 5);
        el.add("global_search_modules", store.crm.get("global_search_modules"));
        el.add("dashboard_enabled_modules", new JsonArray());
        el.add("result_dashboard_enabled_modules", new JsonArray());
        Map<String, String> task = openCheckIn(c.uid);
        if (task != null) {
            JsonObject ci = new JsonObject();
            ci.addProperty("record_id", task.get("id"));
            ci.addProperty("start_date", task.getOrDefault("start_date", ""));
            ci.addProperty("record_name", store.displayName(task.getOrDefault("parent_type", ""), task.get("parent_id")));
            ci.addProperty("parent_module_id", task.getOrDefault("parent_id", ""));
            ci.addProperty("parent_module_name", task.getOrDefault("parent_type", ""));
            el.add("check_in_data", ci);
        }
        JsonObject att = store.crm.getAsJsonObject("attendance");
        JsonObject cfg = new JsonObject();
        cfg.addProperty("attendance_allowed", "1".equals(u.get("attendance_allowed")));
        cfg.addProperty("attendance_admin", c.admin());
        cfg.addProperty("is_holiday_today", java.time.LocalDate.now(c.zone()).getDayOfWeek().name().equalsIgnoreCase(Store.str(att, "week_off")));
        for (String k : new String[]{"in_time", "out_time", "max_in_time", "max_out_time", "week_off"}) cfg.addProperty(k, Store.str(att, k));
        el.add("attendance_config", cfg);
        Map<String, String> today = todaysAttendance(c);
        JsonObject io = new JsonObject();
        io.addProperty("id", today == null ? "" : today.get("id"));
        io.addProperty("in_time", today == null ? "" : today.getOrDefault("in_time", ""));
        io.addProperty("out_time", today == null ? "" : today.getOrDefault("out_time", ""));
        io.addProperty("attendance_status", today == null ? "" : today.getOrDefault("out_time", "").isEmpty() ? "in" : "out");
        io.addProperty("is_employee_available", today != null && today.getOrDefault("out_time", "").isEmpty());
        el.add("attendance_in_out", io);
        JsonObject out = ok();
        out.addProperty("screen_capture_prevent", false);
        out.add("entry_list", el);
        return out;
    }

    /** The user's check-in task that has not been checked out yet. */
    Map<String, String> openCheckIn(String uid) {
        for (Map<String, String> t : store.records.get("Task").values())
            if (uid.equals(t.get("assigned_user_id")) && "1".equals(t.get("check_in")) && "Inprocess".equals(t.get("status"))) return t;
        return null;
    }

    /** The user's attendance row of today (in the user's zone), if any. */
    Map<String, String> todaysAttendance(Call c) {
        String today = java.time.LocalDate.now(c.zone()).toString();
        for (Map<String, String> a : store.records.get("Attendance").values())
            if (c.uid.equals(a.get("assigned_user_id")) && Where.localDate(a.getOrDefault("in_time", ""), c.zone()).startsWith(today)) return a;
        return null;
    }

    private JsonObject logout(Call c) {
        store.tokens.entrySet().removeIf(e -> e.getValue().equals(c.uid) && e.getKey().equals(c.token));
        JsonObject out = ok();
        out.addProperty("error_message", "Logged out successfully");
        return out;
    }

    private JsonObject forgotPassword(Call c) {
        Map<String, String> u = store.userByName(c.s("user_name").trim());
        if (u == null || !u.getOrDefault("email", "").equalsIgnoreCase(c.s("email").trim()))
            throw new Fail("No user with this user name and e-mail address");
        JsonObject out = ok();
        out.addProperty("message", "A password reset link has been sent to " + u.get("email"));
        return out;
    }
}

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

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Set;
import java.util.Collections;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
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
    /** The sender domains SendGrid accepts, as the app compares them ("@domain", comma separated). */
    public volatile String emailAllowDomain = "@example.com";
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
        Store.clock = Clock.systemUTC();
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

    /** Fixes "now" for the store (attendance cut-offs, dates); tests only. */
    public void setClock(Clock clock) {
        Store.clock = clock;
    }

    /** The attendance week-off day ("sunday" in the seed); tests only. */
    public void setWeekOff(String day) {
        store.crm.getAsJsonObject("attendance").addProperty("week_off", day);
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
            if (ex.getRequestMethod().equals("GET") && path.contains("/place/")) {
                String pq = ex.getRequestURI().getRawQuery();
                JsonObject places;
                synchronized (store) {
                    places = Places.answer(store, path, pq == null ? new java.util.LinkedHashMap<>() : form(pq));
                }
                send(ex, 200, places);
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
            case "change-password":
                return changePassword(c);
            case "getentry-list-new":
                return entryList(c);
            case "getentry-detail":
                return entryDetail(c);
            case "setentry-create":
                return setEntry(c, true);
            case "setentry-update":
                return setEntry(c, false);
            case "setentry-delete":
                return deleteEntry(c);
            case "set-favorite":
                return setFavourite(c);
            case "recently-view":
                return recentlyViewed(c);
            case "mass-action":
                return massAction(c);
            case "get-savesearchlist":
                return savedSearchList(c);
            case "set-tagdata":
                return setTagData(c);
            case "sub-layout":
                return subLayout(c);
            case "attach-relationship":
                return attachRelationship(c);
            case "set-relationship":
                return setRelationship(c);
            case "de-duplication":
                return deDuplication(c);
            case "getcustom-teamlist":
                return teamList();
            case "global-search":
                return globalSearch(c);
            case "dashboard-count":
                return dashboardCount(c);
            case "sub-dashboard-count":
                return subDashboardCount(c);
            case "notification-list":
                return notificationList(c);
            case "mark-as-read":
                return markAsRead(c);
            case "pdf-generate":
                return quotationPdf(c);
            case "add-lineitem":
                return addLineItem(c);
            case "converted-lead-suggestions":
                return convertedLeadSuggestions(c);
            case "save-convert-lead":
                return saveConvertLead(c);
            case "setentry-remove-campaign":
                return removeFromCampaign(c);
            case "send-email":
                return sendEmail(c);
            case "getemailtemplate-list":
                return emailTemplate(c);
            case "get-template":
                return messageTemplate(c);
            case "email-verify":
                return emailVerify(c);
            case "otp-authentication":
                return otpAuthentication(c);
            case "get-contact":
                return getContact(c);
            case "call-log":
            case "sms-log":
                return callLog(c);
            case "asterisk-connector/initiate-call":
                return initiateCall(c);
            case "checkout":
                return checkout(c);
            case "attendance-mark":
                return attendanceMark(c);
            case "attendance-dashboard-count":
                return attendanceDashboard(c);
            case "attendance-report":
                return attendanceReport(c);
            case "get-notedownload":
                return noteDownload(c);
            case "getemail-list":
                return emailList(c);
            default:
                if (store.doms.getOrDefault("tally_dom_list", Map.of()).containsKey(c.name)) return tallyLedger(c);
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
        d.addProperty("auto_call_log", u.getOrDefault("auto_call_log", "0"));
        d.addProperty("demo_crm", !"false".equals(u.get("demo_crm")));
        d.addProperty("tally_configured", "1".equals(u.get("tally_configured")));
        d.addProperty("device_call_enable", "1");
        d.addProperty("geofencing_enable", u.getOrDefault("geofencing_enable", "0"));
        // the user's PBX calling services, and the geofenced check-in's radius, modules and refusal
        for (String k : new String[]{"synapse_call_enabled", "geofence_radius", "geofence_modules", "geofence_title", "geofence_message"})
            if (u.containsKey(k)) d.addProperty(k, u.get(k));
        // how the app masks the phone numbers it shows this user
        if (u.containsKey("masking_phone")) {
            JsonObject masking = new JsonObject();
            masking.add("masking_phone", JsonParser.parseString(u.get("masking_phone")));
            d.add("masking", masking);
        }
        // the modules whose field value (e.g. a status) needs an OTP to the record's primary phone before it is saved
        if (store.crm.has("otp_authentication")) d.add("OTP Authentication", store.crm.get("otp_authentication"));
        JsonObject pref = new JsonObject();
        pref.addProperty("currency", "1");
        pref.addProperty("currency_significant_digits", "2");
        pref.addProperty("display_currency", "1");
        pref.addProperty("language", "en");
        pref.addProperty("timezone", zoneOf(u));
        pref.addProperty("date_format", u.getOrDefault("date_format", "d/m/Y"));
        pref.addProperty("time_format", u.getOrDefault("time_format", "h:i A"));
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
        el.addProperty("date_format", u.getOrDefault("date_format", "d/m/Y"));
        el.addProperty("time_format", u.getOrDefault("time_format", "h:i A"));
        el.addProperty("email_provider", emailProvider);
        el.addProperty("email_allow_domain", emailAllowDomain);
        el.addProperty("email_licence", emailLicence);
        el.addProperty("default_team", teamsOf(c.uid).toString());
        el.addProperty("listview_field_selection", 5);
        el.add("global_search_modules", store.crm.get("global_search_modules"));
        el.add("dashboard_enabled_modules", new JsonArray());
        el.add("result_dashboard_enabled_modules", new JsonArray());
        if (store.crm.has("quotation_configuration")) el.addProperty("quotation_configuration", store.crm.get("quotation_configuration").toString());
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

    private JsonObject changePassword(Call c) {
        JsonObject nvl = c.nvl();
        String id = c.s("id").isEmpty() ? c.uid : c.s("id");
        if (!id.equals(c.uid) && !c.admin()) throw new Fail("You can change only your own password");
        if (!store.passwords.containsKey(id)) throw new Fail("User not found");
        if (!store.passwords.get(id).equals(Store.str(nvl, "old_password"))) throw new Fail("Old password is not correct");
        String pw = Store.str(nvl, "password");
        if (!pw.equals(Store.str(nvl, "confirm_password"))) throw new Fail("Password and confirm password do not match");
        JsonObject rule = store.crm.getAsJsonObject("password_requirement");
        if (pw.length() < rule.get("minimum_length").getAsInt() || pw.length() > rule.get("maxmimum_length").getAsInt())
            throw new Fail("Password must have " + rule.get("minimum_length") + " to " + rule.get("maxmimum_length") + " characters");
        if (rule.get("contain_one_upper_case").getAsInt() == 1 && pw.equals(pw.toLowerCase())) throw new Fail("Password needs an upper-case letter");
        if (rule.get("contain_one_lower_case").getAsInt() == 1 && pw.equals(pw.toUpperCase())) throw new Fail("Password needs a lower-case letter");
        if (rule.get("contain_one_number").getAsInt() == 1 && !pw.matches(".*[0-9].*")) throw new Fail("Password needs a number");
        if (rule.get("contain_one_special_character").getAsInt() == 1 && pw.matches("[A-Za-z0-9]*")) throw new Fail("Password needs a special character");
        store.passwords.put(id, pw);
        JsonObject out = ok();
        out.addProperty("message", "Password changed successfully");
        return out;
    }

    // ================================================================== records

    Store.Module module(Call c) {
        Store.Module m = store.module(c.s("module_name"));
        if (m == null) throw new Fail("Module " + c.s("module_name") + " is not available");
        return m;
    }

    Map<String, String> record(Store.Module m, String id) {
        Map<String, String> r = store.get(m.name, id);
        if (r == null) throw new Fail("Record not found");
        return r;
    }

    /** A list row as the where clause sees it: unknown columns give null, so their clause is ignored. */
    static Where.Row row(Store.Module m, Map<String, String> v) {
        return col -> v.containsKey(col) ? v.get(col) : m.defs.containsKey(col) ? "" : null;
    }

    static String quote(String v) {
        return "'" + v.replace("'", "''") + "'";
    }

    private JsonObject entryList(Call c) {
        Store.Module m = module(c);
        JsonObject r = c.rest();
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(c.params.getOrDefault("page", "1").trim()));
        } catch (NumberFormatException ignored) {
        }
        int max = r.has("max_result") ? r.get("max_result").getAsInt() : 25;
        if (max <= 0) max = 25;
        String sort = c.s("sort").trim().toLowerCase();
        String order = c.s("order_by").trim();
        if ((sort.equals("asc") || sort.equals("desc")) && !order.equalsIgnoreCase("asc") && !order.equalsIgnoreCase("desc")) {
            String t = sort;
            sort = order.toLowerCase();
            order = t;
        }
        java.util.function.Predicate<Where.Row> filter = Where.parse(c.s("query"));
        if (r.has("save_search") && r.get("save_search").getAsBoolean()) {
            for (JsonObject ss : store.savedSearches)
                if (Store.str(ss, "id").equals(c.s("save_search_id"))) filter = filter.and(Where.parse(Store.str(ss, "query")));
        }
        if (r.has("advance_search") && r.get("advance_search").getAsBoolean())
            filter = filter.and(Where.advanced(c.s("advance_search_json"), c.zone()));
        JsonObject nvl = c.nvl();
        String term = Store.str(nvl, "search_term").trim().toLowerCase();
        java.util.List<String> searchFields = new java.util.ArrayList<>();
        if (r.has("module_search_fields") && r.get("module_search_fields").isJsonArray())
            for (JsonElement e : r.getAsJsonArray("module_search_fields")) searchFields.add(e.getAsString());
        if (searchFields.isEmpty())
            for (JsonObject d : m.defs.values()) if (Store.str(d, "searchable").equals("1")) searchFields.add(Store.str(d, "name"));
        String assigned = c.s("assigned_user_id");
        boolean favOnly = r.has("favorite") && r.get("favorite").getAsBoolean();

        java.util.List<Map<String, String>> rows = new java.util.ArrayList<>();
        for (Map<String, String> rec : store.records.get(m.name).values()) {
            Map<String, String> v = store.view(m.name, rec, c.uid);
            if (!assigned.isEmpty() && !assigned.equals(v.get("assigned_user_id"))) continue;
            if (favOnly && !"true".equals(v.get("isfavorite"))) continue;
            if (!term.isEmpty() && !matches(m, v, searchFields, term)) continue;
            if (!filter.test(row(m, v))) continue;
            rows.add(v);
        }
        if (!sort.isEmpty()) {
            String col = sort;
            java.util.Comparator<Map<String, String>> cmp = (a, b) -> Where.cmp(a.getOrDefault(col, ""), b.getOrDefault(col, ""));
            rows.sort(order.equalsIgnoreCase("desc") ? cmp.reversed() : cmp);
        }
        int total = rows.size();
        int from = Math.min((page - 1) * max, total);
        int to = Math.min(from + max, total);
        JsonArray data = new JsonArray();
        java.util.List<String> select = new java.util.ArrayList<>();
        if (nvl.has("select_fields") && nvl.get("select_fields").isJsonArray())
            for (JsonElement e : nvl.getAsJsonArray("select_fields")) if (!e.getAsString().isEmpty()) select.add(e.getAsString());
        for (Map<String, String> v : rows.subList(from, to)) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, String> e : v.entrySet()) o.addProperty(e.getKey(), e.getValue());
            for (String f : select) if (!o.has(f)) o.addProperty(f, "");
            data.add(o);
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("current_page", page);
        meta.addProperty("from", to > from ? from + 1 : 0);
        meta.addProperty("to", to);
        meta.addProperty("total", total);
        meta.addProperty("per_page", max);
        meta.addProperty("last_page", Math.max(1, (total + max - 1) / max));
        JsonObject out = ok();
        out.add("data", data);
        out.add("meta", meta);
        return out;
    }

    /** Case-insensitive "contains" of the search term over the given fields (phones by digits). */
    private static boolean matches(Store.Module m, Map<String, String> v, java.util.List<String> fields, String term) {
        String digits = term.replaceAll("[^0-9]", "");
        for (String f : fields) {
            String type = m.type(f);
            String value;
            if (type.equals("multi-phone")) value = v.getOrDefault("phone_json", "");
            else if (type.equals("multi-email")) value = v.getOrDefault("email_json", "");
            else if (type.equals("relate")) value = v.getOrDefault(f + "_name", "");
            else value = v.getOrDefault(f, "");
            if (value.toLowerCase().contains(term)) return true;
            if (type.equals("multi-phone") && digits.length() >= 3 && value.replaceAll("[^0-9\\[{]", "").contains(digits)) return true;
        }
        if (fields.contains("first_name") || fields.contains("last_name"))
            return v.getOrDefault("name", "").toLowerCase().contains(term);
        return false;
    }

    /** {"name": k, "value": v} with value as the last key, as the detail parsers need. */
    static JsonObject nv(String name, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("value", value == null ? "" : value);
        return o;
    }

    static JsonObject nvMap(Map<String, String> v, java.util.Collection<String> only) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : v.entrySet())
            if (only == null || only.isEmpty() || only.contains(e.getKey()) || e.getKey().equals("id") || e.getKey().equals("name"))
                o.add(e.getKey(), nv(e.getKey(), e.getValue()));
        if (only != null) for (String f : only) if (!o.has(f)) o.add(f, nv(f, ""));
        return o;
    }

    private JsonObject entryDetail(Call c) {
        Store.Module m = module(c);
        String id = c.s("id");
        Map<String, String> rec = record(m, id);
        Map<String, String> v = store.view(m.name, rec, c.uid);
        JsonObject el = new JsonObject();
        el.addProperty("id", id);
        el.addProperty("module_name", m.name);
        // a flex-relate's module, which the detail screens need to show and link "Related To"
        if (!v.getOrDefault("parent_type", "").isEmpty()) v.put("parent_module", v.get("parent_type"));
        el.add("name_value_list", nvMap(v, null));
        JsonObject multi = new JsonObject();
        multi.add("hiddenAddress", Store.parseArray(v.get("hiddenAddress")));
        // the profile screen reads the user's phones from here
        if (m.name.equals("User")) multi.add("hiddenPhone", Store.parseArray(v.get("phone_json")));
        el.add("multi_fields", multi);
        JsonArray rels = new JsonArray();
        JsonObject rest = c.rest();
        if (m.name.equals("Tag")) {
            for (Store.Module other : store.modules.values()) {
                if (!other.defs.containsKey("tag")) continue;
                String q = other.table + ".tag LIKE " + quote("%\"id\":\"" + id + "\"%");
                int n = 0;
                for (Map<String, String> r : store.records.get(other.name).values())
                    if (Where.parse(q).test(row(other, store.view(other.name, r, c.uid)))) n++;
                if (n == 0) continue;
                JsonObject cq = new JsonObject();
                cq.addProperty("count", String.valueOf(n));
                cq.addProperty("query", q);
                JsonObject entry = new JsonObject();
                entry.add(other.name, cq);
                rels.add(entry);
            }
        } else if (rest.has("select_relate_fields") && rest.get("select_relate_fields").isJsonArray()) {
            for (JsonElement e : rest.getAsJsonArray("select_relate_fields")) {
                JsonObject want = e.getAsJsonObject();
                String rel = Store.str(want, "name");
                java.util.List<String> fields = new java.util.ArrayList<>();
                if (want.has("value") && want.get("value").isJsonArray())
                    for (JsonElement f : want.getAsJsonArray("value")) fields.add(f.getAsString());
                JsonArray recs = new JsonArray();
                JsonObject sp = store.subpanel(m.name, rel);
                if (sp != null)
                    for (Map<String, String> child : store.related(m.name, id, sp))
                        recs.add(nvMap(store.view(Store.str(sp, "module_name"), child, c.uid), fields));
                JsonObject entry = new JsonObject();
                entry.addProperty("name", rel);
                entry.add("records", recs);
                rels.add(entry);
            }
        }
        el.add("relationship_list", rels);
        store.recent.removeIf(x -> x[0].equals(c.uid) && x[1].equals(m.name) && x[2].equals(id));
        store.recent.add(0, new String[]{c.uid, m.name, id, Store.now()});
        JsonObject out = ok();
        out.add("entry_list", el);
        return out;
    }

    private JsonObject setEntry(Call c, boolean create) {
        Store.Module m = module(c);
        JsonObject nvl = c.nvl();
        // a value the OTP configuration names is saved only with the OTP issued for the record's primary phone (used up here)
        JsonElement code = nvl.remove("otp");
        JsonObject otpFor = store.crm.has("otp_authentication") ? store.crm.getAsJsonObject("otp_authentication").getAsJsonObject(m.name) : null;
        if (otpFor != null && nvl.has(Store.str(otpFor, "field_name")) && Store.str(nvl, Store.str(otpFor, "field_name")).equals(Store.str(otpFor, "with_status"))) {
            String to = "";
            for (JsonElement p : nvl.has("hiddenPhone") && nvl.get("hiddenPhone").isJsonArray() ? nvl.getAsJsonArray("hiddenPhone") : new JsonArray())
                if (to.isEmpty() && p.isJsonObject() && Store.str(p.getAsJsonObject(), "primary").equals("true")) to = Store.str(p.getAsJsonObject(), "phone_number").replaceAll("[\\s()-]", "");
            String issued = otps.remove(m.name + "/" + (create ? "" : c.s("id")) + "/" + to);
            if (issued == null || code == null || !issued.equals(code.getAsString())) throw new Fail("The OTP does not match. The record was not saved.");
        }
        String id;
        boolean reassigned;
        if (create) {
            for (JsonObject d : m.defs.values()) {
                String f = Store.str(d, "name");
                boolean given = nvl.has(f) && !Store.str(nvl, f).trim().isEmpty()
                        || m.type(f).equals("multi-phone") && nvl.has("hiddenPhone") || m.type(f).equals("multi-email") && nvl.has("hiddenEmail");
                if (Store.str(d, "required").equals("1") && !given) throw new Fail(Store.str(d, "display_label") + " is required");
            }
            id = store.put(m.name, utc(m, nvl, c.zone()), null, c.uid);
            reassigned = true;
        } else {
            id = c.s("id");
            Map<String, String> rec = record(m, id);
            String before = rec.getOrDefault("assigned_user_id", "");
            store.apply(m.name, rec, utc(m, nvl, c.zone()));
            reassigned = !before.equals(rec.getOrDefault("assigned_user_id", ""));
        }
        Map<String, String> rec = store.get(m.name, id);
        if (m.name.equals("QuotationLineItem")) store.updateTotals();
        String owner = rec.getOrDefault("assigned_user_id", "");
        if (reassigned && !owner.isEmpty() && !owner.equals(c.uid) && !m.name.equals("Notification"))
            notify(owner, m.singular + " " + store.displayName(m.name, id) + " assigned to you", m.name, id);
        JsonObject out = ok();
        out.addProperty("id", id);
        out.add("entry_list", flat(store.view(m.name, rec, c.uid)));
        return out;
    }

    /**
     * The app writes a datetime field's value in the user's own zone (record form, check-in and check-out,
     * lead conversion, mass update); it is kept in UTC, as the seed's are.
     */
    static JsonObject utc(Store.Module m, JsonObject nvl, ZoneId zone) {
        for (String f : new java.util.ArrayList<>(nvl.keySet()))
            if (m.type(f).equals("datetime") && nvl.get(f).isJsonPrimitive()) nvl.addProperty(f, Where.utcDate(nvl.get(f).getAsString(), zone));
        return nvl;
    }

    static JsonObject flat(Map<String, String> v) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : v.entrySet()) o.addProperty(e.getKey(), e.getValue());
        return o;
    }

    void notify(String uid, String title, String module, String recordId) {
        JsonObject n = new JsonObject();
        n.addProperty("title", title);
        n.addProperty("module_name", module);
        n.addProperty("record_id", recordId);
        n.addProperty("read_at", "");
        n.addProperty("assigned_user_id", uid);
        store.put("Notification", n, null, "");
    }

    private JsonObject deleteEntry(Call c) {
        Store.Module m = module(c);
        String id = c.s("id");
        record(m, id);
        store.delete(m.name, id);
        JsonObject out = ok();
        out.addProperty("message", m.singular + " deleted");
        return out;
    }

    private JsonObject setFavourite(Call c) {
        Store.Module m = module(c);
        String id = c.s("record_id");
        record(m, id);
        String key = c.uid + "|" + m.name + "|" + id;
        if (c.s("favorite").equals("1") || c.s("favorite").equals("true")) store.favourites.add(key);
        else store.favourites.remove(key);
        JsonObject out = ok();
        out.addProperty("message", store.favourites.contains(key) ? "Added to favourites" : "Removed from favourites");
        return out;
    }

    private JsonObject recentlyViewed(Call c) {
        JsonArray data = new JsonArray();
        for (String[] x : store.recent) {
            if (!x[0].equals(c.uid) || store.get(x[1], x[2]) == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", x[2]);
            o.addProperty("record_id", x[2]);
            o.addProperty("record_name", store.displayName(x[1], x[2]));
            o.addProperty("module_name", x[1]);
            o.addProperty("module_label", store.module(x[1]).singular);
            o.addProperty("viewed_at", x[3]);
            data.add(o);
            if (data.size() == 20) break;
        }
        JsonObject out = ok();
        out.add("data", data);
        return out;
    }

    private JsonObject massAction(Call c) {
        Store.Module m = module(c);
        JsonObject nvl = c.nvl();
        String action = Store.str(nvl, "action");
        java.util.List<String> ids = new java.util.ArrayList<>();
        if (nvl.has("selected_ids")) for (JsonElement e : nvl.getAsJsonArray("selected_ids")) ids.add(e.getAsString());
        int n = 0;
        for (String id : ids) {
            Map<String, String> rec = store.get(m.name, id);
            if (rec == null) continue;
            n++;
            switch (action) {
                case "mass-delete":
                    store.delete(m.name, id);
                    break;
                case "mass-tag": {
                    java.util.List<String> tags = new java.util.ArrayList<>(java.util.Arrays.asList(store.tagIds(nvl.get("tag_name")).split(",")));
                    java.util.List<String> have = new java.util.ArrayList<>();
                    for (String t : rec.getOrDefault("tag", "").split(",")) if (!t.isBlank()) have.add(t);
                    // the app sends the overwrite box as add_only: "1" ticked (replace the tags), "0" not (add to them)
                    if (Store.str(nvl, "remove_only").equals("1")) have.removeAll(tags);
                    else if (!Store.str(nvl, "add_only").equals("1")) {
                        for (String t : tags) if (!have.contains(t)) have.add(t);
                    } else have = tags;
                    rec.put("tag", String.join(",", have));
                    rec.put("updated_at", Store.now());
                    break;
                }
                case "mass-update": {
                    JsonObject values = new JsonObject();
                    for (JsonElement e : nvl.getAsJsonArray("mass-update")) {
                        String field = Store.str(e.getAsJsonObject(), "name");
                        // A flex-relate is written through flex_relate (module and record); a value it can't apply is refused.
                        if (!field.equals("flex_relate") && (m.type(field).isEmpty() || m.type(field).equals("flex-relate")))
                            throw new Fail("Field " + field + " can't be mass updated");
                        values.add(field, e.getAsJsonObject().get("value"));
                    }
                    store.apply(m.name, rec, utc(m, values, c.zone()));
                    break;
                }
                default:
                    throw new Fail("Unknown mass action " + action);
            }
        }
        String done = action.equals("mass-delete") ? "deleted" : action.equals("mass-tag") ? "tagged" : "updated";
        JsonObject out = ok();
        out.addProperty("message", n + (n == 1 ? " record " : " records ") + done);
        return out;
    }

    private JsonObject savedSearchList(Call c) {
        JsonArray list = new JsonArray();
        for (JsonObject ss : store.savedSearches) {
            if (!Store.str(ss, "module_name").equals(c.s("module_name"))) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", Store.str(ss, "id"));
            o.addProperty("name", Store.str(ss, "name"));
            list.add(o);
        }
        JsonObject out = ok();
        out.add("saved_search_list", list);
        return out;
    }

    private JsonObject setTagData(Call c) {
        Store.Module m = module(c);
        Map<String, String> rec = record(m, c.s("record_id"));
        JsonElement tags = c.rest().get("name_value_list");
        // A chip's close icon sends only that tag, marked isremove "true": it leaves the record's other tags.
        // The tag picker sends only the tags it adds (a new tag alone): they join the record's other tags.
        JsonArray removed = new JsonArray(), added = new JsonArray();
        if (tags != null && tags.isJsonArray())
            for (JsonElement t : tags.getAsJsonArray())
                if (t.isJsonObject() && "true".equals(Store.str(t.getAsJsonObject(), "isremove"))) removed.add(t);
                else added.add(t);
        java.util.List<String> kept = new java.util.ArrayList<>(java.util.Arrays.asList(rec.getOrDefault("tag", "").split(",")));
        if (removed.size() > 0) kept.removeAll(java.util.Arrays.asList(store.tagIds(removed).split(",")));
        if (added.size() > 0) kept.addAll(java.util.Arrays.asList(store.tagIds(added).split(",")));
        rec.put("tag", store.tagIds(new JsonPrimitive(String.join(",", kept))));
        rec.put("updated_at", Store.now());
        JsonArray details = new JsonArray();
        for (String t : rec.get("tag").split(",")) {
            if (t.isBlank()) continue;
            details.add(flat(store.get("Tag", t)));
        }
        JsonObject out = ok();
        out.add("tag_details", details);
        return out;
    }

    // ================================================================== relationships

    private JsonObject subLayout(Call c) {
        Store.Module m = module(c);
        String id = c.s("id");
        record(m, id);
        java.util.List<JsonObject> panels = new java.util.ArrayList<>();
        for (JsonObject sp : m.subpanels) {
            JsonObject o = new JsonObject();
            o.addProperty("module_name", Store.str(sp, "module_name"));
            o.addProperty("module_label", Store.str(sp, "module_label"));
            o.addProperty("table_name", Store.str(sp, "table_name"));
            o.addProperty("count", String.valueOf(store.related(m.name, id, sp).size()));
            o.addProperty("create_button", "true");
            o.addProperty("select_button", "true");
            o.addProperty("parent_field_name", Store.str(sp, "relate_field_name"));
            o.addProperty("relate_field_name", Store.str(sp, "relate_field_name"));
            o.addProperty("relationship_name", Store.str(sp, "relationship_name"));
            JsonObject cp = new JsonObject();
            // A line-item panel lists the records it is made from (products), not its own module.
            cp.addProperty("related_module", sp.has("related_module") ? Store.str(sp, "related_module") : Store.str(sp, "module_name"));
            o.add("custom_property", cp);
            panels.add(o);
        }
        panels.sort(java.util.Comparator.comparing(o -> Store.str(o, "module_label")));
        JsonArray list = new JsonArray();
        panels.forEach(list::add);
        JsonObject out = ok();
        out.add("subpanel_layout", list);
        return out;
    }

    private JsonObject attachRelationship(Call c) {
        Store.Module m = module(c);
        String parentId = c.s("id");
        record(m, parentId);
        JsonElement rm = c.nvl().get("related_modules");
        if (rm == null || !rm.isJsonObject()) throw new Fail("related_modules missing");
        JsonObject rel = rm.getAsJsonObject();
        JsonObject sp = store.subpanel(m.name, Store.str(rel, "relationship_name"));
        if (sp == null) throw new Fail("Relationship " + Store.str(rel, "relationship_name") + " not found");
        String childId = Store.str(rel, "related_module_id");
        if (store.get(Store.str(sp, "module_name"), childId) == null) throw new Fail("Record not found");
        store.link(m.name, parentId, sp, childId, false);
        JsonObject out = ok();
        out.addProperty("message", "Record linked successfully");
        return out;
    }

    /**
     * set-relationship: module_name is the child module; related_modules names the parent field and
     * parent record. Without an id the child is created from name_value_list (line items);
     * deleted:1 unlinks it.
     */
    private JsonObject setRelationship(Call c) {
        Store.Module m = module(c);
        JsonObject nvl = c.nvl().deepCopy();
        boolean unlink = c.s("deleted").equals("1") || c.s("deleted").equals("true");
        String id = c.s("id");
        JsonElement rm = nvl.remove("related_modules");
        JsonArray rels = rm == null ? new JsonArray() : rm.isJsonArray() ? rm.getAsJsonArray() : new JsonArray();
        if (rm != null && rm.isJsonObject()) rels.add(rm);
        if (id.isEmpty()) {
            if (unlink) throw new Fail("id missing");
            id = store.put(m.name, nvl, null, c.uid);
        } else {
            record(m, id);
            if (!unlink && nvl.size() > 0) store.apply(m.name, store.get(m.name, id), nvl);
        }
        Map<String, String> rec = store.get(m.name, id);
        for (JsonElement item : rels)
            for (Map.Entry<String, JsonElement> e : item.getAsJsonObject().entrySet()) {
                String parentId = e.getValue().isJsonObject() ? Store.str(e.getValue().getAsJsonObject(), "id") : e.getValue().getAsString();
                if (unlink) {
                    if (parentId.equals(rec.get(e.getKey()))) rec.put(e.getKey(), "");
                    store.links.removeIf(l -> l.childId.equals(rec.get("id")) && l.parentId.equals(parentId));
                } else rec.put(e.getKey(), parentId);
            }
        rec.put("updated_at", Store.now());
        if (m.name.equals("QuotationLineItem")) store.updateTotals();
        JsonObject out = ok();
        out.addProperty("id", id);
        out.addProperty("message", unlink ? "Relationship removed" : "Relationship saved");
        return out;
    }

    static double num(String s) {
        try {
            return s == null || s.isBlank() ? 0 : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String money(double d) {
        return String.format(java.util.Locale.ROOT, "%.2f", d);
    }

    private JsonObject deDuplication(Call c) {
        Store.Module m = module(c);
        String field = c.s("field_name");
        JsonElement data = c.rest().get("element_data");
        String value = c.s("element_val").trim();
        java.util.List<String> wanted = new java.util.ArrayList<>();
        if (data != null && data.isJsonArray()) {
            for (JsonElement e : data.getAsJsonArray()) {
                JsonObject o = e.isJsonObject() ? e.getAsJsonObject() : null;
                String s = o == null ? e.getAsString() : Store.str(o, o.has("phone_number") ? "phone_number" : o.has("email_address") ? "email_address" : "value");
                if (!s.isBlank()) wanted.add(s.trim());
            }
        } else if (data != null && !data.isJsonNull()) wanted.add(data.isJsonPrimitive() ? data.getAsString().trim() : data.toString());
        if (wanted.isEmpty() && !value.isEmpty()) wanted.add(value);
        String type = m.type(field);
        JsonArray list = new JsonArray();
        for (Map<String, String> rec : store.records.get(m.name).values()) {
            if (rec.get("id").equals(c.s("curr_record_id"))) continue;
            Map<String, String> v = store.view(m.name, rec, c.uid);
            boolean dup = false;
            for (String w : wanted) {
                if (type.equals("multi-phone")) dup |= numbers(v.get("phone_json"), "phone_number").stream().anyMatch(p -> samePhone(p, w));
                else if (type.equals("multi-email")) dup |= numbers(v.get("email_json"), "email_address").stream().anyMatch(p -> p.equalsIgnoreCase(w));
                else dup |= v.getOrDefault(field, "").trim().equalsIgnoreCase(w);
            }
            if (!dup) continue;
            JsonObject o = new JsonObject();
            o.add("id", nv("id", v.get("id")));
            o.add("name", nv("name", v.get("name")));
            for (JsonObject d : m.defs.values()) {
                String f = Store.str(d, "name");
                String t = Store.str(d, "type");
                if (t.equals("multi-phone")) o.add(f, nv(f, stringsJson(numbers(v.get("phone_json"), "phone_number"))));
                else if (t.equals("multi-email")) o.add(f, nv(f, stringsJson(numbers(v.get("email_json"), "email_address"))));
                else if (t.equals("relate")) o.add(f, nv(f, v.get(f + "_name")));
            }
            list.add(o);
        }
        JsonObject out = ok();
        out.addProperty("module_name", m.name);
        out.add("name_value_list", list);
        // The app shows "message" under the field as the duplicate warning.
        if (list.size() > 0) out.addProperty("message", list.size() + " duplicate record(s) found");
        return out;
    }

    static java.util.List<String> numbers(String json, String key) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (JsonElement e : Store.parseArray(json)) out.add(Store.str(e.getAsJsonObject(), key));
        return out;
    }

    static String stringsJson(java.util.List<String> values) {
        JsonArray a = new JsonArray();
        values.forEach(a::add);
        return a.toString();
    }

    /** Two phone numbers are the same when their last ten digits agree. */
    static boolean samePhone(String a, String b) {
        String x = a.replaceAll("[^0-9]", ""), y = b.replaceAll("[^0-9]", "");
        if (x.isEmpty() || y.isEmpty()) return false;
        x = x.length() > 10 ? x.substring(x.length() - 10) : x;
        y = y.length() > 10 ? y.substring(y.length() - 10) : y;
        return x.equals(y);
    }

    private JsonObject teamList() {
        JsonArray list = new JsonArray();
        for (Map<String, String> t : store.records.get("Team").values()) {
            JsonObject o = new JsonObject();
            o.addProperty("id", t.get("id"));
            o.addProperty("team_name", t.get("name"));
            JsonArray members = new JsonArray();
            for (String uid : store.teamMembers(t.get("id"))) {
                Map<String, String> u = store.get("User", uid);
                if (u == null) continue;
                JsonObject mo = new JsonObject();
                mo.addProperty("id", uid);
                mo.addProperty("team_member_name", store.fullName(u));
                mo.addProperty("attendance_allowed", u.getOrDefault("attendance_allowed", "0"));
                members.add(mo);
            }
            o.add("team_members", members);
            list.add(o);
        }
        JsonObject out = ok();
        out.add("entry_list", list);
        return out;
    }

    // ================================================================== search and dashboards

    private JsonObject globalSearch(Call c) {
        String term = c.s("query").trim().toLowerCase();
        if (term.isEmpty()) throw new Fail("Please enter something to search");
        JsonArray modules = c.rest().has("modules") && c.rest().get("modules").isJsonArray() ? c.rest().getAsJsonArray("modules") : new JsonArray();
        JsonArray result = new JsonArray();
        int count = 0;
        for (JsonElement me : modules) {
            Store.Module m = store.module(me.getAsString());
            if (m == null) continue;
            java.util.List<String> fields = new java.util.ArrayList<>();
            for (JsonObject d : m.defs.values()) if (Store.str(d, "searchable").equals("1")) fields.add(Store.str(d, "name"));
            JsonArray recs = new JsonArray();
            for (Map<String, String> rec : store.records.get(m.name).values()) {
                Map<String, String> v = store.view(m.name, rec, c.uid);
                if (!matches(m, v, fields, term)) continue;
                if (!c.s("user_id").isEmpty() && !c.s("user_id").equals(rec.get("assigned_user_id"))) continue;
                JsonObject o = new JsonObject();
                o.add("id", nv("id", v.get("id")));
                o.add("name", nv("name", v.get("name")));
                String phone = v.getOrDefault("phone_primary", "");
                String email = v.getOrDefault("email_primary", "");
                JsonObject sub = new JsonObject();
                sub.addProperty("name", !phone.isEmpty() ? "Phone" : !email.isEmpty() ? "Email" : m.singular);
                sub.addProperty("value", !phone.isEmpty() ? phone : email);
                o.add("sub_title", sub);
                o.add("number", nv("number", phone));
                recs.add(o);
            }
            if (recs.size() == 0) continue;
            count += recs.size();
            JsonObject mo = new JsonObject();
            mo.addProperty("name", m.name);
            mo.add("records", recs);
            result.add(mo);
        }
        JsonObject out = ok();
        out.addProperty("count", count);
        out.add("result", result);
        return out;
    }

    /** The users a dashboard covers: chosen users, chosen teams, me, or (for admins) everyone. */
    java.util.Set<String> scope(Call c) {
        JsonObject r = c.rest();
        java.util.Set<String> ids = new java.util.LinkedHashSet<>();
        if (r.has("selected-users") && r.get("selected-users").isJsonArray())
            for (JsonElement e : r.getAsJsonArray("selected-users")) ids.add(e.getAsString());
        if (r.has("selected-teams")) {
            JsonElement t = r.get("selected-teams");
            if (t.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : t.getAsJsonObject().entrySet()) {
                    if (e.getValue().isJsonArray() && e.getValue().getAsJsonArray().size() > 0)
                        for (JsonElement u : e.getValue().getAsJsonArray()) ids.add(u.getAsString());
                    else ids.addAll(store.teamMembers(e.getKey()));
                }
            } else if (t.isJsonArray()) for (JsonElement e : t.getAsJsonArray()) ids.addAll(store.teamMembers(e.getAsString()));
        }
        if (!ids.isEmpty()) return ids;
        String sel = c.s("current_selection");
        if (sel.isEmpty() || sel.equals("my-dashboard")) {
            ids.add(c.uid);
            return ids;
        }
        if (c.admin()) ids.addAll(store.records.get("User").keySet());
        else {
            ids.add(c.uid);
            for (JsonElement t : teamsOf(c.uid)) ids.addAll(store.teamMembers(t.getAsString()));
        }
        return ids;
    }

    String usersClause(Store.Module m, java.util.Set<String> users) {
        java.util.List<String> q = new java.util.ArrayList<>();
        for (String u : users) q.add(quote(u));
        return m.table + ".assigned_user_id IN (" + String.join(",", q) + ")";
    }

    int count(Store.Module m, String query, String uid) {
        java.util.function.Predicate<Where.Row> p = Where.parse(query);
        int n = 0;
        for (Map<String, String> r : store.records.get(m.name).values()) if (p.test(row(m, store.view(m.name, r, uid)))) n++;
        return n;
    }

    double sumAmount(Store.Module m, String query, String uid) {
        if (!m.defs.containsKey("amount")) return 0;
        java.util.function.Predicate<Where.Row> p = Where.parse(query);
        double sum = 0;
        for (Map<String, String> r : store.records.get(m.name).values())
            if (p.test(row(m, store.view(m.name, r, uid)))) sum += num(r.get("amount"));
        return sum;
    }

    /** UTC text of the start of a local day in the given zone. */
    static String dayStartUtc(java.time.LocalDate day, ZoneId zone) {
        return day.atStartOfDay(zone).withZoneSameInstant(java.time.ZoneOffset.UTC).toLocalDateTime().format(Store.TS);
    }

    /** A range over a date or datetime field, from the first local day to the day after the last. */
    static String dateClause(Store.Module m, String field, java.time.LocalDate from, java.time.LocalDate toExclusive, ZoneId zone) {
        String col = m.table + "." + field;
        boolean dt = m.type(field).equals("datetime") || field.endsWith("_at");
        String lo = from == null ? null : dt ? dayStartUtc(from, zone) : from.toString();
        String hi = toExclusive == null ? null : dt ? dayStartUtc(toExclusive, zone) : toExclusive.toString();
        String notBlank = col + " != ''";
        if (lo != null && hi != null) return notBlank + " AND " + col + " >= " + quote(lo) + " AND " + col + " < " + quote(hi);
        if (lo != null) return notBlank + " AND " + col + " >= " + quote(lo);
        return notBlank + " AND " + col + " < " + quote(hi);
    }

    static String and(String a, String b) {
        if (a == null || a.isBlank()) return b;
        if (b == null || b.isBlank()) return a;
        return "(" + a + ") AND (" + b + ")";
    }

    static java.util.List<String> strings(JsonObject o, String key) {
        java.util.List<String> out = new java.util.ArrayList<>();
        if (o.has(key) && o.get(key).isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray(key)) if (!e.getAsString().isEmpty()) out.add(e.getAsString());
        } else if (o.has(key) && o.get(key).isJsonPrimitive() && !o.get(key).getAsString().isEmpty()) {
            out.add(o.get(key).getAsString());
        }
        return out;
    }

    private JsonObject dashboardCount(Call c) {
        String type = c.s("type");
        java.util.Set<String> users = scope(c);
        ZoneId zone = c.zone();
        java.time.LocalDate today = java.time.LocalDate.now(zone);
        JsonArray modules = new JsonArray();
        JsonArray settings = c.rest().has("dashboard_setting") && c.rest().get("dashboard_setting").isJsonArray() ? c.rest().getAsJsonArray("dashboard_setting") : new JsonArray();
        for (JsonElement se : settings) {
            JsonObject set = se.getAsJsonObject();
            Store.Module m = store.module(Store.str(set, "module_name"));
            if (m == null || Store.str(set, "enabled").equals("0")) continue;
            String q = usersClause(m, users);
            java.util.List<String> dates = strings(set, "primary-group");
            if (!type.equals("open")) {
                String dateField = dates.isEmpty() || !m.defs.containsKey(dates.get(0)) ? "created_at" : dates.get(0);
                java.time.LocalDate from = parseDate(c.s("date_start"), today.withDayOfMonth(1));
                java.time.LocalDate to = parseDate(c.s("date_end"), today);
                q = and(q, dateClause(m, dateField, from, to.plusDays(1), zone));
            }
            JsonObject o = new JsonObject();
            o.addProperty("module_name", m.name);
            o.addProperty("module_label", m.plural);
            o.addProperty("count", count(m, q, c.uid));
            o.addProperty("query", q);
            double amount = sumAmount(m, q, c.uid);
            o.addProperty("total_amount", (long) amount);
            o.addProperty("total_amount_api", money(amount));
            if (type.equals("result")) {
                JsonArray data = new JsonArray();
                for (String f : strings(set, "secondary-group")) {
                    Map<String, String> dom = store.doms.get(m.def(f, "options"));
                    if (dom == null) continue;
                    for (Map.Entry<String, String> dv : dom.entrySet()) {
                        String sign = outcome(dv.getKey());
                        if (sign == null) continue;
                        String dq = and(q, m.table + "." + f + " = " + quote(dv.getKey()));
                        JsonObject d = new JsonObject();
                        d.addProperty("positive_negative_value", sign);
                        d.addProperty("key", dv.getKey());
                        d.addProperty("label", dv.getValue());
                        d.addProperty("count", String.valueOf(count(m, dq, c.uid)));
                        d.addProperty("query", dq);
                        d.addProperty("total_amount", (long) sumAmount(m, dq, c.uid));
                        data.add(d);
                    }
                }
                o.add("data", data);
            }
            modules.add(o);
        }
        JsonObject el = new JsonObject();
        el.add("module_list", modules);
        if (type.equals("open")) {
            el.add("today_activities", activities(c, users, "today", "Today's Activities", today, today.plusDays(1)));
            el.add("overdue_activities", activities(c, users, "overdue", "OverDue Activities", null, today));
        }
        JsonObject out = ok();
        out.add("entry_list", el);
        return out;
    }

    static java.time.LocalDate parseDate(String s, java.time.LocalDate fallback) {
        try {
            return java.time.LocalDate.parse(s.length() > 10 ? s.substring(0, 10) : s);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** Result dashboards show the won/lost style values of a dropdown. */
    static String outcome(String key) {
        String k = key.toLowerCase();
        if (k.contains("won") || k.contains("converted") || k.equals("completed") || k.equals("held") || k.equals("accepted")) return "positive";
        if (k.contains("lost") || k.contains("dead") || k.equals("missed") || k.equals("rejected")) return "negative";
        return null;
    }

    /** Open tasks and calls due in [from, to) (from null = any time before "to"). */
    private JsonObject activities(Call c, java.util.Set<String> users, String key, String label, java.time.LocalDate from, java.time.LocalDate to) {
        JsonArray list = new JsonArray();
        int total = 0;
        for (String name : new String[]{"Task", "Call"}) {
            Store.Module m = store.module(name);
            if (m == null) continue;
            String open = name.equals("Task") ? m.table + ".status NOT IN ('Completed')" : m.table + ".call_status = 'Planned'";
            String q = and(and(usersClause(m, users), open), dateClause(m, "start_date", from, to, c.zone()));
            int n = count(m, q, c.uid);
            total += n;
            JsonObject o = new JsonObject();
            o.addProperty("module_name", name);
            o.addProperty("module_label", m.plural);
            o.addProperty("count", n);
            o.addProperty("query", q);
            list.add(o);
        }
        JsonObject a = new JsonObject();
        a.addProperty("key", key);
        a.addProperty("label", label);
        a.addProperty("total_count", total);
        a.add("module_list", list);
        return a;
    }

    private JsonObject subDashboardCount(Call c) {
        JsonObject r = c.rest();
        ZoneId zone = c.zone();
        java.time.LocalDate today = java.time.LocalDate.now(zone);
        JsonObject el = new JsonObject();
        JsonArray moduleList = new JsonArray();
        if (r.has("activityQuery") && r.get("activityQuery").isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : r.getAsJsonObject("activityQuery").entrySet()) {
                Store.Module m = store.module(e.getKey());
                if (m == null) continue;
                JsonObject o = new JsonObject();
                o.addProperty("module_name", m.name);
                o.addProperty("module_label", m.plural);
                o.addProperty("count", String.valueOf(count(m, e.getValue().getAsString(), c.uid)));
                o.addProperty("query", e.getValue().getAsString());
                moduleList.add(o);
            }
            el.add("module_list", moduleList);
            JsonObject out = ok();
            out.add("entry_list", el);
            return out;
        }
        Store.Module m = module(c);
        String base = c.s("query");
        JsonArray primary = new JsonArray();
        for (String f : strings(r, "primary-group")) {
            if (!m.defs.containsKey(f)) continue;
            JsonObject g = new JsonObject();
            g.addProperty("key", f);
            g.addProperty("label", m.def(f, "display_label"));
            JsonArray data = new JsonArray();
            String col = m.table + "." + f;
            String[][] buckets = {
                    {"over_due", "Over Due", dateClause(m, f, null, today, zone)},
                    {"today", "Today", dateClause(m, f, today, today.plusDays(1), zone)},
                    {"tomorrow", "Tomorrow", dateClause(m, f, today.plusDays(1), today.plusDays(2), zone)},
                    {"upcoming", "Upcoming", dateClause(m, f, today.plusDays(2), null, zone)},
                    {"blank", "Blank", col + " = ''"}};
            for (String[] b : buckets) data.add(bucket(m, b[0], b[1], and(base, b[2]), c.uid));
            g.add("data", data);
            primary.add(g);
        }
        el.add("primary-group", primary);
        JsonArray secondary = new JsonArray();
        for (String f : strings(r, "secondary-group")) {
            Map<String, String> dom = store.doms.get(m.def(f, "options"));
            if (dom == null) continue;
            if (m.name.equals("Call") && m.defs.containsKey("direction")) {
                for (String dir : store.doms.get(m.def("direction", "options")).keySet()) {
                    JsonObject g = new JsonObject();
                    g.addProperty("key", dir);
                    g.addProperty("label", dir);
                    JsonArray data = new JsonArray();
                    for (Map.Entry<String, String> dv : dom.entrySet())
                        data.add(bucket(m, dv.getKey(), dv.getValue(), and(base, m.table + ".direction = " + quote(dir) + " AND " + m.table + "." + f + " = " + quote(dv.getKey())), c.uid));
                    g.add("data", data);
                    secondary.add(g);
                }
                continue;
            }
            JsonObject g = new JsonObject();
            g.addProperty("key", f);
            g.addProperty("label", m.def(f, "display_label"));
            JsonArray data = new JsonArray();
            for (Map.Entry<String, String> dv : dom.entrySet())
                data.add(bucket(m, dv.getKey(), dv.getValue(), and(base, m.table + "." + f + " = " + quote(dv.getKey())), c.uid));
            data.add(bucket(m, "blank", "Blank", and(base, m.table + "." + f + " = ''"), c.uid));
            g.add("data", data);
            secondary.add(g);
        }
        el.add("secondary-group", secondary);
        JsonObject self = new JsonObject();
        self.addProperty("module_name", m.name);
        self.addProperty("module_label", m.plural);
        self.addProperty("count", String.valueOf(count(m, base, c.uid)));
        self.addProperty("query", base);
        moduleList.add(self);
        el.add("module_list", moduleList);
        if (Store.str(r, "userwise_enabled").equals("1")) {
            JsonArray users = new JsonArray();
            for (String uid : scope(c)) {
                Map<String, String> u = store.get("User", uid);
                if (u == null) continue;
                users.add(bucket(m, uid, store.fullName(u), and(base, m.table + ".assigned_user_id = " + quote(uid)), c.uid));
            }
            el.add("userwise-group", users);
        }
        JsonObject out = ok();
        out.add("entry_list", el);
        return out;
    }

    private JsonObject bucket(Store.Module m, String key, String label, String query, String uid) {
        JsonObject d = new JsonObject();
        d.addProperty("key", key);
        d.addProperty("label", label);
        d.addProperty("count", String.valueOf(count(m, query, uid)));
        d.addProperty("query", query);
        d.addProperty("total_amount", (long) sumAmount(m, query, uid));
        return d;
    }

    // ================================================================== notifications

    private JsonObject notificationList(Call c) {
        JsonObject r = c.rest();
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(c.params.getOrDefault("page", "1").trim()));
        } catch (NumberFormatException ignored) {
        }
        int max = r.has("max_result") ? Math.max(1, r.get("max_result").getAsInt()) : 25;
        String readAt = c.s("read_at");
        String term = c.s("search_term").trim().toLowerCase();
        java.util.List<Map<String, String>> rows = new java.util.ArrayList<>();
        for (Map<String, String> n : store.records.get("Notification").values()) {
            if (!c.uid.equals(n.get("assigned_user_id"))) continue;
            boolean read = !n.getOrDefault("read_at", "").isEmpty();
            if (readAt.equals("unread") && read || readAt.equals("read") && !read) continue;
            if (!term.isEmpty() && !n.getOrDefault("title", "").toLowerCase().contains(term)) continue;
            rows.add(n);
        }
        rows.sort((a, b) -> b.getOrDefault("created_at", "").compareTo(a.getOrDefault("created_at", "")));
        int total = rows.size();
        int from = Math.min((page - 1) * max, total), to = Math.min(from + max, total);
        JsonArray data = new JsonArray();
        for (Map<String, String> n : rows.subList(from, to)) {
            JsonObject o = new JsonObject();
            for (String k : new String[]{"id", "title", "module_name", "record_id", "created_at", "updated_at", "read_at"}) o.addProperty(k, n.getOrDefault(k, ""));
            data.add(o);
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("current_page", page);
        meta.addProperty("from", to > from ? from + 1 : 0);
        meta.addProperty("to", to);
        meta.addProperty("total", total);
        meta.addProperty("per_page", max);
        meta.addProperty("last_page", Math.max(1, (total + max - 1) / max));
        JsonObject out = ok();
        out.add("data", data);
        out.add("meta", meta);
        return out;
    }

    private JsonObject markAsRead(Call c) {
        JsonObject nvl = c.nvl();
        String now = Store.now();
        int n = 0;
        for (Map<String, String> note : store.records.get("Notification").values()) {
            if (!c.uid.equals(note.get("assigned_user_id"))) continue;
            boolean all = c.s("flag").equals("Read_All");
            if (!all && !note.get("id").equals(Store.str(nvl, "id"))) continue;
            boolean markRead = !Store.str(nvl, "is_read").equals("0");
            note.put("read_at", markRead ? (note.getOrDefault("read_at", "").isEmpty() ? now : note.get("read_at")) : "");
            note.put("updated_at", now);
            n++;
        }
        JsonObject out = ok();
        out.addProperty("message", n + " notifications updated");
        return out;
    }

    // ================================================================== sales: quotations, conversion, campaigns

    /** The product lines of a quotation: its stored line_item groups, else its QuotationLineItem records. */
    java.util.List<String[]> quotationLines(Map<String, String> q) {
        java.util.List<String[]> lines = new java.util.ArrayList<>();
        try {
            JsonObject li = JsonParser.parseString(q.getOrDefault("line_item", "")).getAsJsonObject();
            for (JsonElement g : li.getAsJsonArray("items"))
                for (JsonElement it : g.getAsJsonObject().getAsJsonArray("GroupItem")) {
                    JsonObject o = it.getAsJsonObject();
                    boolean optional = Store.str(o, "optional").equals("true") || Store.str(o, "optional").equals("1");
                    lines.add(new String[]{Store.str(o, "name") + (optional ? " (optional)" : ""), Store.str(o, "quantity"), Store.str(o, "price"), optional ? "0" : Store.str(o, "total")});
                }
        } catch (RuntimeException notStored) {
            for (Map<String, String> r : store.records.get("QuotationLineItem").values())
                if (q.get("id").equals(r.get("quotation_id")))
                    lines.add(new String[]{r.get("name"), r.get("quantity"), r.get("price"), r.get("total_amount")});
        }
        return lines;
    }

    /** pdf-generate: a PDF of the stored quotation (header fields, product lines, total). */
    private JsonObject quotationPdf(Call c) {
        Store.Module m = store.module("Quotation");
        String id = Store.str(c.nvl(), "id");
        Map<String, String> q = record(m, id);
        String type = Store.str(c.nvl(), "preview");
        if (!store.doms.getOrDefault("quotation_pdf_type", Map.of()).containsKey(type)) throw new Fail("Unknown PDF type " + type);
        java.util.List<String> text = new java.util.ArrayList<>();
        text.add("Quotation " + q.getOrDefault("name", ""));
        text.add("Customer: " + store.displayName("Account", q.get("account_id")));
        text.add("Stage: " + q.getOrDefault("quotation_stage", "") + "   Valid until: " + q.getOrDefault("valid_until", ""));
        text.add("");
        double total = 0;
        for (String[] l : quotationLines(q)) {
            text.add(l[0] + "   " + l[1] + " x " + l[2] + " = " + l[3]);
            total += num(l[3]);
        }
        text.add("");
        text.add("Total: " + money(q.getOrDefault("grand_total", "").isEmpty() ? total : num(q.get("grand_total"))));
        JsonObject data = new JsonObject();
        data.addProperty("quotation_name", q.getOrDefault("name", "Quotation-" + id));
        data.addProperty("extension", ".pdf");
        data.addProperty("quotation_pdf", java.util.Base64.getEncoder().encodeToString(SalesPdf.of(text)));
        JsonObject out = ok();
        out.add("data", data);
        return out;
    }

    /** The Tally ledger (endpoint = a tally_dom_list key): the linked record's quotations as a PDF. */
    private JsonObject tallyLedger(Call c) {
        JsonObject nvl = c.nvl();
        String id = Store.str(nvl, "id");
        Map<String, String> party = null;
        String partyModule = "";
        for (String module : new String[]{"Account", "Contact", "Lead"})
            if (party == null && store.get(module, id) != null) {
                party = store.get(module, id);
                partyModule = module;
            }
        if (party == null) throw new Fail("Record not found");
        if (!"1".equals(party.get("linked_status")) || !Store.str(nvl, "master_id").equals(party.getOrDefault("tally_master_id", "")))
            throw new Fail("Record is not linked to a Tally ledger");
        String name = store.displayName(partyModule, id);
        java.util.List<String> text = new java.util.ArrayList<>();
        text.add(store.doms.get("tally_dom_list").get(c.name) + ": " + name);
        text.add("");
        double total = 0;
        for (Map<String, String> q : store.records.get("Quotation").values()) {
            if (!id.equals(q.get("account_id"))) continue;
            double amount = 0;
            for (String[] l : quotationLines(q)) amount += num(l[3]);
            if (!q.getOrDefault("grand_total", "").isEmpty()) amount = num(q.get("grand_total"));
            text.add(q.getOrDefault("created_at", "") + "   " + q.getOrDefault("name", "") + "   " + money(amount));
            total += amount;
        }
        text.add("");
        text.add("Closing balance: " + money(total));
        JsonObject data = new JsonObject();
        data.addProperty("ledger_name", name);
        data.addProperty("extension", ".pdf");
        data.addProperty("ledger_pdf", java.util.Base64.getEncoder().encodeToString(SalesPdf.of(text)));
        JsonObject out = ok();
        out.add("data", data);
        return out;
    }

    /** add-lineitem: a line item (one of the product) of the parent's panel that lists products, linked to the parent. */
    private JsonObject addLineItem(Call c) {
        Store.Module m = module(c);
        String parentId = c.s("id");
        record(m, parentId);
        Map<String, String> product = record(store.module("ProductMaster"), Store.str(c.nvl(), "product_master_id"));
        JsonObject sp = null;
        for (JsonObject s : m.subpanels) if (Store.str(s, "related_module").equals("ProductMaster")) sp = s;
        if (sp == null) throw new Fail(m.singular + " has no line items");
        JsonObject li = new JsonObject();
        li.addProperty("name", product.get("name"));
        li.addProperty("product_master_id", product.get("id"));
        li.addProperty("quantity", "1");
        li.addProperty("price", product.getOrDefault("unit_price", "0"));
        li.addProperty("total_amount", money(num(product.getOrDefault("unit_price", "0"))));
        String id = store.put(Store.str(sp, "module_name"), li, null, c.uid);
        store.link(m.name, parentId, sp, id, false);
        store.updateTotals();
        JsonObject out = ok();
        out.addProperty("message", product.get("name") + " added");
        return out;
    }

    /** Lowercase text of a record's field, for matching ("" when absent). */
    private static String low(Map<String, String> r, String f) {
        return r.getOrDefault(f, "").trim().toLowerCase();
    }

    /** converted-lead-suggestions: existing records per conversion module that look like the lead. */
    private JsonObject convertedLeadSuggestions(Call c) {
        Map<String, String> lead = record(module(c), c.s("id"));
        Map<String, String> view = store.view("Lead", lead, c.uid);
        JsonArray data = new JsonArray();
        for (JsonElement e : store.convertLead) {
            String module = Store.str(e.getAsJsonObject(), "module_name");
            JsonArray found = new JsonArray();
            for (Map<String, String> r : store.records.get(module).values()) {
                Map<String, String> v = store.view(module, r, c.uid);
                boolean sameName = !low(v, "name").isEmpty() && (low(v, "name").equals(low(view, "name")) || low(v, "name").equals(low(lead, "account_name")));
                boolean samePhone = !low(lead, "phone_primary").isEmpty() && low(lead, "phone_primary").equals(low(v, "phone_primary"));
                if (!sameName && !samePhone) continue;
                JsonObject o = new JsonObject();
                o.addProperty("id", r.get("id"));
                o.addProperty("name", v.get("name"));
                found.add(o);
            }
            JsonArray groups = new JsonArray();
            if (found.size() > 0) {
                JsonObject g = new JsonObject();
                g.addProperty("description", "Possible duplicate " + store.module(module).plural);
                g.add("data", found);
                groups.add(g);
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("module_name", module);
            entry.add("module_data", groups);
            data.add(entry);
        }
        JsonObject out = ok();
        out.add("data", data);
        return out;
    }

    /** The lead's rows (without their ids) of the multi field a conversion field maps to, for "<Module>_copy_<field>". */
    private JsonArray leadRows(Map<String, String> lead, JsonObject cfg, String field) {
        String mapped = field;
        for (JsonElement f : cfg.getAsJsonArray("layoutdefs"))
            if (field.equals(Store.str(f.getAsJsonObject(), "field")) && !Store.str(f.getAsJsonObject(), "mapping").isEmpty())
                mapped = Store.str(f.getAsJsonObject(), "mapping");
        String type = store.module("Lead").type(mapped);
        String key = type.equals("multi-phone") ? "phone_json" : type.equals("multi-email") ? "email_json" : "hiddenAddress";
        JsonArray rows = new JsonArray();
        for (JsonElement e : Store.parseArray(type.startsWith("multi-") ? lead.get(key) : "")) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            row.remove("id");
            rows.add(row);
        }
        return rows;
    }

    /**
     * save-convert-lead: per module, creates the record from "<Module>_<field>" values when
     * create_<module> is "on", else takes search_<module>; copies the lead's phone, e-mail and
     * address rows where "<Module>_copy_<field>" is "1"; links contact and opportunity to the
     * account, copies the lead's activities where asked, marks the lead Converted and answers the
     * contact's id.
     */
    private JsonObject saveConvertLead(Call c) {
        Map<String, String> lead = record(module(c), c.s("id"));
        if ("Converted".equals(lead.get("status"))) throw new Fail("Lead is already converted");
        JsonObject nvl = c.nvl();
        Map<String, String> ids = new java.util.LinkedHashMap<>();
        for (JsonElement e : store.convertLead) {
            JsonObject cfg = e.getAsJsonObject();
            String module = Store.str(cfg, "module_name");
            if (!"1".equals(Store.str(cfg, "enable"))) continue;
            String key = module.toLowerCase();
            Store.Module m = store.module(module);
            if ("on".equals(Store.str(nvl, "create_" + key))) {
                JsonObject values = new JsonObject();
                for (Map.Entry<String, JsonElement> v : nvl.entrySet()) {
                    if (!v.getKey().startsWith(module + "_")) continue;
                    String field = v.getKey().substring(module.length() + 1);
                    if (field.startsWith("copy_") && "1".equals(v.getValue().getAsString()) && m.type(field.substring(5)).startsWith("multi-"))
                        values.add(field.substring(5), leadRows(lead, cfg, field.substring(5)));
                    if (field.startsWith("copy_") || field.equals("teamsSet")) continue;
                    values.add(field, v.getValue());
                }
                for (JsonObject d : m.defs.values())
                    if ("1".equals(Store.str(d, "required")) && Store.str(values, Store.str(d, "name")).trim().isEmpty()
                            && !(m.type(Store.str(d, "name")).equals("multi-phone") && values.has("hiddenPhone")))
                        throw new Fail(m.singular + ": " + Store.str(d, "display_label") + " is required");
                ids.put(module, store.put(module, utc(m, values, c.zone()), null, c.uid));
            } else if (!Store.str(nvl, "search_" + key).isEmpty()) {
                ids.put(module, record(m, Store.str(nvl, "search_" + key)).get("id"));
            } else if ("1".equals(Store.str(cfg, "required"))) {
                throw new Fail("Create or select a " + m.singular);
            }
        }
        String account = ids.getOrDefault("Account", "");
        for (String module : new String[]{"Contact", "Opportunity"})
            if (ids.containsKey(module) && !account.isEmpty()) store.get(module, ids.get(module)).put("account_id", account);
        for (Map.Entry<String, String> made : ids.entrySet()) {
            if (!"1".equals(Store.str(nvl, made.getKey() + "_copy_activities"))) continue;
            for (String activity : new String[]{"Task", "Call"})
                for (Map<String, String> a : new java.util.ArrayList<>(store.records.get(activity).values())) {
                    if (!"Lead".equals(a.get("parent_type")) || !lead.get("id").equals(a.get("parent_id"))) continue;
                    JsonObject copy = new JsonObject();
                    for (Map.Entry<String, String> f : a.entrySet())
                        if (!f.getKey().equals("id") && !f.getKey().equals("created_at") && !f.getKey().equals("updated_at")) copy.addProperty(f.getKey(), f.getValue());
                    copy.addProperty("parent_type", made.getKey());
                    copy.addProperty("parent_id", made.getValue());
                    store.put(activity, copy, null, a.getOrDefault("assigned_user_id", ""));
                }
        }
        lead.put("status", "Converted");
        lead.put("account_id", account);
        lead.put("contact_id", ids.getOrDefault("Contact", ""));
        lead.put("opportunity_id", ids.getOrDefault("Opportunity", ""));
        lead.put("updated_at", Store.now());
        JsonObject out = ok();
        out.addProperty("id", ids.getOrDefault("Contact", lead.get("id")));
        return out;
    }

    /** setentry-remove-campaign: takes a checklist entry out of its campaign (temp or permanent). */
    private JsonObject removeFromCampaign(Call c) {
        Map<String, String> entry = record(store.module("CheckList"), c.s("check_list_id"));
        if (!c.s("campaign_id").equals(entry.get("campaign_id"))) throw new Fail("Entry is not in this campaign");
        if ("Sent".equals(entry.get("status"))) throw new Fail("A sent message can not be removed");
        entry.put("status", c.s("flag").equals("permanent_disable") ? "Removed permanently" : "Removed");
        entry.put("campaign_id", "");
        entry.put("updated_at", Store.now());
        JsonObject out = ok();
        out.addProperty("message", "Removed from campaign");
        return out;
    }

    // ================================================================== messaging (e-mail, SMS and WhatsApp templates, verification, OTP)

    /** A copy of the stored records of a module (for tests that check what the app sent). */
    public java.util.List<Map<String, String>> records(String module) {
        synchronized (store) {
            java.util.List<Map<String, String>> out = new java.util.ArrayList<>();
            for (Map<String, String> r : store.records.getOrDefault(module, new java.util.LinkedHashMap<>()).values()) out.add(new java.util.LinkedHashMap<>(r));
            return out;
        }
    }

    /** OTPs issued by otp-authentication, by module/record/to (what the phone would receive). */
    public final Map<String, String> otps = new java.util.concurrent.ConcurrentHashMap<>();

    /** A template's text with {field} replaced by the record's values (unknown fields left as they are). */
    String fillTemplate(String text, String module, String recordId, String uid) {
        if (text == null || text.isEmpty() || module.isEmpty() || recordId.isEmpty() || store.module(module) == null) return text == null ? "" : text;
        Map<String, String> rec = store.get(module, recordId);
        if (rec == null) return text;
        Map<String, String> v = store.view(module, rec, uid);
        java.util.regex.Matcher mt = java.util.regex.Pattern.compile("\\{([A-Za-z0-9_]+)\\}").matcher(text);
        StringBuilder out = new StringBuilder();
        while (mt.find()) mt.appendReplacement(out, java.util.regex.Matcher.quoteReplacement(v.getOrDefault(mt.group(1), mt.group(0))));
        mt.appendTail(out);
        return out.toString();
    }

    Map<String, String> template(String id) {
        Map<String, String> t = store.get("Template", id);
        if (t == null) throw new Fail("Template not found");
        return t;
    }

    /** getemailtemplate-list: flat {template_id, module_name, record_id} → the e-mail subject and body filled for the record. */
    private JsonObject emailTemplate(Call c) {
        JsonObject b = c.body != null && c.body.isJsonObject() ? c.body.getAsJsonObject() : new JsonObject();
        Map<String, String> t = template(Store.str(b, "template_id"));
        String module = Store.str(b, "module_name"), id = Store.str(b, "record_id");
        String body = t.getOrDefault("description", "");
        if (body.isEmpty()) body = t.getOrDefault("template_description", "");
        JsonObject d = new JsonObject();
        d.addProperty("email_subject", fillTemplate(t.getOrDefault("email_subject", ""), module, id, c.uid));
        d.addProperty("email_description", fillTemplate(body, module, id, c.uid));
        d.add("attachments", new JsonArray());
        JsonObject out = ok();
        out.add("template_details", d);
        return out;
    }

    /** get-template: rest_data [{type: Message|Whatsapp, template_id, module_name, record_id}] → the SMS or WhatsApp text filled for the record. */
    private JsonObject messageTemplate(Call c) {
        JsonArray a = c.restArray();
        if (a.size() == 0 || !a.get(0).isJsonObject()) throw new Fail("No template asked for");
        JsonObject q = a.get(0).getAsJsonObject();
        Map<String, String> t = template(Store.str(q, "template_id"));
        boolean whatsapp = Store.str(q, "type").equalsIgnoreCase("Whatsapp");
        String key = whatsapp ? "whatsapp_description" : "sms_description";
        JsonObject d = new JsonObject();
        d.addProperty(key, fillTemplate(t.getOrDefault(key, ""), Store.str(q, "module_name"), Store.str(q, "record_id"), c.uid));
        JsonObject out = ok();
        out.add("template_details", d);
        return out;
    }

    static String base64Text(String s) {
        try {
            return new String(java.util.Base64.getMimeDecoder().decode(s.replace("<br />", "")), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /**
     * send-email: stores the mail as an Email record (a draft_id updates that draft) and answers its
     * mail_status and record_id. Mass and tag mail need the paid e-mail licence (or SMTP); "Cancel
     * Schedule" cancels a scheduled mail that has not gone yet.
     */
    private JsonObject sendEmail(Call c) {
        JsonObject r = c.rest();
        String type = Store.str(r, "mail_type");
        if (type.equals("Cancel Schedule")) {
            Map<String, String> mail = record(store.module("Email"), Store.str(r, "cancel_schedule_id"));
            if (!"Schedule".equals(mail.get("send_status"))) throw new Fail("Only a scheduled e-mail can be cancelled");
            mail.put("send_status", "Schedule Cancelled");
            mail.put("last_status", "Schedule Cancelled");
            mail.put("updated_at", Store.now());
            JsonObject out = ok();
            out.addProperty("mail_status", "Schedule Cancelled");
            out.addProperty("record_id", mail.get("id"));
            return out;
        }
        if (!type.equals("Sent") && !type.equals("Draft") && !type.equals("Schedule")) throw new Fail("Unknown mail_type " + type);
        boolean mass = Store.str(r, "is_mass").equals("1");
        String tags = Store.str(r, "tag_emails");
        String to = Store.str(r, "to_email");
        if ((mass || !tags.isEmpty()) && !("Paid".equals(emailLicence) || "SMTP".equals(emailProvider))) {
            JsonObject out = ok();
            out.addProperty("mail_status", "Not_Sent");
            out.addProperty("error_message", "Mass and tag e-mail need a paid e-mail licence");
            return out;
        }
        if (type.equals("Sent") && to.isEmpty() && tags.isEmpty() && !(mass && !Store.str(r, "mass_ids").isEmpty()))
            throw new Fail("Add at least one recipient");
        if (type.equals("Schedule") && Store.str(r, "schedule_time").isEmpty()) throw new Fail("Schedule time is required");
        JsonObject nvl = new JsonObject();
        nvl.addProperty("name", base64Text(Store.str(r, "subject")));
        nvl.addProperty("description", base64Text(Store.str(r, "description")));
        Map<String, String> user = c.user();
        nvl.addProperty("from_email", user == null ? "" : user.getOrDefault("email", ""));
        nvl.addProperty("to_email", to);
        nvl.addProperty("cc", Store.str(r, "cc"));
        nvl.addProperty("bcc", Store.str(r, "bcc"));
        nvl.addProperty("tag_emails", tags);
        nvl.addProperty("send_status", type);
        nvl.addProperty("last_status", type);
        nvl.addProperty("email_date", Store.now());
        nvl.addProperty("schedule_time", Store.str(r, "schedule_time"));
        nvl.addProperty("notify_me_on_open", Store.str(r, "notify_me_on_open"));
        nvl.addProperty("notify_me_if_not_open", Store.str(r, "notify_me_if_not_open"));
        nvl.addProperty("remind_me_no_of_days", Store.str(r, "remind_me_no_of_days"));
        String linkModule = Store.str(r, "link_module"), linkId = Store.str(r, "link_id");
        nvl.addProperty("link_module", linkModule);
        nvl.addProperty("link_id", linkId);
        nvl.addProperty("related_name", linkModule.isEmpty() || store.module(linkModule) == null ? "" : store.displayName(linkModule, linkId));
        // the app sends is_mass 1 for tag mail as well; tags make it a tag mail
        String composeType = !tags.isEmpty() ? "Tag" : mass ? "Mass" : "Normal";
        nvl.addProperty("compose_type", composeType);
        nvl.addProperty("mass_id", composeType.equals("Mass") ? Store.str(r, "mass_ids") : "");
        String draft = Store.str(r, "draft_id");
        String id;
        if (!draft.isEmpty() && store.get("Email", draft) != null && "Draft".equals(store.get("Email", draft).get("send_status"))) {
            Map<String, String> rec = store.get("Email", draft);
            store.apply("Email", rec, nvl);
            rec.put("updated_at", Store.now());
            id = draft;
        } else {
            id = store.put("Email", nvl, null, c.uid);
        }
        JsonObject out = ok();
        out.addProperty("mail_status", type);
        out.addProperty("record_id", id);
        return out;
    }

    static final java.util.Set<String> TLDS = new java.util.HashSet<>(java.util.Arrays.asList(
            "com", "org", "net", "edu", "gov", "mil", "int", "info", "biz", "io", "co", "in", "uk", "us", "de", "fr", "au", "ca", "jp", "cn",
            "ae", "sg", "nz", "za", "app", "dev", "ai", "me", "tech", "online", "store", "example"));

    /**
     * email-verify: checks the address given: its syntax (one @, a local part of allowed
     * characters without leading, trailing or double dots, at most 64 characters) and its domain
     * (dot-separated labels of letters, digits and inner hyphens, and a known top-level domain).
     */
    private JsonObject emailVerify(Call c) {
        String email = c.s("check_email").trim();
        String status = "valid";
        int at = email.lastIndexOf('@');
        if (email.isEmpty() || at <= 0 || at != email.indexOf('@') || at == email.length() - 1) {
            status = "invalid";
        } else {
            String local = email.substring(0, at), domain = email.substring(at + 1).toLowerCase(java.util.Locale.ROOT);
            if (local.length() > 64 || !local.matches("[A-Za-z0-9!#$%&'*+/=?^_`{|}~.-]+") || local.startsWith(".") || local.endsWith(".") || local.contains(".."))
                status = "invalid";
            String[] labels = domain.split("\\.", -1);
            if (labels.length < 2 || domain.length() > 253) status = "invalid";
            for (String l : labels)
                if (!l.matches("[a-z0-9]([a-z0-9-]{0,61}[a-z0-9])?")) status = "invalid";
            if (status.equals("valid") && !TLDS.contains(labels[labels.length - 1])) status = "invalid";
        }
        JsonObject d = new JsonObject();
        d.addProperty("email", email);
        d.addProperty("status", status);
        d.addProperty("verified_at", Store.now());
        JsonObject out = ok();
        out.add("data", d);
        return out;
    }

    /** otp-authentication: issues a 6-digit OTP for the record's status change, "sent" to the number given (no record_id: a new record). */
    private JsonObject otpAuthentication(Call c) {
        Store.Module m = module(c);
        if (!c.s("record_id").isEmpty()) record(m, c.s("record_id"));
        String to = c.s("to").replaceAll("[\\s()-]", "");
        if (!to.matches("\\+?[0-9]{10,15}")) throw new Fail("A valid mobile number is needed for the OTP");
        String otp = String.format("%06d", new java.security.SecureRandom().nextInt(1_000_000));
        otps.put(m.name + "/" + c.s("record_id") + "/" + to, otp);
        JsonObject out = ok();
        out.addProperty("message", "OTP sent to " + to);
        return out;
    }

    // ================================================================== telephony (contract §4.4.6, §4.6)

    /** The last 10 digits of a number, separators dropped. */
    static String last10(String number) {
        String d = number == null ? "" : number.replaceAll("[^0-9]", "");
        return d.length() > 10 ? d.substring(d.length() - 10) : d;
    }

    /** The first Lead, Contact or Account the user may see whose phone list holds the number: {module, record}. */
    private Object[] recordByPhone(String number) {
        String want = last10(number);
        if (want.isEmpty()) return null;
        for (String module : new String[]{"Lead", "Contact", "Account"}) {
            if (store.module(module) == null) continue;
            for (Map<String, String> r : store.records.get(module).values())
                for (JsonElement p : Store.parseArray(r.get("phone_json")))
                    if (want.equals(last10(Store.str(p.getAsJsonObject(), "phone_number")))) return new Object[]{module, r};
        }
        return null;
    }

    /** Caller id: the CRM record whose phone ends with mobile_no; is_crm false with no name when none does. */
    private JsonObject getContact(Call c) {
        Object[] hit = recordByPhone(Store.str(c.nvl(), "mobile_no"));
        JsonObject data = new JsonObject();
        data.addProperty("is_crm", hit != null);
        if (hit != null) {
            @SuppressWarnings("unchecked") Map<String, String> r = (Map<String, String>) hit[1];
            data.addProperty("module_name", (String) hit[0]);
            data.addProperty("record_name", store.displayName((String) hit[0], r.get("id")));
            data.addProperty("record_id", r.get("id"));
        } else data.addProperty("record_name", "");
        JsonObject out = ok();
        out.add("data", data);
        return out;
    }

    /**
     * Logs each row as a Call linked to its flex_relate or to the record whose phone matches the other party.
     * Not logged (deleted "1"): a "never" decision, a history sync (mobile_call_detect_c "1") of a number no
     * record has, or a call already logged (same numbers and start), which is matched instead.
     */
    private JsonObject callLog(Call c) {
        JsonArray result = new JsonArray();
        for (JsonElement e : c.restArray()) {
            JsonObject row = e.getAsJsonObject();
            String other = Store.str(row, "name");
            String decision = Store.str(row, "decision_variable");
            String parentType = "", parentId = "";
            if (row.has("flex_relate") && row.get("flex_relate").isJsonObject()) {
                parentType = Store.str(row.getAsJsonObject("flex_relate"), "moduleName");
                parentId = Store.str(row.getAsJsonObject("flex_relate"), "moduleId");
            }
            Object[] hit = parentId.isEmpty() ? recordByPhone(other) : null;
            if (hit != null) {
                parentType = (String) hit[0];
                @SuppressWarnings("unchecked") Map<String, String> r = (Map<String, String>) hit[1];
                parentId = r.get("id");
            }
            boolean matched = !parentId.isEmpty();
            String source = Store.str(row, "enjay_lat_source_number"), destination = Store.str(row, "enjay_lat_destination_number");
            // the phone sends the call's start and end in the user's zone
            String start = Where.utcDate(Store.str(row, "date_start"), c.zone());
            boolean known = false;
            for (Map<String, String> call : store.records.get("Call").values())
                if (start.equals(call.get("start_date")) && source.equals(call.get("source_number")) && destination.equals(call.get("destination_number")))
                    known = true;
            boolean logged = !decision.equals("never") && !known && (matched || !Store.str(row, "mobile_call_detect_c").equals("1"));
            if (logged) {
                JsonObject nvl = new JsonObject();
                String direction = Store.str(row, "direction");
                nvl.addProperty("name", (direction.equals("Inbound") ? "Call from " : "Call to ") + other);
                nvl.addProperty("direction", direction);
                nvl.addProperty("call_status", Store.str(row, "call_status"));
                nvl.addProperty("start_date", start);
                nvl.addProperty("end_date", Where.utcDate(Store.str(row, "date_end"), c.zone()));
                nvl.addProperty("duration", Store.str(row, "duration"));
                nvl.addProperty("source_number", source);
                nvl.addProperty("destination_number", destination);
                nvl.addProperty("parent_type", parentType);
                nvl.addProperty("parent_id", parentId);
                String owner = Store.str(row, "assigned_user_id");
                nvl.addProperty("assigned_user_id", owner.isEmpty() ? c.uid : owner);
                store.put("Call", nvl, "", c.uid);
            }
            JsonObject r = new JsonObject();
            r.addProperty("num", other);
            r.addProperty("decision_variable", decision);
            r.addProperty("deleted", logged || known ? "0" : "1");
            r.addProperty("call_match", matched || known ? "1" : "0");
            result.add(r);
        }
        JsonObject out = ok();
        out.add("result", result);
        return out;
    }

    /** A PBX call: the server rings source_ext, then destination; it is logged as a planned outbound Call. */
    private JsonObject initiateCall(Call c) {
        JsonObject b = c.body != null && c.body.isJsonObject() ? c.body.getAsJsonObject() : new JsonObject();
        String source = Store.str(b, "source_ext"), destination = Store.str(b, "destination");
        if (source.isEmpty() || destination.isEmpty()) throw new Fail("source_ext and destination are required");
        JsonObject nvl = new JsonObject();
        nvl.addProperty("name", "Call to " + destination + " via " + Store.str(b, "ivr_name"));
        nvl.addProperty("direction", "Outbound");
        nvl.addProperty("call_status", "Planned");
        nvl.addProperty("start_date", Store.now());
        nvl.addProperty("source_number", source);
        nvl.addProperty("destination_number", destination);
        nvl.addProperty("parent_type", Store.str(b, "module_name"));
        nvl.addProperty("parent_id", Store.str(b, "record_id"));
        JsonObject out = ok();
        out.addProperty("id", store.put("Call", nvl, "", c.uid));
        return out;
    }

    // ================================================================== field work, notes, e-mail list

    private JsonObject checkout(Call c) {
        Store.Module m = module(c);
        Map<String, String> task = record(m, c.s("id"));
        if (!"Inprocess".equals(task.get("status")) && !"1".equals(task.get("check_in"))) throw new Fail("This visit is not checked in");
        store.apply(m.name, task, utc(m, c.nvl(), c.zone()));
        if (task.getOrDefault("status", "").equals("Inprocess")) task.put("status", "Completed");
        JsonObject r = c.rest();
        Store.Module pm = store.module(c.s("parent_name"));
        if (pm != null && r.has("parent_fields") && r.get("parent_fields").isJsonObject() && r.getAsJsonObject("parent_fields").size() > 0) {
            Map<String, String> parent = store.get(pm.name, c.s("parent_id"));
            if (parent != null) store.apply(pm.name, parent, utc(pm, r.getAsJsonObject("parent_fields"), c.zone()));
        }
        JsonObject out = ok();
        out.addProperty("message", "Checked out successfully");
        return out;
    }

    private JsonObject attendanceMark(Call c) {
        JsonObject nvl = c.nvl();
        String uid = Store.str(nvl, "assigned_user_id").isEmpty() ? c.uid : Store.str(nvl, "assigned_user_id");
        if (!uid.equals(c.uid) && !c.admin()) throw new Fail("Only an attendance admin can mark attendance for others");
        Map<String, String> u = store.get("User", uid);
        if (u == null) throw new Fail("User not found");
        if (!"1".equals(u.get("attendance_allowed"))) throw new Fail("Attendance is not enabled for " + store.fullName(u));
        boolean force = Store.str(nvl, "force_mark").equals("1");
        ZoneId zone = ZoneId.of(zoneOf(u));
        ZonedDateTime now = store.now(zone);
        JsonObject att = store.crm.getAsJsonObject("attendance");
        String id = Store.str(nvl, "id");
        Map<String, String> row = null;
        String today = now.toLocalDate().toString();
        for (Map<String, String> a : store.records.get("Attendance").values())
            if (uid.equals(a.get("assigned_user_id")) && Where.localDate(a.getOrDefault("in_time", ""), zone).startsWith(today)) row = a;
        if (id.isEmpty() && row != null && row.getOrDefault("out_time", "").isEmpty()) id = row.get("id");
        JsonObject values = new JsonObject();
        String nowUtc = store.now();
        if (id.isEmpty()) {
            if (row != null) throw new Fail("Attendance for today is already complete");
            if (!force && now.getDayOfWeek().name().equalsIgnoreCase(Store.str(att, "week_off")))
                return refusal("Today is a week off. Mark attendance anyway?");
            if (!force && now.toLocalTime().isAfter(time(Store.str(att, "max_in_time"))))
                return refusal("The last clock-in time (" + Store.str(att, "max_in_time") + ") has passed. Mark attendance anyway?");
            values.addProperty("name", Store.str(nvl, "name").isEmpty() ? store.fullName(u) : Store.str(nvl, "name"));
            values.addProperty("assigned_user_id", uid);
            values.addProperty("attendance_status", "present");
            values.addProperty("in_status", now.toLocalTime().isAfter(time(Store.str(att, "in_time"))) ? "late" : "on_time");
            values.addProperty("in_time", nowUtc);
            for (String k : new String[]{"in_latitude", "in_longitude", "in_address", "in_accuracy", "comment"})
                if (nvl.has(k)) values.add(k, nvl.get(k));
        } else {
            row = record(store.module("Attendance"), id);
            if (!row.getOrDefault("out_time", "").isEmpty()) throw new Fail("Already clocked out today");
            if (!force && now.toLocalTime().isAfter(time(Store.str(att, "max_out_time"))))
                return refusal("The last clock-out time (" + Store.str(att, "max_out_time") + ") has passed. Mark attendance anyway?");
            values.addProperty("out_time", nowUtc);
            values.addProperty("out_status", now.toLocalTime().isBefore(time(Store.str(att, "out_time"))) ? "early" : "on_time");
            long minutes = Duration.between(LocalDateTime.parse(row.get("in_time"), Store.TS), LocalDateTime.parse(nowUtc, Store.TS)).toMinutes();
            values.addProperty("working_hours", minutes + ".00");
            for (String k : new String[]{"out_latitude", "out_longitude", "out_address", "out_accuracy", "comment"})
                if (nvl.has(k)) values.add(k, nvl.get(k));
        }
        if (force || id.isEmpty()) values.addProperty("force_mark", force ? "1" : "0");
        if (nvl.has("filename")) values.add("filename", nvl.get("filename"));
        if (id.isEmpty()) id = store.put("Attendance", values, null, uid);
        else store.apply("Attendance", row, values);
        Map<String, String> saved = store.get("Attendance", id);
        JsonObject el = new JsonObject();
        el.addProperty("in_time", saved.getOrDefault("in_time", ""));
        el.addProperty("out_time", saved.getOrDefault("out_time", ""));
        JsonObject out = ok();
        out.addProperty("id", id);
        out.add("entry_list", el);
        return out;
    }

    private JsonObject attendanceDashboard(Call c) {
        Store.Module m = store.module("Attendance");
        List<String> users = attendanceUsers(c);
        ZoneId zone = c.zone();
        LocalDate day = parseDate(c.s("date"), store.now(zone).toLocalDate());
        String dayQ = and(usersClause(m, new LinkedHashSet<>(users)), dateClause(m, "in_time", day, day.plusDays(1), zone));
        int present = count(m, dayQ, c.uid);
        String lateQ = and(dayQ, "attendances.in_status = 'late'");
        String outQ = and(dayQ, "attendances.out_time != ''");
        String absentQ = and(dayQ, "attendances.attendance_status = 'absent'");
        JsonArray data = new JsonArray();
        data.add(attRow("total_employee", "All", users.size(), dayQ, "#3F51B5"));
        data.add(attRow("present", "Present", present, dayQ, "#4CAF50"));
        data.add(attRow("late", "Late", count(m, lateQ, c.uid), lateQ, "#FF9800"));
        data.add(attRow("clocked_out", "Clocked Out", count(m, outQ, c.uid), outQ, "#607D8B"));
        data.add(attRow("absent", "Absent", users.size() - present, absentQ, "#F44336"));
        JsonObject out = ok();
        out.add("data", data);
        return out;
    }

    private JsonObject attendanceReport(Call c) {
        Store.Module m = store.module("Attendance");
        ZoneId zone = c.zone();
        LocalDate today = store.now(zone).toLocalDate();
        LocalDate from = parseDate(c.s("start_date"), today.withDayOfMonth(1));
        LocalDate to = parseDate(c.s("end_date"), today);
        String weekOff = Store.str(store.crm.getAsJsonObject("attendance"), "week_off");
        int workDays = 0;
        for (LocalDate d = from; !d.isAfter(to) && !d.isAfter(today); d = d.plusDays(1))
            if (!d.getDayOfWeek().name().equalsIgnoreCase(weekOff)) workDays++;
        JsonArray data = new JsonArray();
        for (String uid : attendanceUsers(c)) {
            String q = and("attendances.assigned_user_id = " + quote(uid), dateClause(m, "in_time", from, to.plusDays(1), zone));
            int present = count(m, q, c.uid);
            String lateQ = and(q, "attendances.in_status = 'late'");
            JsonArray st = new JsonArray();
            st.add(attRow("present", "Present", present, q, "#4CAF50"));
            st.add(attRow("late", "Late", count(m, lateQ, c.uid), lateQ, "#FF9800"));
            st.add(attRow("absent", "Absent", Math.max(0, workDays - present), and(q, "attendances.attendance_status = 'absent'"), "#F44336"));
            JsonObject o = new JsonObject();
            o.addProperty("name", store.fullName(store.get("User", uid)));
            o.add("attendance_status", st);
            data.add(o);
        }
        JsonObject out = ok();
        out.add("data", data);
        return out;
    }

    private JsonObject noteDownload(Call c) {
        // the file file_id of the note, or every file of it when file_id is empty
        JsonArray files = new JsonArray();
        for (JsonElement e : Store.parseArray(record(store.module("Note"), c.s("id")).get("filename"))) {
            String fileId = Store.str(e.getAsJsonObject(), "fileId");
            String stored = store.files.get(fileId);
            if (stored == null || !c.s("file_id").isEmpty() && !c.s("file_id").equals(fileId)) continue;
            int nl = stored.indexOf('\n');
            JsonObject f = new JsonObject();
            f.addProperty("filename", stored.substring(0, nl));
            f.addProperty("base64_string", stored.substring(nl + 1));
            files.add(f);
        }
        if (files.size() == 0) throw new Fail("File not found");
        JsonObject el = new JsonObject();
        el.add("file", files);
        JsonObject out = ok();
        out.add("entry_list", el);
        return out;
    }

    /** E-mail addresses of contacts, leads and accounts changed after "timestamp" (Base64 fields). */
    private JsonObject emailList(Call c) {
        String since = c.s("timestamp");
        JsonArray list = new JsonArray();
        Base64.Encoder enc = Base64.getEncoder();
        for (String name : new String[]{"Contact", "Lead", "Account"})
            for (Map<String, String> r : store.records.get(name).values()) {
                if (!since.isEmpty() && !since.equals("0") && r.getOrDefault("updated_at", "").compareTo(since) <= 0) continue;
                for (JsonElement e : Store.parseArray(r.get("email_json"))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("name", enc.encodeToString(store.displayName(name, r.get("id")).getBytes(StandardCharsets.UTF_8)));
                    o.addProperty("email_address", enc.encodeToString(Store.str(e.getAsJsonObject(), "email_address").getBytes(StandardCharsets.UTF_8)));
                    o.addProperty("email_id", enc.encodeToString(Store.str(e.getAsJsonObject(), "id").getBytes(StandardCharsets.UTF_8)));
                    o.addProperty("module_name", name);
                    list.add(o);
                }
            }
        JsonObject out = ok();
        out.add("email_list", list);
        out.addProperty("timestamp", store.now());
        return out;
    }

    private JsonObject attRow(String key, String label, int count, String query, String color) {
        JsonObject o = new JsonObject();
        o.addProperty("key", key);
        o.addProperty("label", label);
        o.addProperty("default_count", String.valueOf(count));
        o.addProperty("default_count_query", query);
        o.addProperty("color", color);
        return o;
    }

    /** Attendance users in scope: attendance admins see their selection or everyone, others themselves. */
    List<String> attendanceUsers(Call c) {
        List<String> ids = new ArrayList<>();
        Set<String> scope = c.admin() ? scope(c) : Collections.singleton(c.uid);
        for (String uid : scope) {
            Map<String, String> u = store.get("User", uid);
            if (u != null && "1".equals(u.get("attendance_allowed"))) ids.add(uid);
        }
        return ids;
    }

    /** Attendance refusals the user may override: the app asks and resends with force_mark "1". */
    static JsonObject refusal(String message) {
        JsonObject o = error(200, message);
        o.addProperty("force_mark", true);
        return o;
    }

    static LocalTime time(String hhmm) {
        return LocalTime.parse(hhmm.length() == 5 ? hhmm + ":00" : hhmm);
    }

}

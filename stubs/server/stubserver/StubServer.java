/*
 * Stand-in for the app's web services, for tests and local runs: the main API that
 * LorrelinHttpClient calls (under /v1/), the résumé API of HttpEntrustHelper (under /resume/v1/),
 * the analytics collector that com.briralix.analytics posts to (/analytics/__ae.gif), the
 * reverse geocoder that com.talvirex.mobile.sharedlib.LocationUtils asks (/maps/api/geocode/json),
 * and the corporate sign-in pages that SsoActivity shows (/sso/).
 * Everything is kept in memory and served on 127.0.0.1 only. Routes follow shared/API.md; the
 * catalogs come from reference-data.json beside this file.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.module.ModuleDescriptor;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Every route is built at construction: on() stores the method, the path split on "/", an Auth
 * kind and a handler in one list, after the catalogs are loaded, places are indexed and seed()
 * adds two companies, three accounts, two jobs and one application. Each request goes through
 * exchange(): the path is normalised, query and form body are merged into one parameter map,
 * match() picks a route, and authorize() and the handler run inside synchronized(this), so all
 * state maps are used by one thread at a time. Handlers throw ApiError from fail(), which becomes
 * an HTTP 200 envelope carrying the code and no data; RAW routes send the handler's value as the
 * body, and an error there as 404. Ids come from next(), one counter per kind starting at 1.
 * Sessions map a random cookie token from startSession() to an account id. The test hooks
 * setPremium, records, analyticsRecords, addNotification and passwordOf take the same lock.
 */
public class StubServer {

    /**
     * Application errors. They go out as HTTP 200 with this code, and the app shows the string
     * resource E<code> (res/values/errors.xml) for them.
     */
    public static final int UNKNOWN_ACCOUNT = 1001;
    public static final int WRONG_PASSWORD = 1002;
    public static final int BAD_INPUT = 1003;
    public static final int NOT_FOUND = 1004;
    public static final int ACCOUNT_DISABLED = 1005;
    public static final int EMAIL_TAKEN = 1006;
    public static final int NOT_ALLOWED = 1007;
    public static final int ALREADY_APPLIED = 1008;
    public static final int SESSION_INVALID = 10000000;

    private static final Map<Integer, String> ERROR_TEXT = new HashMap<Integer, String>();

    static {
        ERROR_TEXT.put(UNKNOWN_ACCOUNT, "No account is registered with this e-mail address.");
        ERROR_TEXT.put(WRONG_PASSWORD, "The password is incorrect.");
        ERROR_TEXT.put(BAD_INPUT, "Some of the information is missing or not valid.");
        ERROR_TEXT.put(NOT_FOUND, "The requested item does not exist.");
        ERROR_TEXT.put(ACCOUNT_DISABLED, "This account has been switched off.");
        ERROR_TEXT.put(EMAIL_TAKEN, "An account with this e-mail address already exists.");
        ERROR_TEXT.put(NOT_ALLOWED, "This account is not allowed to do that.");
        ERROR_TEXT.put(ALREADY_APPLIED, "You have already applied for this job.");
        ERROR_TEXT.put(SESSION_INVALID, "Your session has ended. Please sign in again.");
    }

    private static final String SESSION_COOKIE = "sessionid";
    /** Companies that sign their staff in through their own identity provider (served under /sso/). */
    private static final Set<String> SSO_DOMAINS = new HashSet<String>(java.util.Arrays.asList("client-corp.example",
            "client-lab.example"));
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateTimeFormatter LENIENT_DATE = DateTimeFormatter.ofPattern("yyyy-M-d");
    /** Résumé fields that hold ids or numbers; the form sends them as text. */
    private static final Set<String> NUMERIC_FIELDS = new HashSet<String>(Arrays.asList("pk",
            "school_tag", "major_tag", "academic_rating", "industry", "salary", "job_world_country",
            "job_world_province", "job_world_city", "world_country", "world_province", "world_city",
            "world_hukou_country", "world_hukou_province", "world_hukou_city", "expected_salary"));

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    private final ExecutorService executor;
    private final JsonObject ref;
    private final Map<Integer, JsonObject> places = new HashMap<Integer, JsonObject>();
    private final Map<Integer, Integer> placeParent = new HashMap<Integer, Integer>();
    private final List<Route> routes = new ArrayList<Route>();

    // ---- state -----------------------------------------------------------------------------
    private final Map<String, Integer> seq = new HashMap<String, Integer>();
    private final Map<Integer, Company> companies = new LinkedHashMap<Integer, Company>();
    private final Map<Integer, Account> accounts = new LinkedHashMap<Integer, Account>();
    private final Map<String, Integer> sessions = new HashMap<String, Integer>();
    private final Map<Integer, Job> jobs = new LinkedHashMap<Integer, Job>();
    private final Map<Integer, Application> applications = new LinkedHashMap<Integer, Application>();
    private final Map<Integer, Group> groups = new LinkedHashMap<Integer, Group>();
    private final List<Note> notes = new ArrayList<Note>();
    private final Map<String, Interview> interviews = new LinkedHashMap<String, Interview>();
    private final Map<Integer, Notice> notices = new LinkedHashMap<Integer, Notice>();
    private final Set<Integer> premium = new HashSet<Integer>();
    private final Map<String, List<Map<String, Object>>> records = new HashMap<String, List<Map<String, Object>>>();
    private final List<String> analytics = new ArrayList<String>();
    private final Map<String, byte[]> images = new HashMap<String, byte[]>();

    static final class Company {
        int id, type, primary_industry, world_country, world_province, world_city;
        Integer parent;
        String name = "", cn_name = "", logo = "", description = "", cn_description = "", size = "",
                contact_name = "", contact_mobile = "", license_number = "", license_photo = "", isPublic = "1";
    }

    static final class Account {
        int id, status = 1, roleId;
        Integer company, parent;
        String type, email, password, first_name = "", last_name = "", title = "", mobile = "", photo = "",
                privacy = "D", resumeUpdated;
        boolean isPublic = true;
        Double lat, lng;
        JsonObject resume;
        final Map<Integer, String> favourites = new LinkedHashMap<Integer, String>();
        final Set<Integer> follows = new LinkedHashSet<Integer>();
    }

    static final class Job {
        int id, company, creator, compensation, job_industry, job_type, work_time, resume_type, isPublic,
                personality_required, personal_assessment_type, problem_solving_required;
        String title = "", cn_title = "", description = "", cn_description = "", role_type = "F",
                experience = "0", experience_required = "N", expire_date, created_time, updated_time;
        JsonElement culture;
        JsonArray locations = new JsonArray(), questions = new JsonArray();
        List<Integer> areas = new ArrayList<Integer>();
    }

    static final class Application {
        int id, candidate, job;
        String status, apply_time;
        boolean isNew = true, referred, submitResume, shareSubmit;
        List<Integer> answers = new ArrayList<Integer>();
        JsonArray history = new JsonArray();
    }

    static final class Group {
        int id, company;
        Integer job;
        String name;
        final Set<Integer> members = new LinkedHashSet<Integer>();
    }

    static final class Note {
        int company, job, candidate;
        String content, created_time, from_name;
    }

    static final class Interview {
        String uuid, date, time, tz, address, comment;
        int job, creator, duration, status = 2;
        long operateTime;
        List<Integer> candidates;
        JsonArray hireManagers, criteria;
        JsonObject emailTemplate;
    }

    static final class Notice {
        int id, recipient, type, status = 1;
        String title, content, time;
        JsonObject json;
    }

    // ---- lifecycle and test hooks ------------------------------------------------------------

    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        final StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stub server at " + server.baseUrl());
        System.out.println("  -Dlorrelin.api.url=" + server.baseUrl() + "v1/");
        System.out.println("  -Dlorrelin.resume.url=" + server.baseUrl() + "resume/v1/");
        System.out.println("  -Dlorrelin.image.url=" + server.baseUrl());
        System.out.println("  -Dtalvirex.geocode.url=" + server.baseUrl());
        System.out.println("  analytics: " + server.baseUrl() + "analytics/__ae.gif");
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Makes the premium features (assessments, candidate sharing, rating, copying) available to a company. */
    public synchronized void setPremium(int companyId, boolean on) {
        if (on) premium.add(companyId);
        else premium.remove(companyId);
    }

    /** Bodies of the analytics uploads, oldest first. */
    public synchronized List<String> analyticsRecords() {
        return new ArrayList<String>(analytics);
    }

    /**
     * What the server was asked to send or log: "feedback", "demo", "password-reset", "message"
     * (contact and invite mails to candidates) and "rating-link".
     */
    public synchronized List<Map<String, Object>> records(String kind) {
        return new ArrayList<Map<String, Object>>(list(kind));
    }

    /** Posts a normal (type 1) notification to an HR account and returns its id. */
    public synchronized int addNotification(int accountId, String title, String content) {
        return notify(accountId, 1, title, content, null);
    }

    /** The password a company account was given when it was created through company-accounts/. */
    public synchronized String passwordOf(String email) {
        Account a = byEmail(email);
        return a == null ? null : a.password;
    }

    private StubServer(int port) throws IOException {
        String file = System.getProperty("stubserver.data", "stubs/server/reference-data.json");
        try (Reader in = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
            ref = JsonParser.parseReader(in).getAsJsonObject();
        }
        indexPlaces(ref.getAsJsonArray("locations"), null);
        seed();
        authRoutes();
        metaRoutes();
        candidateSideRoutes();
        companyRoutes();
        jobRoutes();
        talentRoutes();
        groupRoutes();
        noteRoutes();
        interviewRoutes();
        notificationRoutes();
        resumeRoutes();
        otherRoutes();
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.setExecutor(executor);
        http.createContext("/", this::exchange);
        http.createContext("/media/", this::image);
    }

    private void seed() {
        Company head = new Company();
        head.id = next("company");
        head.name = "Lorrelin Test Co.";
        head.cn_name = "洛瑞林测试公司";
        head.description = "A company that exists only on the test server.";
        head.cn_description = "仅存在于测试服务器上的公司。";
        head.size = "499";
        head.type = 1803;
        head.primary_industry = 1;
        head.world_country = 1;
        head.world_province = 2;
        head.world_city = 21;
        head.contact_name = "Hannah Reed";
        head.contact_mobile = "13900000000";
        head.license_number = "91310000TEST00001";
        companies.put(head.id, head);
        Company branch = new Company();
        branch.id = next("company");
        branch.parent = head.id;
        branch.name = "Lorrelin Test Co. Beijing Branch";
        branch.cn_name = "洛瑞林测试公司北京分公司";
        branch.description = "The Beijing office of the test company.";
        branch.cn_description = "测试公司的北京分公司。";
        branch.size = "199";
        branch.type = 1803;
        branch.primary_industry = 1;
        branch.world_country = 1;
        branch.world_province = 3;
        branch.world_city = 31;
        companies.put(branch.id, branch);

        Account hr = newAccount("client", "hr@lorrelin.test", "hr123456");
        hr.first_name = "Hannah";
        hr.last_name = "Reed";
        hr.title = "HR Manager";
        hr.mobile = "13900000000";
        hr.company = head.id;
        hr.roleId = 1;
        hr.lat = 31.2397;
        hr.lng = 121.4998;

        Account cand = newAccount("candidate", "candidate@lorrelin.test", "cand123456");
        cand.first_name = "Wei";
        cand.last_name = "Li";
        cand.privacy = "O";
        JsonObject res = cand.resume;
        JsonObject basic = res.getAsJsonObject("basic_profile");
        basic.addProperty("legal_name", "Wei Li");
        basic.addProperty("gender", "M");
        basic.addProperty("birthday", "1995-06-15");
        basic.addProperty("mobile", "13800000000");
        JsonObject personal = res.getAsJsonObject("personal_profile");
        personal.addProperty("salutation", "MR");
        for (String k : new String[] {"world_country", "world_hukou_country"}) personal.addProperty(k, 1);
        for (String k : new String[] {"world_province", "world_hukou_province"}) personal.addProperty(k, 2);
        for (String k : new String[] {"world_city", "world_hukou_city"}) personal.addProperty(k, 21);
        personal.addProperty("expected_salary", 1845);
        personal.addProperty("current_address", "100 Zhangyang Road, Pudong");
        personal.addProperty("personal_statement", "Android engineer who enjoys building apps people use every day.");
        addEntry(cand, "education", form("degree_level", "Bachelor", "school_tag", "7003", "major_tag", "1",
                "start_date", "2013-09-01", "end_date", "2017-07-01", "gpa", "3.6", "academic_rating", "10",
                "summary", "Mobile development club."));
        addEntry(cand, "work_experience", form("company_name", "Harbor Apps Ltd.", "job_title", "Android Engineer",
                "industry", "1", "salary", "1845", "start_date", "2017-08-01", "end_date", "", "summary",
                "Builds the company's Android apps.", "job_world_country", "1", "job_world_province", "2",
                "job_world_city", "21"));
        addEntry(cand, "language", form("language", "ENG", "level", "FLU", "certification", "CE6", "toefl", "",
                "ielts", ""));
        syncResumeTop(cand);

        LocalDateTime now = LocalDateTime.now();
        Job android = newJob(head.id, hr.id, now.minusDays(5));
        android.title = "Android Developer";
        android.cn_title = "安卓开发工程师";
        android.description = "Build and ship our Android apps.";
        android.cn_description = "开发并发布我们的安卓应用。";
        android.experience = "3";
        android.experience_required = "Y";
        android.job_industry = 1;
        android.job_type = 11;
        android.work_time = 1;
        android.compensation = 5;
        android.resume_type = 1;
        android.locations.add(location("88 Century Avenue, Pudong", 31.2397, 121.4998, 21));
        android.areas.add(210101);
        android.questions.add(question("radio", "How many years of Android experience do you have?",
                "Less than 1 year", "1-3 years", "More than 3 years"));
        android.questions.add(question("text", "Why do you want this job?"));
        Job sales = newJob(head.id, hr.id, now.minusDays(2));
        sales.title = "Sales Manager";
        sales.cn_title = "销售经理";
        sales.description = "Grow our client base in North China.";
        sales.cn_description = "拓展华北地区的客户。";
        sales.experience = "5";
        sales.experience_required = "Y";
        sales.job_industry = 3;
        sales.job_type = 31;
        sales.work_time = 2;
        sales.compensation = 6;
        sales.resume_type = 1;
        sales.locations.add(location("1 Jianguomenwai Avenue, Chaoyang", 39.9087, 116.4605, 31));
        sales.areas.add(310101);

        Application app = apply(cand, android, now.minusDays(2));
        app.answers.add(android.questions.get(0).getAsJsonObject().getAsJsonArray("options").get(2)
                .getAsJsonObject().get("id").getAsInt());

        Account corp = newAccount("client", "hr@client-corp.example", "corp123456");
        corp.first_name = "Chen";
        corp.last_name = "Yu";
        corp.title = "Talent Partner";
        corp.company = branch.id;
        corp.roleId = 1;
    }

    // ---- 2.1 auth, session, self-account, version ---------------------------------------------

    private void authRoutes() {
        on("POST", "v1/login", Auth.PUBLIC, r -> {
            Account a = byEmail(r.need("email_address"));
            if (a == null) throw fail(UNKNOWN_ACCOUNT, null);
            if (!a.password.equals(r.need("password"))) throw fail(WRONG_PASSWORD, null);
            if (a.status != 1) throw fail(ACCOUNT_DISABLED, null);
            startSession(r, a);
            return userInfo(a);
        });
        on("GET", "v1/email-address/sso/check", Auth.PUBLIC, r -> {
            Account a = byEmail(r.need("email"));
            if (a == null || !sso(a)) return obj("sso_address", "");
            return obj("sso_address", baseUrl() + "sso/?email=" + URLEncoder.encode(a.email, StandardCharsets.UTF_8));
        });
        // The identity provider: its sign-in form posts to a page under /login/ that answers like v1/login.
        on("GET", "sso", Auth.RAW, r -> "<html><body><form method=\"post\" action=\"/sso/login/\">"
                + "<input type=\"hidden\" name=\"email\" value=\"" + escape(r.need("email")) + "\">"
                + "<input type=\"password\" name=\"password\"><button type=\"submit\">Sign in</button></form></body></html>");
        on("POST", "sso/login", Auth.PUBLIC, r -> {
            Account a = byEmail(r.need("email"));
            if (a == null || !sso(a)) throw fail(UNKNOWN_ACCOUNT, null);
            if (!a.password.equals(r.need("password"))) throw fail(WRONG_PASSWORD, null);
            if (a.status != 1) throw fail(ACCOUNT_DISABLED, null);
            startSession(r, a);
            return userInfo(a);
        });
        on("POST", "v1/get-demo", Auth.PUBLIC, r -> {
            list("demo").add(obj("email", r.email("email"), "phone", r.need("phone"), "name", r.need("name"),
                    "time", stamp(LocalDateTime.now())));
            return "received";
        });
        on("POST", "v1/register/candidate", Auth.PUBLIC, r -> {
            Account a = newAccount("candidate", r.email("email_address"), r.need("password"));
            a.first_name = r.p("first_name", "");
            a.last_name = r.p("last_name", "");
            a.resume.getAsJsonObject("basic_profile").addProperty("legal_name",
                    r.p("legal_name", (a.first_name + " " + a.last_name).trim()));
            syncResumeTop(a);
            startSession(r, a);
            return userInfo(a);
        });
        on("POST", "v1/register/client", Auth.PUBLIC, r -> {
            Account a = newAccount("client", r.email("email_address"), r.need("password"));
            a.first_name = r.p("first_name", "");
            a.last_name = r.p("last_name", "");
            Company c = new Company();
            c.id = next("company");
            companies.put(c.id, c);
            a.company = c.id;
            a.roleId = 1;
            return obj();
        });
        on("POST", "v1/common/forgot-password", Auth.PUBLIC, r -> {
            Account a = byEmail(r.need("email_address"));
            if (a == null) throw fail(UNKNOWN_ACCOUNT, null);
            list("password-reset").add(obj("email", a.email, "time", stamp(LocalDateTime.now())));
            r.message = "A password reset e-mail has been sent to " + a.email + ".";
            return obj();
        });
        on("PUT", "v1/common/change-password", Auth.USER, r -> {
            if (!r.user.password.equals(r.need("old_password"))) throw fail(WRONG_PASSWORD, null);
            String pw = r.need("new_password");
            if (!pw.equals(r.need("confirm_password"))) throw fail(BAD_INPUT, "confirm_password");
            r.user.password = pw;
            r.message = "Your password has been changed.";
            return obj();
        });
        on("POST", "v1/common/feed-back", Auth.PUBLIC, r -> {
            list("feedback").add(obj("account", r.user == null ? 0 : r.user.id, "content", r.need("content"),
                    "time", stamp(LocalDateTime.now())));
            r.message = "Thank you for your feedback.";
            return obj();
        });
        on("GET", "v1/view-recruiter", Auth.HR, r -> {
            Map<String, Object> m = accountView(r.user);
            m.put("company", Collections.singletonList(companyView(company(r.user.company), r.user)));
            m.put("permissions", permissions(r.user));
            return m;
        });
        on("PUT", "v1/update-recruiter", Auth.HR, r -> {
            r.user.first_name = r.p("first_name", r.user.first_name);
            r.user.last_name = r.p("last_name", r.user.last_name);
            r.user.mobile = r.p("mobile", r.user.mobile);
            if (r.p("photo") != null) r.user.photo = upload(r, "photo", "photo_name", "media/photos/" + r.user.id + "/");
            if (r.p("public") != null) r.user.isPublic = r.bool("public");
            return obj();
        });
        on("PUT", "v1/update-geo-info", Auth.USER, r -> {
            r.user.lat = r.dbl("lat");
            r.user.lng = r.dbl("lng");
            return obj();
        });
        on("GET", "v1/privacy-settings", Auth.USER, r -> r.user.privacy);
        on("PUT", "v1/privacy-settings", Auth.USER, r -> {
            String p = r.need("privacy");
            if (!Arrays.asList("P", "O", "D").contains(p)) throw fail(BAD_INPUT, "privacy");
            r.user.privacy = p;
            return obj();
        });
        on("POST", "v1/upload-photo", Auth.CANDIDATE, r -> {
            r.user.photo = upload(r, "content", "file_name", "media/photos/" + r.user.id + "/");
            r.user.resume.addProperty("photo", r.user.photo);
            return obj();
        });
        // The build sends its versionName: older than the latest is offered the update, older than the minimum is blocked.
        on("GET", "v1/meta/hr-version-check", Auth.PUBLIC, r -> {
            JsonObject v = ref.getAsJsonObject("version").deepCopy();
            ModuleDescriptor.Version app = ModuleDescriptor.Version.parse(r.need("APP_VERSION"));
            v.addProperty("check_version", app.compareTo(ModuleDescriptor.Version.parse(str(v, "latest_version"))) < 0 ? 1 : 0);
            v.addProperty("is_compatible", app.compareTo(ModuleDescriptor.Version.parse(str(v, "minimum_version"))) < 0 ? 0 : 1);
            return v;
        });
    }

    // ---- 2.2 meta data -------------------------------------------------------------------------

    private void metaRoutes() {
        final String[][] catalogs = {{"location", "locations"}, {"major", "majors"}, {"school", "schools"},
                {"industry", "industries"}, {"salary", "salaries"}, {"worktime", "worktimes"},
                {"jobindustry", "job_industries"}, {"jobfamily", "jobfamilies"}};
        on("GET", "v1/meta/status", Auth.PUBLIC, r -> {
            long querytime = ref.get("querytime").getAsLong();
            List<Object> out = new ArrayList<Object>();
            for (String[] c : catalogs) {
                long have;
                try {
                    have = Long.parseLong(r.p(c[0], "0"));
                } catch (NumberFormatException e) {
                    have = 0;
                }
                out.add(obj("key", c[0], "expired", have < querytime ? 1 : 0));
            }
            return out;
        });
        meta("v1/meta/location", "locations", "locations");
        meta("v1/meta/major", "majors", "majors");
        meta("v1/meta/school", "schools", "schools");
        meta("v1/meta/industry", "industries", "industries");
        meta("v1/meta/job-salaries", "salaries", "salaries");
        meta("v1/meta/job-worktimes", "worktimes", "worktimes");
        meta("v1/meta/job-industries", "job_industries", "industries");
        meta("v1/meta/jobfamily", "jobfamilies", "jobfamilies");
        on("GET", "v1/meta/cities", Auth.PUBLIC, r -> {
            List<Object> cities = new ArrayList<Object>();
            for (JsonElement country : ref.getAsJsonArray("locations")) {
                for (JsonElement province : country.getAsJsonObject().getAsJsonArray("children")) {
                    cities.add(cityView(province.getAsJsonObject().get("id").getAsInt()));
                    for (JsonElement city : province.getAsJsonObject().getAsJsonArray("children")) {
                        cities.add(cityView(city.getAsJsonObject().get("id").getAsInt()));
                    }
                }
            }
            return obj("locations", cities, "count", cities.size(), "querytime", ref.get("querytime"));
        });
        on("GET", "v1/trading-areas/cities/*/regions", Auth.PUBLIC, r -> {
            int city = r.var(0);
            JsonArray regions = ref.getAsJsonObject("cbd_regions").getAsJsonArray(String.valueOf(city));
            List<Object> out = new ArrayList<Object>();
            if (regions == null) return out;
            for (JsonElement e : regions) {
                JsonObject region = e.getAsJsonObject().deepCopy();
                region.addProperty("parent", city);
                region.addProperty("parent_city", city);
                for (JsonElement area : region.getAsJsonArray("areas")) {
                    area.getAsJsonObject().addProperty("parent", region.get("id").getAsInt());
                    area.getAsJsonObject().addProperty("parent_city", city);
                    area.getAsJsonObject().addProperty("parent_region", region.get("id").getAsInt());
                }
                out.add(region);
            }
            return out;
        });
        on("GET", "v1/get-timezone", Auth.PUBLIC, r -> {
            boolean zh = r.p("lang", "en").startsWith("zh");
            List<Object> out = new ArrayList<Object>();
            for (JsonElement e : ref.getAsJsonArray("timezones")) {
                JsonObject tz = e.getAsJsonObject();
                out.add(obj("key", tz.get("key"), "value", tz.get(zh ? "cn_value" : "value")));
            }
            return obj("timezone_list", out);
        });
        on("GET", "v1/client-jobs/*/status_cause_list", Auth.HR, r -> {
            hrJob(r, r.var(0));
            JsonObject status = status(r.need("status_key"));
            List<Object> out = new ArrayList<Object>();
            for (JsonElement e : status.getAsJsonArray("causes")) {
                JsonObject c = e.getAsJsonObject();
                out.add(obj("id", c.get("id"), "cause", c.get(r.zh ? "cn_cause" : "cause")));
            }
            return out;
        });
    }

    private void meta(String route, final String key, final String field) {
        on("GET", route, Auth.PUBLIC, r -> {
            JsonArray items = ref.getAsJsonArray(key);
            return obj(field, items, "count", items.size(), "querytime", ref.get("querytime"));
        });
    }

    // ---- 2.3 candidate-side jobs and companies ---------------------------------------------------

    private void candidateSideRoutes() {
        on("GET", "v1/jobs", Auth.PUBLIC, r -> {
            List<Object> out = new ArrayList<Object>();
            for (Job j : newestFirst(jobs.values())) {
                String role = r.p("role_type", "");
                if (listed(j) && (role.isEmpty() || role.equals(j.role_type)) && inArea(j.locations, r)
                        && textMatches(r.p("keywords"), j.title, j.cn_title, company(j.company).name,
                                company(j.company).cn_name)) {
                    out.add(jobView(j, r));
                }
            }
            return paged(out, r, 30);
        });
        on("GET", "v1/companies/*/jobs", Auth.PUBLIC, r -> {
            Company c = company(r.var(0));
            List<Object> out = new ArrayList<Object>();
            for (Job j : newestFirst(jobs.values())) {
                if (j.company == c.id && listed(j)) out.add(jobView(j, r));
            }
            return paged(out, r, 10);
        });
        on("GET", "v1/jobs/*/*", Auth.PUBLIC, r -> jobView(job(r.var(0)), r));
        on("GET", "v1/companies/*", Auth.PUBLIC, r -> companyView(company(r.var(0)), r.user));
        on("GET", "v1/recruiters", Auth.PUBLIC, r -> {
            List<Object> out = new ArrayList<Object>();
            for (Account a : accounts.values()) {
                if (!"client".equals(a.type) || a.status != 1 || !a.isPublic || a.lat == null) continue;
                Company c = company(a.company);
                // By city: recruiters whose company has a job there; otherwise by their own position.
                boolean inArea = r.p("city", "").isEmpty() && (r.p("lat") == null || near(r, a.lat, a.lng));
                for (Job j : jobs.values()) {
                    inArea |= !r.p("city", "").isEmpty() && j.company == c.id && listed(j) && inArea(j.locations, r);
                }
                if (inArea && textMatches(r.p("keywords"), a.first_name + " " + a.last_name, c.name, c.cn_name)) {
                    out.add(obj("id", a.id, "name", (a.first_name + " " + a.last_name).trim(), "mobile", a.mobile,
                            "email_address", a.email, "photo", a.photo, "company", companyBrief(c),
                            "location", obj("latitude", a.lat, "longitude", a.lng)));
                }
            }
            return paged(out, r, 30);
        });
        on("POST", "v1/jobs/*/apply", Auth.CANDIDATE, r -> {
            Job j = job(r.var(0));
            if (!listed(j)) throw fail(NOT_FOUND, "job " + j.id + " is closed");
            if (applicationOf(r.user.id, j.id) != null) throw fail(ALREADY_APPLIED, null);
            apply(r.user, j, LocalDateTime.now());
            return obj();
        });
        on("GET", "v1/applied-jobs", Auth.CANDIDATE, r -> {
            List<Object> out = new ArrayList<Object>();
            for (Application a : newestApplications()) {
                if (a.candidate != r.user.id) continue;
                Job j = jobs.get(a.job);
                Map<String, Object> jv = jobView(j, r);
                jv.put("status_display_name", statusName(a.status, r.zh));
                out.add(obj("id", j.id, "apply_time", a.apply_time, "status", a.status, "job", jv,
                        "company", companyBrief(company(j.company)), "locations", j.locations));
            }
            return paged(out, r, 10);
        });
        on("GET", "v1/favorite-jobs", Auth.CANDIDATE, r -> {
            List<Object> out = new ArrayList<Object>();
            List<Integer> ids = new ArrayList<Integer>(r.user.favourites.keySet());
            Collections.reverse(ids);
            for (int id : ids) {
                Job j = jobs.get(id);
                out.add(obj("id", id, "favorite_date", r.user.favourites.get(id), "job", jobView(j, r),
                        "company", companyBrief(company(j.company)), "locations", j.locations));
            }
            return paged(out, r, 10);
        });
        on("POST", "v1/favorite-jobs", Auth.CANDIDATE, r -> {
            Job j = job(r.num("job_id"));
            if (!r.user.favourites.containsKey(j.id)) r.user.favourites.put(j.id, LocalDate.now().toString());
            return obj();
        });
        on("DELETE", "v1/favorite-jobs/*", Auth.CANDIDATE, r -> {
            if (r.user.favourites.remove(r.var(0)) == null) throw fail(NOT_FOUND, "favourite job " + r.var(0));
            return obj();
        });
        // The search screen's company tab (it always sends page_size, and keywords once typed) searches
        // all companies; without either this lists the companies the candidate follows.
        on("GET", "v1/followed-companies", Auth.PUBLIC, r -> {
            String keywords = r.p("keywords", r.p("page_size") == null ? null : "");
            if (keywords == null && r.user == null) throw fail(SESSION_INVALID, null);
            if (keywords == null && !"candidate".equals(r.user.type)) throw fail(NOT_ALLOWED, null);
            List<Object> out = new ArrayList<Object>();
            for (Company c : companies.values()) {
                boolean show = keywords == null ? r.user.follows.contains(c.id) : textMatches(keywords, c.name, c.cn_name);
                if (show && !c.name.isEmpty()) out.add(companyView(c, r.user));
            }
            return paged(out, r, 10);
        });
        on("POST", "v1/companies/*/follow", Auth.CANDIDATE, r -> {
            Company c = company(r.var(0));
            if (r.bool("follow")) r.user.follows.add(c.id);
            else r.user.follows.remove(c.id);
            return obj();
        });
    }

    // ---- 2.4 HR: company, accounts, permissions ----------------------------------------------------

    private void companyRoutes() {
        on("GET", "v1/client/companies/*", Auth.HR, r -> companyView(hrCompany(r, r.var(0)), r.user));
        on("PUT", "v1/client/companies/*", Auth.HR, r -> {
            Company c = hrCompany(r, r.var(0));
            c.isPublic = r.p("public", c.isPublic);
            c.name = r.p("name", c.name);
            c.cn_name = r.p("cn_name", c.cn_name);
            c.type = r.num("type", c.type);
            c.primary_industry = r.num("primary_industry", c.primary_industry);
            c.size = r.p("size", c.size);
            c.world_country = r.num("world_country", c.world_country);
            c.world_province = r.num("world_province", c.world_province);
            c.world_city = r.num("world_city", c.world_city);
            c.contact_name = r.p("contact_name", c.contact_name);
            c.contact_mobile = r.p("contact_mobile", c.contact_mobile);
            c.description = r.p("description", c.description);
            c.cn_description = r.p("cn_description", c.cn_description);
            c.license_number = r.p("license_number", c.license_number);
            if (r.p("logo") != null) c.logo = upload(r, "logo", "logo_name", "media/logos/" + c.id + "/");
            if (r.p("license") != null) c.license_photo = upload(r, "license", "license_name", "media/licenses/" + c.id + "/");
            return obj();
        });
        on("GET", "v1/companies/*/subcompanies", Auth.HR, r -> {
            Company root = hrCompany(r, r.var(0));
            List<Object> out = new ArrayList<Object>();
            for (Company c : companies.values()) {
                if (c.id != root.id && within(c.id, root.id)) out.add(obj("id", c.id, "name", c.name, "cn_name", c.cn_name));
            }
            return out;
        });
        on("GET", "v1/companies/*/roles", Auth.HR, r -> {
            hrCompany(r, r.var(0));
            List<Object> out = new ArrayList<Object>();
            for (JsonElement e : ref.getAsJsonArray("roles")) out.add(roleView(e.getAsJsonObject().get("id").getAsInt()));
            return out;
        });
        on("GET", "v1/companies/*/accounts", Auth.HR, r -> {
            Company c = hrCompany(r, r.var(0));
            List<Object> out = new ArrayList<Object>();
            for (Account a : accounts.values()) {
                if ("client".equals(a.type) && a.company == c.id) out.add(accountView(a));
            }
            return out;
        });
        on("POST", "v1/company-accounts", Auth.HR, r -> {
            Company c = hrCompany(r, r.num("company_id"));
            Account a = newAccount("client", r.email("email_address"), UUID.randomUUID().toString().substring(0, 8));
            a.company = c.id;
            a.parent = r.user.id;
            editAccount(r, a);
            return obj();
        });
        on("PUT", "v1/company-accounts/*", Auth.HR, r -> {
            Account a = hrAccount(r, r.var(0));
            String email = r.email("email_address");
            Account other = byEmail(email);
            if (other != null && other != a) throw fail(EMAIL_TAKEN, null);
            a.email = email;
            a.company = hrCompany(r, r.num("company_id")).id;
            editAccount(r, a);
            return obj();
        });
        on("PUT", "v1/company-accounts/*/change_status", Auth.HR, r -> {
            Account a = hrAccount(r, r.var(0));
            int status = r.num("status");
            if (status != 0 && status != 1) throw fail(BAD_INPUT, "status");
            if (a == r.user) throw fail(NOT_ALLOWED, null);
            a.status = status;
            return obj();
        });
        on("GET", "v1/subordinate-hr", Auth.HR, r -> {
            List<Object> out = new ArrayList<Object>();
            for (Account a : accounts.values()) {
                if (a.parent != null && a.parent == r.user.id && a.status == 1
                        && textMatches(r.p("keyword"), a.first_name + " " + a.last_name, a.email)) {
                    out.add(obj("id", a.id, "email_address", a.email, "first_name", a.first_name, "last_name", a.last_name));
                }
            }
            return obj("hrAccounts", slice(out, r.num("page_number", 1), r.num("page_size", 20)));
        });
        on("GET", "v1/root-company-id", Auth.HR, r -> {
            Company c = company(r.user.company);
            while (c.parent != null) c = company(c.parent);
            return obj("root_company_id", c.id);
        });
        on("GET", "v1/permissions", Auth.HR,
                r -> obj("has_create_job_permission", permissions(r.user).contains("PERM_JOB_CREATE")));
        on("GET", "v1/premium/check", Auth.HR, r -> {
            r.need("type");
            return obj("available", premium.contains(hrCompany(r, r.num("company_id")).id) ? 1 : 0);
        });
    }

    private void editAccount(Req r, Account a) {
        a.first_name = r.need("first_name");
        a.last_name = r.need("last_name");
        if (r.p("role_id") != null) {
            a.roleId = r.num("role_id");
            role(a.roleId);
        } else if (a.roleId == 0) {
            for (JsonElement e : ref.getAsJsonArray("roles")) {
                if (e.getAsJsonObject().has("default")) a.roleId = e.getAsJsonObject().get("id").getAsInt();
            }
        }
    }

    // ---- 2.5 HR: jobs ----------------------------------------------------------------------------------

    private void jobRoutes() {
        on("GET", "v1/client-jobs", Auth.HR, r -> {
            Company c = hrCompany(r, r.num("company_id", r.user.company));
            boolean open = r.bool("open");
            List<Object> out = new ArrayList<Object>();
            for (Job j : newestFirst(jobs.values())) {
                if (j.company != c.id || open && expired(j)) continue;
                List<String> cities = new ArrayList<String>();
                for (JsonElement l : j.locations) {
                    JsonObject place = places.get(l.getAsJsonObject().get("city").getAsInt());
                    if (place != null) cities.add(str(place, "text") + " " + str(place, "cn_text"));
                    cities.add(l.getAsJsonObject().get("address").getAsString());
                }
                Account creator = accounts.get(j.creator);
                if (textMatches(r.p("job_keyword"), j.title, j.cn_title)
                        && textMatches(r.p("job_city_keyword"), cities.toArray(new String[0]))
                        && textMatches(r.p("job_creator_keyword"), creator.first_name + " " + creator.last_name,
                                creator.email)) {
                    out.add(jobView(j, r));
                }
            }
            return paged(out, r, 10);
        });
        on("POST", "v1/client-jobs", Auth.HR, r -> {
            if (!permissions(r.user).contains("PERM_JOB_CREATE")) throw fail(NOT_ALLOWED, null);
            Job j = newJob(hrCompany(r, r.num("company_id")).id, r.user.id, LocalDateTime.now());
            editJob(r, j);
            return jobView(j, r);
        });
        on("PUT", "v1/client-jobs/*", Auth.HR, r -> {
            Job j = hrJob(r, r.var(0));
            j.company = hrCompany(r, r.num("company_id", j.company)).id;
            editJob(r, j);
            j.updated_time = stamp(LocalDateTime.now());
            return jobView(j, r);
        });
        on("GET", "v1/client-jobs/*", Auth.HR, r -> jobView(hrJob(r, r.var(0)), r));
        on("GET", "v1/client-jobs/*/status_count", Auth.HR, r -> {
            Job j = hrJob(r, r.var(0));
            List<Object> out = new ArrayList<Object>();
            for (JsonElement e : ref.getAsJsonArray("statuses")) {
                String name = e.getAsJsonObject().get("name").getAsString();
                int count = 0;
                for (Application a : applications.values()) {
                    if (a.job == j.id && a.status.equals(name)) count++;
                }
                out.add(obj("name", name, "display_name", statusName(name, r.zh), "count", count));
            }
            return out;
        });
        on("PUT", "v1/client-jobs/*/applicant_status", Auth.HR, r -> {
            Job j = hrJob(r, r.var(0));
            Application a = applicationOf(r.num("candidate_id"), j.id);
            if (a == null) throw fail(NOT_FOUND, "application of candidate " + r.p("candidate_id"));
            JsonObject status = status(r.need("status"));
            String cause = r.p("cause", "");
            if (!cause.isEmpty()) {
                boolean known = false;
                for (JsonElement c : status.getAsJsonArray("causes")) {
                    known |= cause.equals(c.getAsJsonObject().get("id").getAsString());
                }
                if (!known) throw fail(BAD_INPUT, "cause");
            }
            setStatus(a, status.get("name").getAsString(), r.p("comment", ""), cause, r.user);
            return obj();
        });
        on("GET", "v1/job-name-list", Auth.HR, r -> {
            List<Object> out = new ArrayList<Object>();
            for (Job j : newestFirst(jobs.values())) {
                if (within(j.company, r.user.company)) {
                    Company c = company(j.company);
                    out.add(obj("id", j.id, "title", j.title, "cn_title", j.cn_title, "company_name", c.name,
                            "company_cn_name", c.cn_name));
                }
            }
            return obj("count", out.size(), "jobs", out);
        });
        on("GET", "v1/job-questions/*", Auth.HR, r -> hrJob(r, r.var(0)).questions);
        on("GET", "v1/jobs/*/qr_code", Auth.HR, r -> {
            Job j = hrJob(r, r.var(0));
            return qrPng("{\"jobId\":" + j.id + "}");
        });
        on("GET", "v1/job-locations", Auth.HR, r -> {
            Job j = hrJob(r, r.num("job_id"));
            List<String> cbds = new ArrayList<String>(), regions = new ArrayList<String>();
            for (JsonObject area : areaViews(j)) {
                cbds.add(area.get(r.zh ? "cn_name" : "name").getAsString());
                if (!regions.contains(area.get("region").getAsString())) regions.add(area.get("region").getAsString());
            }
            List<Object> out = new ArrayList<Object>();
            for (JsonElement e : j.locations) {
                JsonObject l = e.getAsJsonObject();
                JsonObject city = places.get(l.get("city").getAsInt());
                out.add(obj("id", l.get("id"), "address", l.get("address"), "latitude", l.get("latitude"),
                        "longitude", l.get("longitude"),
                        "city_name", city == null ? "" : city.get(r.zh ? "cn_text" : "text"),
                        "region_name", String.join(", ", regions), "cbd_name", String.join(", ", cbds)));
            }
            return obj("location_list", out);
        });
        on("GET", "v1/get-hm-list", Auth.HR, r -> {
            Job j = hrJob(r, r.num("job_id"));
            List<Object> out = new ArrayList<Object>();
            for (Account a : accounts.values()) {
                if ("client".equals(a.type) && a.status == 1 && a.company == j.company) {
                    out.add(obj("email_address", a.email, "first_name", a.first_name, "last_name", a.last_name,
                            "company_id", a.company, "company", company(a.company).name));
                }
            }
            return obj("hms_list", out, "show_all_hm", true);
        });
    }

    private void editJob(Req r, Job j) {
        j.title = r.p("title", j.title).trim();
        j.cn_title = r.p("cn_title", j.cn_title).trim();
        if (j.title.isEmpty() && j.cn_title.isEmpty()) throw fail(BAD_INPUT, "title");
        j.role_type = r.p("role_type", j.role_type);
        if (!Arrays.asList("F", "P", "I").contains(j.role_type)) throw fail(BAD_INPUT, "role_type");
        j.experience = r.p("experience", j.experience);
        j.experience_required = r.p("experience_required", j.experience_required);
        if (r.p("expired_date") != null) j.expire_date = r.date("expired_date").toString();
        j.compensation = r.num("compensation", j.compensation);
        j.job_industry = r.num("job_industry", j.job_industry);
        j.job_type = r.num("job_type", j.job_type);
        j.work_time = r.num("work_time", j.work_time);
        j.resume_type = r.num("resume_type", j.resume_type);
        j.description = r.p("description", j.description);
        j.cn_description = r.p("cn_description", j.cn_description);
        j.isPublic = r.num("public", j.isPublic);
        j.personality_required = r.num("personality_required", j.personality_required);
        j.personal_assessment_type = r.num("personal_assessment_type", j.personal_assessment_type);
        j.problem_solving_required = r.num("problem_solving_required", j.problem_solving_required);
        if (r.p("culture") != null) j.culture = r.json("culture");
        if (r.p("selected_areas") != null) j.areas = ids(r.p("selected_areas"));
        if (r.p("locations") != null) {
            JsonArray locations = new JsonArray();
            for (JsonElement e : r.json("locations").getAsJsonArray()) {
                JsonObject l = e.getAsJsonObject();
                int id = l.has("id") ? l.get("id").getAsInt() : next("location");
                JsonObject loc = location(str(l, "address"), l.get("latitude").getAsDouble(),
                        l.get("longitude").getAsDouble(), l.get("city").getAsInt());
                loc.addProperty("id", id);
                locations.add(loc);
            }
            j.locations = locations;
        }
    }

    // ---- 2.6 candidates, applicants, talent pool, résumé on the HR side --------------------------------

    private void talentRoutes() {
        on("GET", "v1/jobs/*/applicants", Auth.HR, r -> {
            Job j = hrJob(r, r.var(0));
            List<Object> out = new ArrayList<Object>();
            for (Application a : newestApplications()) {
                Account c = accounts.get(a.candidate);
                if (a.job == j.id && talentMatches(r, c, a, j.company)) out.add(talentView(c, a, j.company, r));
            }
            return paged(out, r, 10);
        });
        on("GET", "v1/candidates", Auth.HR, r -> {
            List<Object> out = new ArrayList<Object>();
            for (Account c : accounts.values()) {
                if ("candidate".equals(c.type) && !"P".equals(c.privacy) && searchMatches(r, c)) {
                    out.add(talentView(c, null, r.user.company, r));
                }
            }
            return paged(out, r, 10);
        });
        on("GET", "v1/companies/*/talent_pool", Auth.HR, r -> {
            Company company = hrCompany(r, r.var(0));
            List<Object> out = new ArrayList<Object>();
            Set<Integer> seen = new HashSet<Integer>();
            for (Application a : newestApplications()) {
                if (within(jobs.get(a.job).company, company.id) && seen.add(a.candidate)) {
                    Account c = accounts.get(a.candidate);
                    if (talentMatches(r, c, a, company.id)) out.add(talentView(c, a, company.id, r));
                }
            }
            for (Group g : groups.values()) {
                for (int id : g.members) {
                    if (g.company == company.id && seen.add(id) && talentMatches(r, accounts.get(id), null, company.id)) {
                        out.add(talentView(accounts.get(id), null, company.id, r));
                    }
                }
            }
            return paged(out, r, 10);
        });
        on("GET", "v1/candidate/resume", Auth.HR, r -> {
            Account c = candidate(r.num("candidate_id", r.num("id", 0)));
            int companyId = r.num("company_id", r.user.company);
            hrCompany(r, companyId);
            JsonObject out = c.resume.deepCopy();
            Application current = r.p("job_id") == null ? null : applicationOf(c.id, r.num("job_id"));
            if (current != null) {
                current.isNew = false;
                out.addProperty("status", current.status);
                out.addProperty("status_display_name", statusName(current.status, r.zh));
            }
            List<Object> applied = new ArrayList<Object>(), dates = new ArrayList<Object>();
            for (Application a : newestApplications()) {
                if (a.candidate == c.id && within(jobs.get(a.job).company, r.user.company)) {
                    applied.add(jobView(jobs.get(a.job), r));
                    dates.add(a.apply_time);
                }
            }
            boolean isPremium = premium.contains(companyId);
            Map<String, Object> extra = obj("privacy", c.privacy, "groups", groupsOf(c.id, companyId),
                    "applied_jobs", applied, "all_apply_job_dates", dates, "interview_rate_list", new ArrayList<Object>(),
                    "has_share_candidate_premium", isPremium, "has_rate_candidate_premium", isPremium,
                    "has_copy_candidate_premium", isPremium);
            for (String s : new String[] {"invite", "note", "group", "history", "contact", "status"}) {
                extra.put("status_" + s, true);
            }
            JsonObject merged = gson.toJsonTree(extra).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : merged.entrySet()) out.add(e.getKey(), e.getValue());
            return out;
        });
        on("GET", "v1/candidate/get-resume-share-link", Auth.HR, r -> {
            Account c = candidate(r.num("candidate_id", r.num("id", 0)));
            return obj("share_link", baseUrl() + "v1/candidate/resume/?candidate_id=" + c.id);
        });
        on("GET", "v1/candidate/interview_rate", Auth.HR, r -> {
            Account c = candidate(r.num("candidate_id"));
            Job j = hrJob(r, r.num("job_id"));
            return obj("rate_address", baseUrl() + "rate/" + c.id + "/" + j.id);
        });
        on("POST", "v1/companies/*/contact", Auth.HR, r -> message(r, false));
        on("POST", "v1/companies/*/invite", Auth.HR, r -> message(r, true));
        on("POST", "v1/get-target-job-list-for-android", Auth.HR, r -> {
            List<Map<String, Object>> out = targetJobs(r, r.user.company);
            return slice(out, r.num("page_number", 1), r.num("page_size", 20));
        });
        on("GET", "v1/store-related-jobs", Auth.HR, r -> {
            Account target = hrAccount(r, r.num("hr_id"));
            List<Map<String, Object>> out = targetJobs(r, target.company);
            return obj("jobs", slice(out, r.num("page_number", 1), r.num("page_size", 20)));
        });
        on("POST", "v1/apply-job-for-candidate-for-android", Auth.HR, r -> {
            hrJob(r, r.num("current_job_id"));
            Account target = r.p("target_hr_id") == null ? null : hrAccount(r, r.num("target_hr_id"));
            List<Account> candidates = new ArrayList<Account>();
            for (int id : ids(r.need("candidate_ids"))) candidates.add(candidate(id));
            List<Job> targets = new ArrayList<Job>();
            for (int id : ids(r.need("target_job_ids"))) targets.add(hrJob(r, id));
            if (candidates.isEmpty() || targets.isEmpty()) throw fail(BAD_INPUT, "candidate_ids / target_job_ids");
            int created = 0;
            for (Job j : targets) {
                for (Account c : candidates) {
                    if (applicationOf(c.id, j.id) == null) {
                        apply(c, j, LocalDateTime.now()).shareSubmit = target != null;
                        created++;
                    }
                    if (target != null) shareNotice(r.user, target, c, j);
                }
            }
            return Collections.singletonList(obj("status", "success", "created", created));
        });
    }

    private Object message(Req r, boolean invite) {
        Company c = hrCompany(r, r.var(0));
        List<Integer> candidates = ids(r.need("candidate_ids"));
        for (int id : candidates) candidate(id);
        Map<String, Object> m = obj("kind", invite ? "invite" : "contact", "company", c.id, "from", r.user.id,
                "candidates", candidates, "title", r.need("title"), "content", r.need("content"),
                "time", stamp(LocalDateTime.now()));
        if (invite) {
            List<Integer> jobIds = ids(r.need("job_ids"));
            for (int id : jobIds) hrJob(r, id);
            m.put("jobs", jobIds);
        }
        list("message").add(m);
        return obj();
    }

    /** Open jobs of a company tree that not every listed candidate has applied to yet, with their applicant counts. */
    private List<Map<String, Object>> targetJobs(Req r, int companyId) {
        List<Integer> candidates = ids(r.need("candidate_list"));
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Job j : newestFirst(jobs.values())) {
            if (!within(j.company, companyId) || expired(j) || !textMatches(r.p("keyword"), j.title, j.cn_title)) continue;
            boolean open = false;
            for (int c : candidates) open |= applicationOf(c, j.id) == null;
            if (open) out.add(obj("id", j.id, "title", r.zh && !j.cn_title.isEmpty() ? j.cn_title : j.title,
                    "number", applicantCount(j.id)));
        }
        return out;
    }

    // ---- 2.7 groups -------------------------------------------------------------------------------------

    private void groupRoutes() {
        on("POST", "v1/group/create-group", Auth.HR, r -> {
            Group g = new Group();
            g.company = hrCompany(r, r.num("company_id")).id;
            if (r.p("job_id") != null && !r.p("job_id").isEmpty()) g.job = hrJob(r, r.num("job_id")).id;
            g.name = r.need("name");
            g.id = next("group");
            groups.put(g.id, g);
            return obj();
        });
        on("POST", "v1/group/add-candidate-to-group", Auth.HR, r -> {
            hrGroup(r, r.num("group_id")).members.add(candidate(r.num("candidate_id")).id);
            return obj();
        });
        on("DELETE", "v1/group/remove-candidate-from-group", Auth.HR, r -> {
            if (!hrGroup(r, r.num("group_id")).members.remove(r.num("candidate_id"))) {
                throw fail(NOT_FOUND, "candidate " + r.p("candidate_id") + " in group " + r.p("group_id"));
            }
            return obj();
        });
        on("PUT", "v1/group/move-candidate", Auth.HR, r -> {
            Group from = hrGroup(r, r.num("from_group_id")), to = hrGroup(r, r.num("to_group_id"));
            int candidate = r.num("candidate_id");
            if (!from.members.remove(candidate)) throw fail(NOT_FOUND, "candidate " + candidate + " in group " + from.id);
            to.members.add(candidate);
            return obj();
        });
        on("DELETE", "v1/group/delete-group/*", Auth.HR, r -> {
            groups.remove(hrGroup(r, r.var(0)).id);
            return obj();
        });
        on("GET", "v1/group/list-groups-by-job/*", Auth.HR, r -> {
            Job j = hrJob(r, r.var(0));
            List<Object> out = new ArrayList<Object>();
            for (Group g : groups.values()) {
                if (g.job != null && g.job == j.id) out.add(groupView(g, null));
            }
            return out;
        });
        on("GET", "v1/group/list-groups-in-talent-pool/*", Auth.HR, r -> {
            Company c = hrCompany(r, r.var(0));
            List<Object> out = new ArrayList<Object>();
            for (Group g : groups.values()) {
                if (g.job == null && g.company == c.id) out.add(groupView(g, null));
            }
            return out;
        });
    }

    // ---- 2.8 notes ----------------------------------------------------------------------------------------

    private void noteRoutes() {
        on("GET", "v1/companies/*/notes", Auth.HR, r -> {
            Company c = hrCompany(r, r.var(0));
            int job = r.num("job_id", 0), candidate = r.num("candidate_id", 0);
            List<Object> out = new ArrayList<Object>();
            for (Note n : notes) {
                if (n.company == c.id && (job == 0 || n.job == job) && (candidate == 0 || n.candidate == candidate)) {
                    out.add(obj("content", n.content, "cn_content", n.content, "created_time", n.created_time,
                            "from_name", n.from_name));
                }
            }
            Collections.reverse(out);
            return out;
        });
        on("POST", "v1/companies/*/note", Auth.HR, r -> {
            Note n = new Note();
            n.company = hrCompany(r, r.var(0)).id;
            n.job = hrJob(r, r.num("job_id")).id;
            n.candidate = candidate(r.num("candidate_id")).id;
            n.content = r.need("content");
            n.created_time = stamp(LocalDateTime.now());
            n.from_name = (r.user.first_name + " " + r.user.last_name).trim();
            notes.add(n);
            return obj();
        });
    }

    // ---- 2.9 interviews -------------------------------------------------------------------------------------

    private void interviewRoutes() {
        on("POST", "v1/schedule-interview", Auth.HR, r -> {
            if (!permissions(r.user).contains("PERM_HR_INTERVIEW_SCHEDULING")) throw fail(NOT_ALLOWED, null);
            Interview i = new Interview();
            i.uuid = UUID.randomUUID().toString();
            i.job = hrJob(r, r.num("job_id")).id;
            i.creator = r.user.id;
            i.candidates = new ArrayList<Integer>(Collections.singletonList(candidate(r.num("candidate_id")).id));
            i.comment = r.p("comment", "");
            schedule(i, r.json("schedule").getAsJsonObject());
            JsonArray hms = new JsonArray();
            hms.add(r.json("hire_manager"));
            i.hireManagers = hireManagers(hms);
            i.criteria = ref.getAsJsonArray("interview_criteria").deepCopy();
            i.emailTemplate = ref.getAsJsonObject("interview_email").deepCopy();
            i.operateTime = System.currentTimeMillis();
            interviews.put(i.uuid, i);
            Application a = applicationOf(i.candidates.get(0), i.job);
            if (a != null) setStatus(a, "Interview Invitation Sent", i.comment, "", r.user);
            return new ArrayList<Object>();
        });
        on("GET", "v1/interview-list", Auth.HR, r -> {
            Company c = hrCompany(r, r.num("company_id", r.user.company));
            int status = r.num("status", 0);
            List<Object> out = new ArrayList<Object>();
            List<Interview> all = new ArrayList<Interview>(interviews.values());
            Collections.reverse(all);
            for (Interview i : all) {
                Job j = jobs.get(i.job);
                Account creator = accounts.get(i.creator);
                StringBuilder hmNames = new StringBuilder();
                for (JsonElement hm : i.hireManagers) {
                    hmNames.append(str(hm, "first_name")).append(' ').append(str(hm, "last_name")).append(';');
                }
                if (within(j.company, c.id) && (status == 0 || status == status(i))
                        && textMatches(r.p("job_title"), j.title, j.cn_title)
                        && textMatches(r.p("creator_name"), creator.first_name + " " + creator.last_name)
                        && textMatches(r.p("hm_name"), hmNames.toString())) {
                    out.add(interviewView(i, r));
                }
            }
            int size = r.num("page_size", 10), page = r.num("page_index", 1);
            return obj("pageCount", (out.size() + size - 1) / size, "pageIndex", page, "count", out.size(),
                    "keyword", "", "status", String.valueOf(status), "interview_records", slice(out, page, size));
        });
        on("POST", "v1/cancel-interview", Auth.HR, r -> {
            Interview i = hrInterview(r, r.need("uuid"));
            i.status = 4;
            i.operateTime = System.currentTimeMillis();
            return obj();
        });
        on("POST", "v1/send-another-interview-rating-link", Auth.HR, r -> {
            Interview i = hrInterview(r, r.need("uuid"));
            list("rating-link").add(obj("uuid", i.uuid, "candidates", ids(r.need("candidates")),
                    "time", stamp(LocalDateTime.now())));
            return obj();
        });
        on("GET", "v1/interview-detail", Auth.HR, r -> {
            Interview i = hrInterview(r, r.need("uuid"));
            JsonObject t = i.emailTemplate;
            List<Object> hms = new ArrayList<Object>(), hmIds = new ArrayList<Object>();
            for (JsonElement hm : i.hireManagers) {
                hms.add(obj("email_address", str(hm, "email_address"), "first_name", str(hm, "first_name"),
                        "last_name", str(hm, "last_name"), "company_id", hm.getAsJsonObject().get("company_id")));
                Account a = byEmail(str(hm, "email_address"));
                if (a != null) hmIds.add(a.id);
            }
            return obj("interview_detail", obj("timezone_key", i.tz, "interview_date", i.date, "interview_time", i.time,
                    "interview_address", i.address, "duration", i.duration, "hour", i.duration / 60,
                    "minute", i.duration % 60, "hr_comments", i.comment, "hire_manager", hms,
                    "interview_criteria_list", i.criteria,
                    "interview_email_subjects", obj("candidate_en", template(t, "candidate", "en", "subject"),
                            "candidate_zh", template(t, "candidate", "zh", "subject"),
                            "candidate_zh_only", template(t, "candidate", "zh", "title"),
                            "hm_en", template(t, "hm", "en", "subject"), "hm_zh", template(t, "hm", "zh", "subject"),
                            "hm_zh_only", template(t, "hm", "zh", "title")),
                    "interview_email_content", obj("candidate_en", template(t, "candidate", "en", "content"),
                            "candidate_zh", template(t, "candidate", "zh", "content"),
                            "hm_en", template(t, "hm", "en", "content"), "hm_zh", template(t, "hm", "zh", "content")),
                    "has_other_candidate", i.candidates.size() > 1, "original_hm_ids", hmIds));
        });
        on("POST", "v1/edit-interview", Auth.HR, r -> {
            JsonObject data = r.json("data").getAsJsonObject();
            Interview i = hrInterview(r, str(data, "uuid"));
            if (data.has("schedule")) schedule(i, data.getAsJsonObject("schedule"));
            if (data.has("hire_managers")) i.hireManagers = hireManagers(data.getAsJsonArray("hire_managers"));
            if (data.has("comment")) i.comment = str(data, "comment");
            if (data.has("email_template")) i.emailTemplate = data.getAsJsonObject("email_template");
            if (data.has("criterias")) {
                JsonArray criteria = new JsonArray();
                for (JsonElement c : data.getAsJsonArray("criterias")) {
                    criteria.add(gson.toJsonTree(obj("id", str(c, "id"), "title", str(c, "name"),
                            "order", c.getAsJsonObject().get("order").getAsInt())));
                }
                i.criteria = criteria;
            }
            if (data.has("candidates")) {
                List<Integer> candidates = ids(data.get("candidates").isJsonArray()
                        ? data.get("candidates").toString() : str(data, "candidates"));
                for (int id : candidates) candidate(id);
                if (!candidates.isEmpty()) i.candidates = candidates;
            }
            boolean cancel = data.has("is_cancel") && "true".equals(str(data, "is_cancel"));
            i.status = cancel ? 4 : 2;
            i.operateTime = System.currentTimeMillis();
            return obj();
        });
    }

    private void schedule(Interview i, JsonObject s) {
        String tz = str(s, "timezone");
        if (timezone(tz) == null) throw fail(BAD_INPUT, "schedule.timezone");
        LocalDate date = parseDate(str(s, "datetime"));
        LocalTime time;
        try {
            time = LocalTime.parse(str(s, "datehours"), DateTimeFormatter.ofPattern("H:mm"));
        } catch (RuntimeException e) {
            throw fail(BAD_INPUT, "schedule.datehours");
        }
        if (date == null) throw fail(BAD_INPUT, "schedule.datetime");
        JsonObject d = s.has("duration") ? s.getAsJsonObject("duration") : new JsonObject();
        i.tz = tz;
        i.date = date.toString();
        i.time = time.getHour() + ":" + String.format("%02d", time.getMinute());
        i.duration = (d.has("hour") ? d.get("hour").getAsInt() : 0) * 60 + (d.has("min") ? d.get("min").getAsInt() : 0);
        i.address = s.has("location") ? str(s.get("location"), "address") : "";
    }

    private JsonArray hireManagers(JsonArray given) {
        JsonArray out = new JsonArray();
        for (JsonElement e : given) {
            JsonObject hm = e.getAsJsonObject();
            String email = str(hm, "email_address");
            if (!email.contains("@") || str(hm, "first_name").isEmpty()) throw fail(BAD_INPUT, "hire_manager");
            Account a = byEmail(email);
            out.add(gson.toJsonTree(obj("email_address", email, "first_name", str(hm, "first_name"),
                    "last_name", str(hm, "last_name"), "company_id", a != null && a.company != null ? a.company
                            : hm.has("company_id") ? hm.get("company_id").getAsInt() : 0)));
        }
        if (out.size() == 0) throw fail(BAD_INPUT, "hire_manager");
        return out;
    }

    /** 2 scheduled becomes 1 (waiting for the rating) once the interview time has passed. */
    private int status(Interview i) {
        return i.status == 2 && interviewTime(i) < System.currentTimeMillis() ? 1 : i.status;
    }

    private long interviewTime(Interview i) {
        LocalTime time = LocalTime.parse(i.time, DateTimeFormatter.ofPattern("H:mm"));
        ZoneOffset offset = ZoneOffset.of(timezone(i.tz).get("offset").getAsString());
        return LocalDateTime.of(LocalDate.parse(i.date), time).toInstant(offset).toEpochMilli();
    }

    private Map<String, Object> interviewView(Interview i, Req r) {
        Job j = jobs.get(i.job);
        Account creator = accounts.get(i.creator);
        List<Object> candidates = new ArrayList<Object>(), hms = new ArrayList<Object>();
        for (int id : i.candidates) {
            Account c = accounts.get(id);
            JsonObject basic = c.resume.getAsJsonObject("basic_profile");
            candidates.add(obj("id", c.id, "name", str(basic, "legal_name"), "mobile", str(basic, "mobile"),
                    "second_phone", "", "email_address", c.email));
        }
        for (JsonElement hm : i.hireManagers) {
            Account a = byEmail(str(hm, "email_address"));
            hms.add(obj("id", a == null ? 0 : a.id, "full_name", (str(hm, "first_name") + " " + str(hm, "last_name")).trim(),
                    "first_name", str(hm, "first_name"), "last_name", str(hm, "last_name"),
                    "company_id", hm.getAsJsonObject().get("company_id")));
        }
        int status = status(i);
        return obj("uuid", i.uuid, "job_id", j.id, "job_title", r.zh && !j.cn_title.isEmpty() ? j.cn_title : j.title,
                "company_name", r.zh ? company(j.company).cn_name : company(j.company).name, "status", status,
                "interview_time", interviewTime(i), "operate_time", i.operateTime, "can_edit", status == 2,
                "candidate", candidates, "hire_manager", hms,
                "creator", obj("id", creator.id, "full_name", (creator.first_name + " " + creator.last_name).trim()));
    }

    private static String template(JsonObject t, String who, String lang, String field) {
        JsonObject o = t.has(who) ? t.getAsJsonObject(who) : new JsonObject();
        return o.has(lang) ? str(o.get(lang), field) : "";
    }

    // ---- 2.10 notifications --------------------------------------------------------------------------------

    private void notificationRoutes() {
        on("GET", "v1/notification/list", Auth.HR, r -> {
            List<Object> out = new ArrayList<Object>();
            for (Notice n : noticesOf(r.user)) {
                out.add(obj("id", n.id, "type", n.type, "status", n.status, "title", n.title, "content", n.content,
                        "time", n.time, "json_content", n.json));
            }
            return paged(out, r, 10);
        });
        on("POST", "v1/notification/detail/*", Auth.HR, r -> {
            Notice n = notices.get(r.var(0));
            if (n == null || n.recipient != r.user.id) throw fail(NOT_FOUND, "notification " + r.var(0));
            n.status = 0;
            return obj("id", n.id, "detail_page", page(n));
        });
        on("GET", "v1/notification/status", Auth.HR, r -> {
            int unread = 0;
            for (Notice n : noticesOf(r.user)) if (n.status == 1) unread++;
            return obj("number", unread, "status", unread > 0 ? 1 : 0);
        });
        on("POST", "v1/notification/latest", Auth.HR, r -> {
            for (Notice n : noticesOf(r.user)) {
                if (n.status == 1) {
                    return obj("title", n.title, "status", 1, "type", n.type,
                            "detail_page", n.type == 2 ? n.json.toString() : page(n));
                }
            }
            return obj("status", 0);
        });
    }

    private List<Notice> noticesOf(Account a) {
        List<Notice> out = new ArrayList<Notice>();
        for (Notice n : notices.values()) if (n.recipient == a.id) out.add(0, n);
        return out;
    }

    private static String page(Notice n) {
        return "<html><body><h3>" + escape(n.title) + "</h3><p>" + escape(n.content) + "</p><p>" + n.time
                + "</p></body></html>";
    }

    private int notify(int recipient, int type, String title, String content, JsonObject json) {
        if (!accounts.containsKey(recipient)) throw new IllegalArgumentException("no account " + recipient);
        Notice n = new Notice();
        n.id = next("notice");
        n.recipient = recipient;
        n.type = type;
        n.title = title;
        n.content = content;
        n.json = json;
        n.time = stamp(LocalDateTime.now());
        notices.put(n.id, n);
        return n.id;
    }

    private void shareNotice(Account from, Account to, Account candidate, Job j) {
        String fromName = (from.first_name + " " + from.last_name).trim();
        String candidateName = str(candidate.resume.getAsJsonObject("basic_profile"), "legal_name");
        JsonObject json = gson.toJsonTree(obj("hr_name", fromName, "to_hr_name", (to.first_name + " " + to.last_name).trim(),
                "candidate_name", candidateName, "candidate_id", candidate.id, "job_id", j.id, "job_title", j.title))
                .getAsJsonObject();
        notify(to.id, 2, fromName + " shared a candidate with you",
                fromName + " shared " + candidateName + " for " + j.title + ".", json);
    }

    // ---- 2.11 résumé API (HttpEntrustHelper), for the signed-in candidate ------------------------------------

    private void resumeRoutes() {
        on("GET", "resume/v1/candidate/mypage", Auth.CANDIDATE, r -> {
            int applied = 0;
            for (Application a : applications.values()) if (a.candidate == r.user.id) applied++;
            return obj("my_applied_jobs", applied, "my_favorites", r.user.favourites.size(),
                    "following_companies", r.user.follows.size());
        });
        on("GET", "resume/v1/candidate/resume", Auth.CANDIDATE, r -> r.user.resume);
        on("PUT", "resume/v1/candidate/update-basic-profile", Auth.CANDIDATE, r -> {
            r.need("legal_name");
            if (!r.p("birthday", "").isEmpty()) r.date("birthday");
            merge(r.user.resume.getAsJsonObject("basic_profile"), r.params);
            syncResumeTop(r.user);
            return obj();
        });
        on("PUT", "resume/v1/candidate/update-personal-profile", Auth.CANDIDATE, r -> {
            merge(r.user.resume.getAsJsonObject("personal_profile"), r.params);
            syncResumeTop(r.user);
            return obj();
        });
        on("PUT", "resume/v1/candidate/update-additional", Auth.CANDIDATE, r -> {
            merge(r.user.resume.getAsJsonObject("additional"), r.params);
            syncResumeTop(r.user);
            return obj();
        });
        String[][] parts = {{"education", "education", "degree_level"},
                {"work-experience", "work_experience", "company_name"},
                {"intern-experience", "intern_experience", "company_name"}, {"language", "language", "language"}};
        for (final String[] part : parts) {
            on("POST", "resume/v1/candidate/add-" + part[0], Auth.CANDIDATE, r -> {
                r.need(part[2]);
                return obj("id", addEntry(r.user, part[1], r.params));
            });
            on("PUT", "resume/v1/candidate/update-" + part[0] + "/*", Auth.CANDIDATE, r -> {
                Map<String, String> values = new HashMap<String, String>(r.params);
                values.remove("pk");
                merge(entry(r.user, part[1], r.var(0)), values);
                syncResumeTop(r.user);
                return obj();
            });
            on("DELETE", "resume/v1/candidate/delete-" + part[0] + "/*", Auth.CANDIDATE, r -> {
                r.user.resume.getAsJsonArray(part[1]).remove(entry(r.user, part[1], r.var(0)));
                syncResumeTop(r.user);
                return obj();
            });
        }
    }

    private JsonObject entry(Account c, String part, int pk) {
        for (JsonElement e : c.resume.getAsJsonArray(part)) {
            if (e.getAsJsonObject().get("pk").getAsInt() == pk) return e.getAsJsonObject();
        }
        throw fail(NOT_FOUND, part + " " + pk);
    }

    private int addEntry(Account c, String part, Map<String, String> values) {
        JsonObject e = new JsonObject();
        int pk = next("resume-entry");
        e.addProperty("pk", pk);
        e.addProperty("candidate", c.id);
        merge(e, values);
        c.resume.getAsJsonArray(part).add(e);
        syncResumeTop(c);
        return pk;
    }

    private static void merge(JsonObject target, Map<String, String> values) {
        for (Map.Entry<String, String> v : values.entrySet()) {
            String value = v.getValue();
            if (NUMERIC_FIELDS.contains(v.getKey()) && value.matches("-?\\d+")) {
                target.addProperty(v.getKey(), Long.parseLong(value));
            } else {
                target.addProperty(v.getKey(), value);
            }
        }
    }

    /** Keeps the résumé's top-level copies (name, gender, age, city, member type) in step with its parts. */
    private void syncResumeTop(Account c) {
        JsonObject res = c.resume, basic = res.getAsJsonObject("basic_profile");
        res.addProperty("legal_name", str(basic, "legal_name"));
        res.addProperty("gender", str(basic, "gender"));
        LocalDate birthday = parseDate(str(basic, "birthday"));
        res.addProperty("age", birthday == null ? 0 : (int) ChronoUnit.YEARS.between(birthday, LocalDate.now()));
        res.add("world_city", res.getAsJsonObject("personal_profile").get("world_city"));
        JsonObject additional = res.getAsJsonObject("additional");
        additional.addProperty("studentMember", str(additional, "student_member"));
        c.resumeUpdated = stamp(LocalDateTime.now());
    }

    // ---- 4.6 analytics and the geocoder; pages the app opens ----------------------------------------------

    private void otherRoutes() {
        on("POST", "analytics/__ae.gif", Auth.RAW, r -> {
            analytics.add(r.body);
            return null;
        });
        // Gives the same status values as the public Google Geocoding reverse lookup, but returns
        // at most one result, and that result holds only formatted_address. The address is built
        // from the nearest place without children in the reference data and that place's parents.
        // The real service can return several results, each with address_components, geometry,
        // place_id and types, and it requires an API key, which this route never checks.
        on("GET", "maps/api/geocode/json", Auth.RAW, r -> {
            String[] latlng = r.p("latlng", "").split(",");
            double lat, lng;
            try {
                lat = Double.parseDouble(latlng[0]);
                lng = Double.parseDouble(latlng[1]);
            } catch (RuntimeException e) {
                return obj("status", "INVALID_REQUEST", "results", new ArrayList<Object>());
            }
            JsonObject nearest = null;
            double best = Double.MAX_VALUE;
            for (JsonObject place : places.values()) {
                double d = metres(lat, lng, place.get("latitude").getAsDouble(), place.get("longitude").getAsDouble());
                if (place.getAsJsonArray("children").size() == 0 && d < best) {
                    best = d;
                    nearest = place;
                }
            }
            if (nearest == null) return obj("status", "ZERO_RESULTS", "results", new ArrayList<Object>());
            boolean zh = r.p("language", "en").startsWith("zh");
            List<String> names = new ArrayList<String>();
            for (Integer id = nearest.get("id").getAsInt(); id != null; id = placeParent.get(id)) {
                names.add(places.get(id).get(zh ? "cn_text" : "text").getAsString());
            }
            if (zh) Collections.reverse(names);
            return obj("status", "OK", "results",
                    Collections.singletonList(obj("formatted_address", String.join(zh ? "" : ", ", names))));
        });
        on("GET", "rate/*/*", Auth.RAW, r -> {
            Account c = candidate(r.var(0));
            Job j = job(r.var(1));
            return "<html><body><h3>" + escape(j.title) + "</h3><p>"
                    + escape(str(c.resume.getAsJsonObject("basic_profile"), "legal_name")) + "</p></body></html>";
        });
    }

    // ---- views -------------------------------------------------------------------------------------------

    private Map<String, Object> userInfo(Account a) {
        List<Object> companyList = new ArrayList<Object>();
        if (a.company != null) companyList.add(companyView(company(a.company), a));
        return obj("id", a.id, "type", a.type, "companies", companyList,
                "roles", a.roleId == 0 ? new ArrayList<Object>() : Collections.singletonList(roleView(a.roleId)),
                "permissions", permissions(a),
                "has_search", a.roleId != 0 && role(a.roleId).get("has_search").getAsBoolean());
    }

    private Map<String, Object> accountView(Account a) {
        Company c = company(a.company);
        return obj("id", a.id, "first_name", a.first_name, "last_name", a.last_name, "email_address", a.email,
                "title", a.title, "mobile", a.mobile, "photo", a.photo, "status", a.status, "public", a.isPublic,
                "roles", Collections.singletonList(roleView(a.roleId)),
                "company", obj("id", c.id, "name", c.name, "cn_name", c.cn_name));
    }

    private Map<String, Object> companyView(Company c, Account viewer) {
        int jobCount = 0;
        for (Job j : jobs.values()) if (j.company == c.id && listed(j)) jobCount++;
        return obj("id", c.id, "name", c.name, "cn_name", c.cn_name, "logo", c.logo, "description", c.description,
                "cn_description", c.cn_description, "size", c.size, "type", c.type, "primary_industry", c.primary_industry,
                "industry", c.primary_industry, "world_country", c.world_country, "world_province", c.world_province,
                "world_city", c.world_city, "city", c.world_city, "contact_name", c.contact_name,
                "contact_mobile", c.contact_mobile, "license_number", c.license_number, "license_photo", c.license_photo,
                "public", c.isPublic, "jobcount", jobCount,
                "followed", viewer != null && viewer.follows.contains(c.id) ? 1 : 0);
    }

    private static Map<String, Object> companyBrief(Company c) {
        return obj("id", c.id, "name", c.name, "cn_name", c.cn_name, "logo", c.logo);
    }

    private Map<String, Object> jobView(Job j, Req r) {
        Account viewer = r.user;
        Company c = company(j.company);
        boolean applied = viewer != null && applicationOf(viewer.id, j.id) != null;
        int unreviewed = 0, recent = 0;
        for (Application a : applications.values()) {
            if (a.job != j.id) continue;
            if ("New".equals(a.status)) unreviewed++;
            if (LocalDateTime.parse(a.apply_time).isAfter(LocalDateTime.now().minusDays(10))) recent++;
        }
        List<Integer> cities = new ArrayList<Integer>();
        for (JsonElement l : j.locations) cities.add(l.getAsJsonObject().get("city").getAsInt());
        JsonObject salary = find(ref.getAsJsonArray("salaries"), j.compensation);
        List<Object> areas = new ArrayList<Object>();
        for (JsonObject area : areaViews(j)) {
            areas.add(obj("id", area.get("id"), "name", area.get("name"), "cn_name", area.get("cn_name"),
                    "type_code", area.get("type_code"), "parent", area.get("parent"), "parent_region", area.get("parent"),
                    "parent_city", area.get("city")));
        }
        return obj("id", j.id, "title", j.title, "cn_title", j.cn_title, "company", companyBrief(c), "company_id", c.id,
                "company_name", c.name, "company_cn_name", c.cn_name, "description", j.description,
                "cn_description", j.cn_description, "role_type", j.role_type, "experience", j.experience,
                "experience_required", j.experience_required, "job_industry", j.job_industry, "job_type", j.job_type,
                "work_time", j.work_time, "compensation", j.compensation,
                "salary", salary == null ? "" : salary.get(r.zh ? "cn_name" : "name").getAsString(),
                "expire_date", j.expire_date, "created_time", j.created_time, "updated_time", j.updated_time,
                "public", j.isPublic, "status", expired(j) ? "closed" : "open", "resume_type", j.resume_type,
                "culture", j.culture, "personality_required", j.personality_required,
                "personal_assessment_type", j.personal_assessment_type,
                "problem_solving_required", j.problem_solving_required,
                "locations", j.locations, "selected_areas", areas, "questions", j.questions, "city", cities,
                "apply_num", applicantCount(j.id), "unreviewed_num", unreviewed,
                "last_ten_days_applied_number", String.valueOf(recent), "applied", applied,
                "favorited", viewer != null && viewer.favourites.containsKey(j.id),
                "share_url", baseUrl() + "v1/jobs/" + j.id + "/" + j.id + "/",
                "can_apply", !applied && listed(j));
    }

    private Map<String, Object> talentView(Account c, Application a, int companyId, Req r) {
        JsonObject res = c.resume, personal = res.getAsJsonObject("personal_profile");
        JsonArray work = res.getAsJsonArray("work_experience"), education = res.getAsJsonArray("education");
        Map<String, Object> m = obj("id", c.id, "legal_name", str(res, "legal_name"), "gender", str(res, "gender"),
                "photo", str(res, "photo"), "age", res.get("age").getAsInt(), "privacy", c.privacy,
                "education_level", educationLevel(c), "expected_salary", num(personal, "expected_salary"),
                "work_year", String.format(Locale.ROOT, "%.1f", workYears(c)),
                "city", cityView(num(personal, "world_city")),
                "major_id", education.size() == 0 ? 0 : num(education.get(0).getAsJsonObject(), "major_tag"),
                "last_work_experience_title", work.size() == 0 ? "" : str(work.get(work.size() - 1), "job_title"),
                "groups", groupsOf(c.id, companyId));
        if (a != null) {
            m.put("status", a.status);
            m.put("status_display_name", statusName(a.status, r.zh));
            m.put("apply_time", a.apply_time);
            m.put("apply_days", ChronoUnit.DAYS.between(LocalDateTime.parse(a.apply_time).toLocalDate(), LocalDate.now()));
            m.put("is_new", a.isNew);
            m.put("is_referred_by", a.referred);
            m.put("is_submit_resume", a.submitResume);
            m.put("is_share_submit", a.shareSubmit);
            List<Object> duplicates = new ArrayList<Object>();
            JsonObject basic = res.getAsJsonObject("basic_profile");
            for (Application other : applications.values()) {
                Account o = accounts.get(other.candidate);
                JsonObject ob = o.resume.getAsJsonObject("basic_profile");
                boolean same = !str(basic, "mobile").isEmpty() && str(basic, "mobile").equals(str(ob, "mobile"))
                        || o.email.equalsIgnoreCase(c.email);
                if (same && jobs.get(other.job).company == jobs.get(a.job).company) {
                    duplicates.add(obj("candidate_id", o.id, "email", o.email, "mobile", str(ob, "mobile"),
                            "second_phone", "", "other_name", str(ob, "legal_name"), "apply_time", other.apply_time));
                }
            }
            m.put("duplicate_fitness", duplicates);
        }
        return m;
    }

    private Map<String, Object> groupView(Group g, Integer candidate) {
        return obj("id", g.id, "name", g.name, "company_id", g.company, "job_id", g.job == null ? 0 : g.job,
                "count", String.valueOf(g.members.size()),
                "is_have", candidate != null && g.members.contains(candidate));
    }

    private List<Object> groupsOf(int candidate, int companyId) {
        List<Object> out = new ArrayList<Object>();
        for (Group g : groups.values()) {
            if (g.members.contains(candidate) && within(g.company, companyId)) out.add(groupView(g, candidate));
        }
        return out;
    }

    private Map<String, Object> roleView(int id) {
        JsonObject role = role(id);
        return obj("id", role.get("id"), "title", role.get("title"));
    }

    private Map<String, Object> cityView(int id) {
        JsonObject place = places.get(id);
        if (place == null) return null;
        Integer parent = placeParent.get(id);
        return obj("id", id, "name", place.get("text"), "cn_name", place.get("cn_text"), "pinyin_name", place.get("text"),
                "parent", parent != null && placeParent.containsKey(parent) ? parent : 0);
    }

    private List<JsonObject> areaViews(Job j) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (Map.Entry<String, JsonElement> city : ref.getAsJsonObject("cbd_regions").entrySet()) {
            for (JsonElement region : city.getValue().getAsJsonArray()) {
                for (JsonElement e : region.getAsJsonObject().getAsJsonArray("areas")) {
                    JsonObject area = e.getAsJsonObject();
                    if (j.areas.contains(area.get("id").getAsInt())) {
                        JsonObject v = area.deepCopy();
                        v.addProperty("parent", region.getAsJsonObject().get("id").getAsInt());
                        v.add("region", region.getAsJsonObject().get("name"));
                        v.addProperty("city", Integer.parseInt(city.getKey()));
                        out.add(v);
                    }
                }
            }
        }
        return out;
    }

    // ---- state helpers -----------------------------------------------------------------------------------

    private int next(String kind) {
        int id = seq.containsKey(kind) ? seq.get(kind) + 1 : 1;
        seq.put(kind, id);
        return id;
    }

    private List<Map<String, Object>> list(String kind) {
        if (!records.containsKey(kind)) records.put(kind, new ArrayList<Map<String, Object>>());
        return records.get(kind);
    }

    private Account newAccount(String type, String email, String password) {
        if (byEmail(email) != null) throw fail(EMAIL_TAKEN, null);
        Account a = new Account();
        a.id = next("account");
        a.type = type;
        a.email = email;
        a.password = password;
        if ("candidate".equals(type)) {
            JsonObject res = new JsonObject();
            res.addProperty("id", a.id);
            res.addProperty("photo", "");
            for (String part : new String[] {"education", "work_experience", "intern_experience", "language"}) {
                res.add(part, new JsonArray());
            }
            JsonObject basic = new JsonObject(), personal = new JsonObject(), additional = new JsonObject();
            merge(basic, form("legal_name", "", "gender", "", "birthday", "", "mobile", "", "email_address", email));
            merge(personal, form("salutation", "", "expected_salary", "0", "current_address", "",
                    "personal_statement", "", "address2", "", "social_net_works", "{}", "chat_tools", "{}"));
            merge(additional, form("student_member", "", "professional_memeberships", "", "awards", "", "hobbies", ""));
            res.add("basic_profile", basic);
            res.add("personal_profile", personal);
            res.add("additional", additional);
            a.resume = res;
            syncResumeTop(a);
        }
        accounts.put(a.id, a);
        return a;
    }

    private Job newJob(int company, int creator, LocalDateTime created) {
        Job j = new Job();
        j.id = next("job");
        j.company = company;
        j.creator = creator;
        j.isPublic = 1;
        j.created_time = stamp(created);
        j.updated_time = j.created_time;
        j.expire_date = LocalDate.now().plusDays(60).toString();
        jobs.put(j.id, j);
        return j;
    }

    private Application apply(Account candidate, Job j, LocalDateTime when) {
        Application a = new Application();
        a.id = next("application");
        a.candidate = candidate.id;
        a.job = j.id;
        a.status = "New";
        a.apply_time = stamp(when);
        applications.put(a.id, a);
        return a;
    }

    private void setStatus(Application a, String status, String comment, String cause, Account by) {
        a.status = status;
        a.isNew = false;
        a.history.add(gson.toJsonTree(obj("status", status, "comment", comment, "cause", cause, "by", by.id,
                "time", stamp(LocalDateTime.now()))));
    }

    private JsonObject location(String address, double lat, double lng, int city) {
        JsonObject l = new JsonObject();
        l.addProperty("id", next("location"));
        l.addProperty("address", address);
        l.addProperty("latitude", lat);
        l.addProperty("longitude", lng);
        l.addProperty("city", city);
        return l;
    }

    private JsonObject question(String type, String text, String... options) {
        JsonObject q = new JsonObject();
        q.addProperty("id", next("question"));
        q.addProperty("type", type);
        q.addProperty("question", text);
        JsonArray list = new JsonArray();
        for (String o : options) list.add(gson.toJsonTree(obj("id", next("option"), "description", o)));
        q.add("options", list);
        return q;
    }

    private static boolean sso(Account a) {
        return SSO_DOMAINS.contains(a.email.substring(a.email.indexOf('@') + 1).toLowerCase(Locale.ROOT));
    }

    private Account byEmail(String email) {
        for (Account a : accounts.values()) if (a.email.equalsIgnoreCase(email.trim())) return a;
        return null;
    }

    private Account sessionUser(String cookieHeader) {
        if (cookieHeader == null) return null;
        for (String part : cookieHeader.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(SESSION_COOKIE) && sessions.containsKey(kv[1])) {
                Account a = accounts.get(sessions.get(kv[1]));
                if (a.status == 1) return a;
            }
        }
        return null;
    }

    private void startSession(Req r, Account a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, a.id);
        r.setCookie = SESSION_COOKIE + "=" + token + "; Path=/";
    }

    private Company company(int id) {
        Company c = companies.get(id);
        if (c == null) throw fail(NOT_FOUND, "company " + id);
        return c;
    }

    /** True when company id is root or lies below it. */
    private boolean within(int id, int root) {
        for (Company c = companies.get(id); c != null; c = c.parent == null ? null : companies.get(c.parent)) {
            if (c.id == root) return true;
        }
        return false;
    }

    private Company hrCompany(Req r, int id) {
        Company c = company(id);
        if (!within(c.id, r.user.company)) throw fail(NOT_ALLOWED, null);
        return c;
    }

    private Job job(int id) {
        Job j = jobs.get(id);
        if (j == null) throw fail(NOT_FOUND, "job " + id);
        return j;
    }

    private Job hrJob(Req r, int id) {
        Job j = job(id);
        hrCompany(r, j.company);
        return j;
    }

    private Account candidate(int id) {
        Account a = accounts.get(id);
        if (a == null || !"candidate".equals(a.type)) throw fail(NOT_FOUND, "candidate " + id);
        return a;
    }

    private Account hrAccount(Req r, int id) {
        Account a = accounts.get(id);
        if (a == null || !"client".equals(a.type)) throw fail(NOT_FOUND, "account " + id);
        hrCompany(r, a.company);
        return a;
    }

    private Group hrGroup(Req r, int id) {
        Group g = groups.get(id);
        if (g == null) throw fail(NOT_FOUND, "group " + id);
        hrCompany(r, g.company);
        return g;
    }

    private Interview hrInterview(Req r, String uuid) {
        Interview i = interviews.get(uuid);
        if (i == null) throw fail(NOT_FOUND, "interview " + uuid);
        hrJob(r, i.job);
        return i;
    }

    private Application applicationOf(int candidate, int job) {
        for (Application a : applications.values()) if (a.candidate == candidate && a.job == job) return a;
        return null;
    }

    private int applicantCount(int job) {
        int n = 0;
        for (Application a : applications.values()) if (a.job == job) n++;
        return n;
    }

    private List<Application> newestApplications() {
        List<Application> out = new ArrayList<Application>(applications.values());
        out.sort((a, b) -> b.apply_time.compareTo(a.apply_time));
        return out;
    }

    private static List<Job> newestFirst(Collection<Job> all) {
        List<Job> out = new ArrayList<Job>(all);
        out.sort((a, b) -> b.created_time.compareTo(a.created_time));
        return out;
    }

    private boolean expired(Job j) {
        return LocalDate.parse(j.expire_date).isBefore(LocalDate.now());
    }

    /** Shown to candidates: public and not expired. */
    private boolean listed(Job j) {
        return j.isPublic == 1 && !expired(j);
    }

    private List<String> permissions(Account a) {
        List<String> out = new ArrayList<String>();
        if (a.roleId == 0) return out;
        for (JsonElement p : role(a.roleId).getAsJsonArray("permissions")) out.add(p.getAsString());
        return out;
    }

    private JsonObject role(int id) {
        JsonObject role = find(ref.getAsJsonArray("roles"), id);
        if (role == null) throw fail(BAD_INPUT, "role_id");
        return role;
    }

    private JsonObject status(String name) {
        for (JsonElement e : ref.getAsJsonArray("statuses")) {
            if (e.getAsJsonObject().get("name").getAsString().equals(name)) return e.getAsJsonObject();
        }
        throw fail(BAD_INPUT, "status " + name);
    }

    private String statusName(String name, boolean zh) {
        return status(name).get(zh ? "cn_display_name" : "display_name").getAsString();
    }

    private JsonObject timezone(String key) {
        for (JsonElement e : ref.getAsJsonArray("timezones")) {
            if (e.getAsJsonObject().get("key").getAsString().equals(key)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject find(JsonArray items, int id) {
        for (JsonElement e : items) if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    private void indexPlaces(JsonArray nodes, Integer parent) {
        for (JsonElement e : nodes) {
            JsonObject node = e.getAsJsonObject();
            int id = node.get("id").getAsInt();
            places.put(id, node);
            if (parent != null) placeParent.put(id, parent);
            indexPlaces(node.getAsJsonArray("children"), id);
        }
    }

    private String educationLevel(Account c) {
        List<String> levels = new ArrayList<String>();
        for (JsonElement l : ref.getAsJsonArray("education_levels")) levels.add(l.getAsString());
        String best = "";
        int bestRank = -2;
        for (JsonElement e : c.resume.getAsJsonArray("education")) {
            String level = str(e, "degree_level");
            int rank = level.equals("Others") ? -1 : levels.indexOf(level);
            if (rank > bestRank) {
                best = level;
                bestRank = rank;
            }
        }
        return best;
    }

    private double workYears(Account c) {
        long months = 0;
        for (JsonElement e : c.resume.getAsJsonArray("work_experience")) {
            LocalDate start = parseDate(str(e, "start_date")), end = parseDate(str(e, "end_date"));
            if (start != null) months += ChronoUnit.MONTHS.between(start, end == null ? LocalDate.now() : end);
        }
        return months / 12.0;
    }

    // ---- search filters ---------------------------------------------------------------------------------

    /** Filters of the applicant and talent-pool lists (CandidatesSearchActivity, TalentActivity, groups, status). */
    private boolean talentMatches(Req r, Account c, Application a, int companyId) {
        if (r.p("status") != null && (a == null || !a.status.equals(r.p("status")))) return false;
        if (r.p("group_id") != null && !r.p("group_id").isEmpty()) {
            boolean member = false;
            for (int id : ids(r.p("group_id"))) member |= groups.containsKey(id) && groups.get(id).members.contains(c.id);
            if (!member) return false;
        }
        if (r.p("job_id") != null && applicationOf(c.id, r.num("job_id")) == null) return false;
        if (r.p("survey") != null && !r.p("survey").isEmpty() && (a == null || !a.answers.containsAll(ids(r.p("survey"))))) {
            return false;
        }
        if (r.p("referrers") != null && !r.p("referrers").isEmpty()) {
            boolean hit = false;
            for (int option : ids(r.p("referrers"))) hit |= a != null && (option == 2) != a.referred;
            if (!hit) return false;
        }
        LocalDate applied = a == null ? null : LocalDateTime.parse(a.apply_time).toLocalDate();
        if (!r.p("start", "").isEmpty() && (applied == null || applied.isBefore(r.date("start")))) return false;
        if (!r.p("end", "").isEmpty() && (applied == null || applied.isAfter(r.date("end")))) return false;
        if (!r.p("current_location", "").isEmpty()) {
            String[] loc = r.p("current_location").split("\\|");
            String field = loc.length > 1 && loc[1].equals("country") ? "world_country"
                    : loc.length > 1 && loc[1].equals("district") ? "world_province" : "world_city";
            if (!loc[0].equals(String.valueOf(num(c.resume.getAsJsonObject("personal_profile"), field)))) return false;
        }
        return commonMatches(r, c);
    }

    /** Filters of the HR candidate search (HRSerachActivity). */
    private boolean searchMatches(Req r, Account c) {
        JsonObject personal = c.resume.getAsJsonObject("personal_profile");
        if (r.p("majors") != null) {
            boolean hit = false;
            for (JsonElement e : c.resume.getAsJsonArray("education")) {
                hit |= num(e.getAsJsonObject(), "major_tag") == r.num("majors");
            }
            if (!hit) return false;
        }
        int age = c.resume.get("age").getAsInt();
        if (r.p("age_s") != null && age < r.num("age_s") || r.p("age_e") != null && age > r.num("age_e")) return false;
        if (r.p("city") != null) {
            int city = r.num("city");
            if (num(personal, "world_city") != city && num(personal, "world_province") != city
                    && num(personal, "world_country") != city) {
                return false;
            }
        } else if (r.p("lat") != null) {
            JsonObject place = places.get(num(personal, "world_city"));
            if (place == null || metres(r.dbl("lat"), r.dbl("lng"), place.get("latitude").getAsDouble(),
                    place.get("longitude").getAsDouble()) > r.num("radius", 50000)) {
                return false;
            }
        }
        if (!r.p("cv_status", "").isEmpty()) {
            int months = Integer.parseInt(r.p("cv_status").replaceAll("\\D", ""));
            if (LocalDateTime.parse(c.resumeUpdated).isBefore(LocalDateTime.now().minusMonths(months))) return false;
        }
        return commonMatches(r, c);
    }

    private boolean commonMatches(Req r, Account c) {
        JsonObject res = c.resume;
        List<String> texts = new ArrayList<String>();
        texts.add(str(res, "legal_name"));
        texts.add(c.email);
        for (JsonElement w : res.getAsJsonArray("work_experience")) {
            texts.add(str(w, "job_title"));
            texts.add(str(w, "company_name"));
        }
        if (!textMatches(r.p("keywords"), texts.toArray(new String[0]))) return false;
        if (!r.p("education_levels", "").isEmpty()
                && !Arrays.asList(r.p("education_levels").split(",")).contains(educationLevel(c))) {
            return false;
        }
        double years = workYears(c);
        return (r.p("experience_min") == null || years >= r.num("experience_min"))
                && (r.p("experience_max") == null || years <= r.num("experience_max"));
    }

    /** city (the place or its province), or lat + lng within radius metres. */
    private boolean inArea(JsonArray locations, Req r) {
        if (r.p("city") != null && !r.p("city").isEmpty()) {
            int city = r.num("city");
            for (JsonElement l : locations) {
                int c = l.getAsJsonObject().get("city").getAsInt();
                if (c == city || Integer.valueOf(city).equals(placeParent.get(c))) return true;
            }
            return false;
        }
        if (r.p("lat") == null || r.p("lng") == null) return true;
        for (JsonElement l : locations) {
            if (near(r, l.getAsJsonObject().get("latitude").getAsDouble(), l.getAsJsonObject().get("longitude").getAsDouble())) {
                return true;
            }
        }
        return false;
    }

    /** Within the request's radius (metres, 10 km by default) of its lat/lng. */
    private boolean near(Req r, double lat, double lng) {
        return metres(r.dbl("lat"), r.dbl("lng"), lat, lng) <= r.num("radius", 10000);
    }

    private static boolean textMatches(String query, String... texts) {
        if (query == null || query.trim().isEmpty()) return true;
        String q = query.trim().toLowerCase(Locale.ROOT);
        for (String t : texts) if (t != null && t.toLowerCase(Locale.ROOT).contains(q)) return true;
        return false;
    }

    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---- generic helpers ---------------------------------------------------------------------------------

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, String> form(String... kv) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    private static <T> List<T> slice(List<T> all, int page, int size) {
        if (page < 1 || size < 1) throw fail(BAD_INPUT, "page / page_size");
        int from = (page - 1) * size;
        if (from >= all.size()) return new ArrayList<T>();
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static Map<String, Object> paged(List<Object> all, Req r, int defaultSize) {
        return obj("count", all.size(), "results", slice(all, r.num("page", 1), r.num("page_size", defaultSize)));
    }

    /** Ids sent as "[3,8]", "3,8" or "[3, 8]". */
    private static List<Integer> ids(String text) {
        List<Integer> out = new ArrayList<Integer>();
        for (String s : text.replaceAll("[\\[\\]\\s\"]", "").split(",")) {
            if (s.isEmpty()) continue;
            try {
                out.add(Integer.parseInt(s));
            } catch (NumberFormatException e) {
                throw fail(BAD_INPUT, "id list " + text);
            }
        }
        return out;
    }

    private static String str(JsonElement o, String key) {
        JsonElement v = o.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }

    private static int num(JsonObject o, String key) {
        try {
            return Integer.parseInt(str(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static LocalDate parseDate(String s) {
        try {
            return LocalDate.parse(s.trim().length() > 10 ? s.trim().substring(0, 10) : s.trim(), LENIENT_DATE);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String stamp(LocalDateTime t) {
        return t.withNano(0).format(STAMP);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Keeps the decoded upload, served at the path returned under the image address. */
    private String upload(Req r, String field, String name, String folder) {
        try {
            images.put(folder + r.need(name), Base64.getMimeDecoder().decode(r.need(field)));
        } catch (IllegalArgumentException e) {
            throw fail(BAD_INPUT, field);
        }
        return folder + r.need(name);
    }

    private static String qrPng(String text) {
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
            for (int x = 0; x < m.getWidth(); x++) {
                for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static ApiError fail(int code, String detail) {
        return new ApiError(code, detail == null ? ERROR_TEXT.get(code) : ERROR_TEXT.get(code) + " (" + detail + ")");
    }

    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    // ---- HTTP plumbing: router, requests, envelope ----------------------------------------------------------

    /**
     * PUBLIC: no session needed (a valid one is still picked up); USER, HR, CANDIDATE: a session of
     * that kind; RAW: no envelope, the handler's value is the body.
     */
    enum Auth { PUBLIC, USER, HR, CANDIDATE, RAW }

    interface Handler {
        Object handle(Req r);
    }

    static final class Route {
        String method;
        String[] segments;
        Auth auth;
        Handler handler;
    }

    final class Req {
        final List<String> vars = new ArrayList<String>();
        final Map<String, String> params;
        final String body;
        final boolean zh;
        Account user;
        String setCookie, message = "success";

        Req(Map<String, String> params, String body, boolean zh) {
            this.params = params;
            this.body = body;
            this.zh = zh;
        }

        String p(String key) {
            return params.get(key);
        }

        String p(String key, String def) {
            return params.containsKey(key) ? params.get(key) : def;
        }

        String need(String key) {
            String v = params.get(key);
            if (v == null || v.trim().isEmpty()) throw fail(BAD_INPUT, key);
            return v;
        }

        String email(String key) {
            String v = need(key).trim();
            if (!v.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw fail(BAD_INPUT, key);
            return v;
        }

        int num(String key) {
            try {
                return Integer.parseInt(need(key).trim());
            } catch (NumberFormatException e) {
                throw fail(BAD_INPUT, key);
            }
        }

        int num(String key, int def) {
            return params.get(key) == null || params.get(key).trim().isEmpty() ? def : num(key);
        }

        double dbl(String key) {
            try {
                return Double.parseDouble(need(key).trim());
            } catch (NumberFormatException e) {
                throw fail(BAD_INPUT, key);
            }
        }

        boolean bool(String key) {
            String v = p(key, "false").trim();
            return v.equalsIgnoreCase("true") || v.equals("1");
        }

        LocalDate date(String key) {
            LocalDate d = parseDate(need(key));
            if (d == null) throw fail(BAD_INPUT, key);
            return d;
        }

        JsonElement json(String key) {
            try {
                return JsonParser.parseString(need(key));
            } catch (RuntimeException e) {
                throw fail(BAD_INPUT, key);
            }
        }

        int var(int i) {
            try {
                return Integer.parseInt(vars.get(i));
            } catch (NumberFormatException e) {
                throw fail(NOT_FOUND, vars.get(i));
            }
        }
    }

    private void on(String method, String pattern, Auth auth, Handler handler) {
        Route route = new Route();
        route.method = method;
        route.segments = pattern.split("/");
        route.auth = auth;
        route.handler = handler;
        routes.add(route);
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            // "//" collapses and a trailing "/" is optional; "format=json" is dropped.
            String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/").replaceAll("^/|/$", "");
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery());
            if (!"analytics/__ae.gif".equals(path)) params.putAll(parseForm(body));
            params.remove("format");
            String lang = ex.getRequestHeaders().getFirst("Accept-Language");
            Req r = new Req(params, body, lang != null && lang.toLowerCase(Locale.ROOT).startsWith("zh"));
            Route route = match(ex.getRequestMethod(), path.split("/"), r.vars);
            if (route == null) {
                respond(ex, 404, "application/json; charset=utf-8",
                        gson.toJson(obj("code", NOT_FOUND, "message", "No route " + ex.getRequestMethod() + " /" + path)),
                        null);
                return;
            }
            Object data;
            int code = 0;
            String message;
            synchronized (this) {
                try {
                    authorize(r, route.auth, ex.getRequestHeaders().getFirst("Cookie"));
                    data = route.handler.handle(r);
                    message = r.message;
                } catch (ApiError e) {
                    data = null;
                    code = e.code;
                    message = e.getMessage();
                }
            }
            if (route.auth == Auth.RAW && code != 0) {
                respond(ex, 404, "application/json; charset=utf-8", gson.toJson(obj("code", code, "message", message)),
                        null);
            } else if (route.auth == Auth.RAW) {
                boolean html = data instanceof String;
                respond(ex, 200, html ? "text/html; charset=utf-8" : "application/json; charset=utf-8",
                        data == null ? "" : html ? (String) data : gson.toJson(data), null);
            } else {
                Map<String, Object> envelope = obj("code", code, "message", message);
                if (code == 0) envelope.put("data", data);
                respond(ex, 200, "application/json; charset=utf-8", gson.toJson(envelope), r.setCookie);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            respond(ex, 500, "text/plain; charset=utf-8", String.valueOf(e), null);
        }
    }

    /** An uploaded image at the path its upload returned. */
    private void image(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), type = URLConnection.guessContentTypeFromName(path);
        byte[] bytes;
        synchronized (this) {
            bytes = images.get(path.substring(1));
        }
        if (bytes == null) respond(ex, 404, "text/plain; charset=utf-8", "No image " + path, null);
        else respond(ex, 200, type == null ? "application/octet-stream" : type, bytes, null);
    }

    /** The matching route with the fewest "*" segments, so jobs/7/applicants beats jobs/7/7. */
    private Route match(String method, String[] segments, List<String> vars) {
        Route best = null;
        List<String> bestVars = null;
        for (Route route : routes) {
            if (!route.method.equals(method) || route.segments.length != segments.length) continue;
            List<String> found = new ArrayList<String>();
            boolean ok = true;
            for (int i = 0; i < segments.length && ok; i++) {
                if (route.segments[i].equals("*")) found.add(segments[i]);
                else ok = route.segments[i].equals(segments[i]);
            }
            if (ok && (best == null || found.size() < bestVars.size())) {
                best = route;
                bestVars = found;
            }
        }
        if (best != null) vars.addAll(bestVars);
        return best;
    }

    private void authorize(Req r, Auth auth, String cookie) {
        r.user = sessionUser(cookie);
        switch (auth) {
            case USER:
                if (r.user == null) throw fail(SESSION_INVALID, null);
                break;
            case HR:
            case CANDIDATE:
                if (r.user == null) throw fail(SESSION_INVALID, null);
                if (!r.user.type.equals(auth == Auth.HR ? "client" : "candidate")) throw fail(NOT_ALLOWED, null);
                break;
            default:
                break;
        }
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> out = new LinkedHashMap<String, String>();
        if (text == null || text.isEmpty()) return out;
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                out.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void respond(HttpExchange ex, int status, String type, String body, String cookie) throws IOException {
        respond(ex, status, type, body.getBytes(StandardCharsets.UTF_8), cookie);
    }

    private static void respond(HttpExchange ex, int status, String type, byte[] bytes, String cookie) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (cookie != null) ex.getResponseHeaders().add("Set-Cookie", cookie);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}

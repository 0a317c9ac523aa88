// Stand-in for the app's backend (which cannot be had here): a small in-memory server with the same API, seeded from stubs/server/data.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * The app's backend API on 127.0.0.1: accounts and their tokens, the content lists, notifications,
 * the feed, the questionnaire, CRM leads, images and pages. Everything lives in memory and starts
 * again from the seed on every {@link #start(int)}. The public lists and maps show tests what
 * reached the server.
 */
public final class StubServer {

    public static final String DATA_FILE = "stubs/server/data.json";
    private static final int FEED_PAGE_SIZE = 5;
    private static final int NOTIFICATION_PAGE_SIZE = 10;
    private static final int MIN_PASSWORD_LENGTH = 8;
    private static final String JSON = "application/json; charset=utf-8";
    private static final int[] PALETTE = {0x3F51B5, 0x009688, 0xE91E63, 0xFF9800, 0x607D8B, 0x8BC34A, 0x9C27B0, 0x03A9F4};

    /** The seed as loaded; the content lists (feed, highlights, events, ...) are answered from it. */
    public final JsonObject data;
    /** Every account, seeded or signed up. The objects are the live records (keys as in data.json). */
    public final List<JsonObject> accounts = new CopyOnWriteArrayList<JsonObject>();
    /** Every notification with its owner's "user_id"; clearing removes them. */
    public final List<JsonObject> notifications = new CopyOnWriteArrayList<JsonObject>();
    /** Login tokens handed out, token to account. */
    public final Map<String, JsonObject> tokens = new ConcurrentHashMap<String, JsonObject>();
    /** Tokens that answer token_expired (see {@link #expire(String)}). */
    public final Set<String> expiredTokens = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /** The version check answer {forced, latest}; tests may replace it or call {@link #setVersion}. */
    public volatile JsonObject version;

    /** CRM leads, the JSON parsed out of each SOAP body. */
    public final List<JsonObject> leads = new CopyOnWriteArrayList<JsonObject>();
    /** Analytics bodies, each with the sender's "user_id" added. */
    public final List<JsonObject> analytics = new CopyOnWriteArrayList<JsonObject>();
    /** Push token registrations {user_id, email, device_token}. */
    public final List<JsonObject> pushTokens = new CopyOnWriteArrayList<JsonObject>();
    /** Refer-friend calls {mobile_number}. */
    public final List<JsonObject> referFriends = new CopyOnWriteArrayList<JsonObject>();
    /** Finished questionnaires {user_id, email}. */
    public final List<JsonObject> finishedSurveys = new CopyOnWriteArrayList<JsonObject>();
    /** Emails a password reset link was sent to. */
    public final List<String> passwordResets = new CopyOnWriteArrayList<String>();
    /** Questionnaire sessions by id: {name, email, mobile_no, preferences, answers:{"1":count, ...}}. */
    public final Map<String, JsonObject> questionaireSessions = new ConcurrentHashMap<String, JsonObject>();
    /** Every request as "METHOD /path?query -> status". */
    public final List<String> requests = new CopyOnWriteArrayList<String>();

    private final Map<String, JsonObject> migrationTokens = new HashMap<String, JsonObject>();
    private final HttpServer server;
    private final String url;
    private int nextAccountId;

    private StubServer(JsonObject data, int port) throws IOException {
        this.data = data;
        this.version = data.getAsJsonObject("version").deepCopy();
        for (JsonElement a : data.getAsJsonArray("accounts")) {
            JsonObject account = a.getAsJsonObject().deepCopy();
            accounts.add(account);
            nextAccountId = Math.max(nextAccountId, account.get("id").getAsInt() + 1);
        }
        for (JsonElement n : data.getAsJsonArray("notifications")) {
            notifications.add(n.getAsJsonObject().deepCopy());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Loads data.json (relative to the working directory) afresh and listens on the port. */
    public static StubServer start(int port) {
        try {
            // The seed's links name the default address; they follow the port the server is given.
            String text = new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8)
                    .replace("http://127.0.0.1:18089", "http://127.0.0.1:" + port);
            StubServer stub = new StubServer(JsonParser.parseString(text).getAsJsonObject(), port);
            stub.server.start();
            return stub;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return url;
    }

    /** The account with this email (any case), or null. */
    public synchronized JsonObject account(String email) {
        return byEmail(email);
    }


    /** Signs the account in as the email login does and answers its User JSON (with a new token). */
    public synchronized JsonObject signIn(String email) {
        JsonObject account = byEmail(email);
        return userJson(account, newToken(account));
    }

    /** From now on the token answers 401 token_expired. */
    public void expire(String token) {
        expiredTokens.add(token);
    }

    public void setVersion(boolean forced, String latest) {
        JsonObject answer = new JsonObject();
        answer.addProperty("forced", forced);
        answer.addProperty("latest", latest);
        version = answer;
    }

    /** The notifications the account holds, newest first (live objects). */
    public synchronized List<JsonObject> notificationsOf(String email) {
        return notificationsOf(byEmail(email));
    }

    // ---- HTTP plumbing

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String method = exchange.getRequestMethod();
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            Reply reply;
            try {
                synchronized (this) {
                    reply = route(method, uri.getPath(), query(uri.getRawQuery()), body, exchange.getRequestHeaders());
                }
            } catch (JsonParseException | IllegalStateException e) {
                reply = json(400, message("The request body is not valid JSON."));
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = json(500, error("server_error"));
            }
            requests.add(method + " " + uri + " -> " + reply.code);
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            if (reply.bytes.length == 0) {
                exchange.sendResponseHeaders(reply.code, -1);
            } else {
                exchange.sendResponseHeaders(reply.code, reply.bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(reply.bytes);
                out.close();
            }
        } finally {
            exchange.close();
        }
    }

    private Reply route(String method, String path, Map<String, String> q, String body, Headers headers) {
        boolean get = method.equals("GET");
        boolean post = method.equals("POST");

        // Open endpoints
        if (get && path.equals("/api/version/check")) return json(200, version);
        if (post && path.equals("/api/auth/email-login")) return emailLogin(object(body));
        if (post && path.equals("/api/auth/facebook")) return facebookLogin(str(object(body), "facebook_access_token"));
        if (post && path.equals("/api/auth/facebook-user")) return facebookLogin(q.get("facebook_access_token"));
        if (post && path.equals("/api/auth/identify")) return identify(object(body));
        if (post && path.equals("/api/auth/migrate")) return migrate(bearer(headers), object(body));
        if (post && path.equals("/api/auth/forgot-password")) return forgotPassword(object(body));
        if (post && path.equals("/api/auth/ic-login")) return numberLogin(object(body), "IC__Number__c", "ic_number");
        if (post && path.equals("/api/auth/passport-login")) return numberLogin(object(body), "Passport_Number__c", "passport_number");
        if (post && path.equals("/api/auth/sign-up")) return signUp(object(body));
        if (get && path.equals("/api/refer-friend")) return referFriend(q.get("mobile_number"));
        if (post && path.endsWith("/freqservice.asmx")) return lead(body);
        if (get && path.equals("/api/highlights")) return json(200, data.get("highlights"));
        if (get && path.equals("/api/events")) return json(200, data.get("events"));
        if (get && path.equals("/api/courses")) return json(200, data.get("courses"));
        if (get && path.equals("/api/countries")) return json(200, data.get("countries"));
        if (get && path.equals("/api/schools")) return json(200, data.get("schools"));
        if (get && path.equals("/api/study-preferences")) return json(200, data.get("study_preferences"));
        if (get && path.startsWith("/images/") && path.endsWith(".png")) return image(path.substring("/images/".length()));
        if (get && path.startsWith("/pages/")) return page(path.substring("/pages/".length()));
        if (post && path.equals("/questionaire-form")) return questionaireForm(q);
        if (path.startsWith("/questionaire/")) return questionaire(method, path, q);

        // Endpoints of a signed-in user: the token comes as a Bearer header or as ?token=
        boolean signedIn = path.equals("/api/user") || path.startsWith("/api/user/") || path.equals("/api/push-token")
                || path.equals("/api/analytics") || path.equals("/api/side-bar") || path.startsWith("/api/notifications")
                || path.equals("/api/feed") || path.equals("/api/questionaire/finish");
        if (!signedIn) return json(404, error("not_found"));
        String token = bearer(headers);
        if (token == null) token = q.get("token");
        // The JDK's HttpURLConnection (under the app's Google HTTP client requests here) drops the body of a 401
        // answer to a POST it streams; edit profile answers token failures with 400 so that the app can read them.
        int unauthorised = post && path.equals("/api/user/edit") ? 400 : 401;
        if (token == null || !tokens.containsKey(token)) return json(unauthorised, tokenError("token_not_provided"));
        if (expiredTokens.contains(token)) return json(unauthorised, tokenError("token_expired"));
        JsonObject me = tokens.get(token);

        if (get && path.equals("/api/user")) {
            JsonObject answer = new JsonObject();
            answer.add("user", userDetail(me));
            return json(200, answer);
        }
        if (post && path.equals("/api/user/edit")) return editProfile(me, token, object(body));
        if (post && path.equals("/api/user/change-password")) return changePassword(me, object(body));
        if (post && path.equals("/api/user/freshchat")) {
            me.addProperty("fc_restore_id", str(object(body), "fc_restore_id"));
            return json(200, message("Restore id saved."));
        }
        if (post && path.equals("/api/push-token")) {
            JsonObject registration = new JsonObject();
            registration.add("user_id", me.get("id"));
            registration.addProperty("email", str(me, "email"));
            registration.addProperty("device_token", q.get("device_token"));
            pushTokens.add(registration);
            return json(200, message("Device token registered."));
        }
        if (post && path.equals("/api/analytics")) {
            JsonObject event = object(body);
            event.add("user_id", me.get("id"));
            analytics.add(event);
            return json(200, message("Recorded."));
        }
        if (get && path.equals("/api/side-bar")) return sideBar();
        if (get && path.equals("/api/notifications/unread")) {
            int unread = 0;
            for (JsonObject n : notificationsOf(me)) {
                if (n.get("is_unread").getAsInt() == 1) unread++;
            }
            JsonObject count = new JsonObject();
            count.addProperty("unread", unread);
            JsonObject answer = new JsonObject();
            answer.add("data", count);
            return json(200, answer);
        }
        if (get && path.equals("/api/notifications")) {
            JsonArray page = new JsonArray();
            for (JsonObject n : page(notificationsOf(me), intParam(q, "page"), NOTIFICATION_PAGE_SIZE)) {
                JsonObject shown = n.deepCopy();
                shown.remove("user_id");
                page.add(shown);
            }
            return json(200, page);
        }
        Matcher read = Pattern.compile("/api/notifications/(\\d+)/read").matcher(path);
        if (post && read.matches()) {
            for (JsonObject n : notificationsOf(me)) {
                if (n.get("id").getAsString().equals(read.group(1))) {
                    n.addProperty("is_unread", 0);
                    return json(200, message("Notification marked as read."));
                }
            }
            return json(404, error("notification_not_found"));
        }
        if (method.equals("DELETE") && path.equals("/api/notifications")) {
            notifications.removeAll(notificationsOf(me));
            return json(200, message("Notifications cleared."));
        }
        if (get && path.equals("/api/feed")) {
            List<JsonObject> feed = new ArrayList<JsonObject>();
            for (JsonElement f : data.getAsJsonArray("feed")) feed.add(f.getAsJsonObject());
            JsonArray page = new JsonArray();
            for (JsonObject f : page(feed, intParam(q, "page"), FEED_PAGE_SIZE)) page.add(f);
            return json(200, page);
        }
        if (get && path.equals("/api/questionaire/finish")) {
            JsonObject finished = new JsonObject();
            finished.add("user_id", me.get("id"));
            finished.addProperty("email", str(me, "email"));
            finishedSurveys.add(finished);
            return json(200, new JsonObject());
        }
        return json(404, error("not_found"));
    }

    // ---- Accounts and sign-in

    private Reply emailLogin(JsonObject in) {
        JsonObject account = byEmail(str(in, "email"));
        if (account == null || str(account, "password").isEmpty() || !str(account, "password").equals(str(in, "password"))) {
            return json(401, error("invalid_credentials"));
        }
        return json(200, userJson(account, newToken(account)));
    }

    /**
     * The account linked to this Facebook token signs in; with none the answer has no token, only an empty
     * course_categories_id (the Facebook sign-up form presets its study preferences from that list).
     */
    private Reply facebookLogin(String facebookToken) {
        for (JsonObject account : accounts) {
            if (!isEmpty(facebookToken) && facebookToken.equals(str(account, "facebook_token"))) {
                return json(200, userJson(account, newToken(account)));
            }
        }
        JsonObject noAccount = new JsonObject();
        noAccount.add("course_categories_id", new JsonArray());
        return json(200, noAccount);
    }

    /**
     * IC login and passport login: the app sends the number and its service password. A refusal is a 422: the app
     * posts these with a fixed length, and the JVM's HttpURLConnection hands on no body of a 401 to such a post.
     */
    private Reply numberLogin(JsonObject in, String numberKey, String field) {
        JsonObject account = byNumber(str(in, numberKey));
        if (account == null || !normalise(str(in, numberKey)).equals(normalise(str(account, field)))
                || !str(data, "service_password").equals(str(in, "password"))) {
            return json(422, error("invalid_credentials"));
        }
        return json(200, userJson(account, newToken(account)));
    }

    /** Finds an IC or passport account that has no email login yet and hands out a migration token. */
    private Reply identify(JsonObject in) {
        JsonObject account = byNumber(str(in, "identifier"));
        if (account == null) {
            return json(404, errorDetails("Account not found",
                    "We could not find an account with this IC or passport number."));
        }
        if (!str(account, "password").isEmpty()) {
            return json(422, errorDetails("Email sign-in already set up",
                    "This account already signs in with email and password. Please sign in with your email."));
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        migrationTokens.put(token, account);
        JsonObject answer = new JsonObject();
        answer.addProperty("token", token);
        answer.addProperty("email", str(account, "email"));
        return json(200, answer);
    }

    /** Gives the identified account an email and password. */
    private Reply migrate(String token, JsonObject in) {
        JsonObject account = token == null ? null : migrationTokens.get(token);
        if (account == null) return json(401, tokenError("token_not_provided"));
        String email = str(in, "email").trim();
        String password = str(in, "password");
        JsonObject holder = byEmail(email);
        if (holder != null && holder != account) return json(422, message("The email has already been taken."));
        account.addProperty("email", email);
        account.addProperty("password", password);
        migrationTokens.remove(token);
        return json(200, message("Your account now signs in with email and password."));
    }

    private Reply forgotPassword(JsonObject in) {
        JsonObject account = byEmail(str(in, "email"));
        if (account == null) {
            JsonObject answer = errorDetails("Email not found", "We can't find a user with that e-mail address.");
            answer.addProperty("message", "We can't find a user with that e-mail address.");
            return json(404, answer);
        }
        passwordResets.add(str(account, "email"));
        return json(200, message("We have e-mailed your password reset link!"));
    }

    /** Both sign-up forms (Malaysian and international) and the passport account creation. */
    private Reply signUp(JsonObject in) {
        String email = str(in, "email").trim();
        String password = str(in, "password");
        String passport = str(in, "passport_number");
        if (email.isEmpty()) return json(422, message("The email field is required."));
        if (byEmail(email) != null) return json(422, message("The email has already been taken."));
        if (!password.isEmpty() && password.length() < MIN_PASSWORD_LENGTH) {
            return json(422, message("The password must be at least 8 characters."));
        }
        if (!passport.isEmpty() && byNumber(passport) != null) {
            return json(422, message("The passport number has already been taken."));
        }
        boolean international = in.has("country") || truthy(in.get("is_international"));

        JsonObject account = new JsonObject();
        account.addProperty("id", nextAccountId++);
        account.addProperty("name", str(in, "Name"));
        account.addProperty("email", email);
        account.addProperty("password", password);
        account.addProperty("mobile_number", str(in, "mobile_number"));
        account.addProperty("international", international ? "1" : "0");
        account.addProperty("ic_number", str(in, "ic_number"));
        account.addProperty("passport_number", passport);
        account.addProperty("fc_restore_id", "");
        account.addProperty("town", str(in, "town"));
        account.addProperty("school", str(in, "school"));
        account.addProperty("country", international ? str(in, "country") : "Malaysia");
        account.add("country_id", in.has("country_id") ? in.get("country_id") : new JsonPrimitive(0));
        account.addProperty("gender", str(in, "gender"));
        account.addProperty("uni_pref", str(in, "uni_pref"));
        account.addProperty("spm_uec_exam_year", str(in, "spm_uec_exam_year"));
        account.add("study_preferences", strings(in.get("study_preference")));
        account.addProperty("facebook_token", str(in, "facebook_access_token"));
        accounts.add(account);

        JsonObject register = new JsonObject();
        register.addProperty("message", true);
        register.addProperty("is_refer_friend", isReferred(str(in, "mobile_number")));
        return json(200, register);
    }

    private Reply referFriend(String mobile) {
        if (isEmpty(mobile)) return json(422, message("The mobile number field is required."));
        JsonObject referral = new JsonObject();
        referral.addProperty("mobile_number", mobile);
        referFriends.add(referral);
        return json(200, message("Referral recorded."));
    }

    private Reply editProfile(JsonObject me, String token, JsonObject in) {
        String email = str(in, "email").trim();
        JsonObject holder = email.isEmpty() ? null : byEmail(email);
        if (holder != null && holder != me) return json(422, message("The email has already been taken."));
        copy(in, "Name", me, "name");
        copy(in, "email", me, "email");
        copy(in, "ic_number", me, "ic_number");
        copy(in, "mobile_number", me, "mobile_number");
        copy(in, "school", me, "school");
        copy(in, "town", me, "town");
        copy(in, "gender", me, "gender");
        copy(in, "spm_uec_exam_year", me, "spm_uec_exam_year");
        copy(in, "uni_pref", me, "uni_pref");
        copy(in, "country", me, "country");
        if (in.has("country_id") && !in.get("country_id").isJsonNull()) me.add("country_id", in.get("country_id"));
        // An empty list comes from forms without study preferences: it leaves them as they are.
        JsonArray preferences = strings(in.get("study_preference"));
        if (preferences.size() > 0) me.add("study_preferences", preferences);
        return json(200, userJson(me, token));
    }

    private Reply changePassword(JsonObject me, JsonObject in) {
        String current = str(me, "password");
        String password = str(in, "password");
        if (current.isEmpty() || !current.equals(str(in, "current_password"))) {
            return json(422, message("Current password is incorrect."));
        }
        me.addProperty("password", password);
        return json(200, message("Password changed successfully."));
    }

    /** The User the sign-in answers carry: {token, email, course_categories_id:[{course_categories_id}]}. */
    private static JsonObject userJson(JsonObject account, String token) {
        JsonObject user = new JsonObject();
        user.addProperty("token", token);
        user.addProperty("email", str(account, "email"));
        JsonArray categories = new JsonArray();
        for (JsonElement id : account.getAsJsonArray("study_preferences")) {
            JsonObject category = new JsonObject();
            category.addProperty("course_categories_id", id.getAsString());
            categories.add(category);
        }
        user.add("course_categories_id", categories);
        return user;
    }

    /** The profile under "user" of GET /api/user. */
    private static JsonObject userDetail(JsonObject account) {
        JsonObject detail = new JsonObject();
        detail.addProperty("id", account.get("id").getAsString());
        String[] keys = {"name", "email", "mobile_number", "international", "ic_number", "passport_number",
                "fc_restore_id", "town", "school", "country", "gender", "uni_pref", "spm_uec_exam_year"};
        for (String key : keys) detail.addProperty(key, str(account, key));
        detail.add("study_preferences", account.getAsJsonArray("study_preferences").deepCopy());
        return detail;
    }

    private String newToken(JsonObject account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account);
        return token;
    }

    private JsonObject byEmail(String email) {
        if (isEmpty(email)) return null;
        for (JsonObject account : accounts) {
            if (str(account, "email").equalsIgnoreCase(email.trim())) return account;
        }
        return null;
    }

    /** IC and passport numbers match without dashes, spaces or case. */
    private JsonObject byNumber(String number) {
        String wanted = normalise(number);
        if (wanted.isEmpty()) return null;
        for (JsonObject account : accounts) {
            if (wanted.equals(normalise(str(account, "ic_number"))) || wanted.equals(normalise(str(account, "passport_number")))) {
                return account;
            }
        }
        return null;
    }

    private boolean isReferred(String mobile) {
        String digits = mobile.replaceAll("\\D", "");
        for (JsonElement referred : data.getAsJsonArray("referred_mobiles")) {
            if (!digits.isEmpty() && referred.getAsString().replaceAll("\\D", "").equals(digits)) return true;
        }
        return false;
    }

    // ---- Content

    private Reply sideBar() {
        return json(200, data.getAsJsonArray("side_bar"));
    }

    private List<JsonObject> notificationsOf(JsonObject account) {
        List<JsonObject> own = new ArrayList<JsonObject>();
        if (account == null) return own;
        for (JsonObject n : notifications) {
            if (n.get("user_id").getAsString().equals(account.get("id").getAsString())) own.add(n);
        }
        return own;
    }

    /** Page 1 is the first; a page past the end is empty. */
    private static List<JsonObject> page(List<JsonObject> all, int page, int size) {
        int from = Math.max(page - 1, 0) * size;
        if (from >= all.size()) return new ArrayList<JsonObject>();
        return all.subList(from, Math.min(from + size, all.size()));
    }

    /** CRM lead: the JSON inside <strJsonContent>, XML-unescaped. */
    private Reply lead(String body) {
        Matcher m = Pattern.compile("<strJsonContent>(.*?)</strJsonContent>", Pattern.DOTALL).matcher(body);
        m.find();
        JsonObject lead = JsonParser.parseString(xmlUnescape(m.group(1))).getAsJsonObject();
        leads.add(lead);
        return soap(200, "<QuickHerosWS_InsertLeadResponse xmlns=\"http://localhost/INTIHUB/FreqService\">"
                + "<QuickHerosWS_InsertLeadResult>true</QuickHerosWS_InsertLeadResult>"
                + "<strResult>Lead " + leads.size() + " saved</strResult><strErr></strErr>"
                + "</QuickHerosWS_InsertLeadResponse>");
    }

    private Reply questionaireForm(Map<String, String> q) {
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
        JsonObject session = new JsonObject();
        session.addProperty("name", q.get("name"));
        session.addProperty("email", q.get("email"));
        session.addProperty("mobile_no", q.get("mobile_no"));
        session.addProperty("preferences", q.get("preferences"));
        session.add("answers", new JsonObject());
        questionaireSessions.put(id, session);
        JsonObject answer = new JsonObject();
        answer.addProperty("url", url + "/questionaire/" + id + "/1");
        answer.addProperty("totalQuestionNo", String.valueOf(questions().size()));
        return json(200, answer);
    }

    /** GET /questionaire/<sid>/<k> a question, POST its answer (?option=count), GET /questionaire/<sid>/result. */
    private Reply questionaire(String method, String path, Map<String, String> q) {
        String[] parts = path.split("/");
        JsonObject session = parts.length == 4 ? questionaireSessions.get(parts[2]) : null;
        if (session == null) return json(404, error("not_found"));
        String base = url + "/questionaire/" + parts[2] + "/";
        JsonArray questions = questions();
        if (parts[3].equals("result") && method.equals("GET")) return json(200, result(session, questions.size()));
        int k = parts[3].matches("\\d+") ? Integer.parseInt(parts[3]) : 0;
        if (k < 1 || k > questions.size()) return json(404, error("not_found"));
        if (method.equals("GET")) {
            JsonObject question = questions.get(k - 1).getAsJsonObject();
            JsonArray options = new JsonArray();
            for (JsonElement text : question.getAsJsonArray("options")) {
                JsonObject option = new JsonObject();
                option.add("option", text);
                options.add(option);
            }
            JsonObject shown = new JsonObject();
            shown.add("question", question.get("question"));
            shown.add("option", options);
            JsonArray answer = new JsonArray();
            answer.add(shown);
            return json(200, answer);
        }
        if (method.equals("POST")) {
            session.getAsJsonObject("answers").addProperty(String.valueOf(k), Integer.parseInt(q.get("option")));
            JsonObject answer = new JsonObject();
            answer.addProperty("url", base + (k < questions.size() ? String.valueOf(k + 1) : "result"));
            return json(200, answer);
        }
        return json(404, error("not_found"));
    }

    /** The career whose score band holds the total number of options picked. */
    private JsonObject result(JsonObject session, int questionCount) {
        int total = 0;
        for (Map.Entry<String, JsonElement> answer : session.getAsJsonObject("answers").entrySet()) {
            total += answer.getValue().getAsInt();
        }
        JsonObject questionaire = data.getAsJsonObject("questionaire");
        JsonArray careers = questionaire.getAsJsonArray("careers");
        JsonObject career = careers.get(careers.size() - 1).getAsJsonObject();
        for (JsonElement e : careers) {
            JsonObject c = e.getAsJsonObject();
            if (total >= c.get("min_score").getAsInt() && total <= c.get("max_score").getAsInt()) {
                career = c;
                break;
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("description_1", String.format(Locale.US, str(questionaire, "summary"), total, questionCount));
        result.add("description_2", career.get("description_2"));
        result.add("description_3", career.get("description_3"));
        result.add("career_name", career.get("career_name"));
        JsonArray courses = new JsonArray();
        for (JsonElement text : career.getAsJsonArray("courses")) {
            JsonObject course = new JsonObject();
            course.add("course_text", text);
            courses.add(course);
        }
        result.add("courses", courses);
        return result;
    }

    private JsonArray questions() {
        return data.getAsJsonObject("questionaire").getAsJsonArray("questions");
    }

    /** A solid-colour PNG, the colour picked by the name; icons are small squares. */
    private static Reply image(String name) {
        boolean small = name.contains("icon") || name.contains("small");
        int width = small ? 64 : 480;
        int height = small ? 64 : 270;
        int rgb = PALETTE[Math.abs(name.hashCode() % PALETTE.length)];
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
            for (int y = 0; y < height; y++) {
                deflater.write(0); // filter: none
                for (int x = 0; x < width; x++) {
                    deflater.write(rgb >> 16);
                    deflater.write(rgb >> 8);
                    deflater.write(rgb);
                }
            }
            deflater.close();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(png);
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(width);
            h.writeInt(height);
            h.write(new byte[]{8, 2, 0, 0, 0}); // 8-bit RGB
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return new Reply(200, "image/png", png.toByteArray());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] content) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(content);
        out.writeInt(content.length);
        out.write(name);
        out.write(content);
        out.writeInt((int) crc.getValue());
    }

    /** A tiny page titled after its name ("open-day" is "Open Day"). */
    private static Reply page(String name) {
        StringBuilder title = new StringBuilder();
        for (String word : name.replaceAll("\\.html?$", "").split("[-_/]+")) {
            if (word.isEmpty()) continue;
            if (title.length() > 0) title.append(' ');
            title.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1><p>More about " + title.toString().toLowerCase(Locale.US)
                + " is coming soon.</p></body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- Small helpers

    private static final class Reply {
        final int code;
        final String type;
        final byte[] bytes;

        Reply(int code, String type, byte[] bytes) {
            this.code = code;
            this.type = type;
            this.bytes = bytes;
        }
    }

    private static Reply json(int code, JsonElement body) {
        return new Reply(code, JSON, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply soap(int code, String inBody) {
        String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
                + " xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\"><soap12:Body>" + inBody + "</soap12:Body></soap12:Envelope>";
        return new Reply(code, "application/soap+xml; charset=utf-8", envelope.getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject error(String code) {
        JsonObject body = new JsonObject();
        body.addProperty("error", code);
        return body;
    }

    /** Token failures carry the code as "error" and as "message": callers read one or the other. */
    private static JsonObject tokenError(String code) {
        JsonObject body = error(code);
        body.addProperty("message", code);
        return body;
    }

    private static JsonObject message(String text) {
        JsonObject body = new JsonObject();
        body.addProperty("message", text);
        return body;
    }

    private static JsonObject errorDetails(String title, String text) {
        JsonObject details = new JsonObject();
        details.addProperty("title", title);
        details.addProperty("message", text);
        JsonObject body = new JsonObject();
        body.add("error_details", details);
        return body;
    }

    private static JsonObject object(String body) {
        return body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
    }

    /** The string value of a key; "" when absent or null. */
    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static void copy(JsonObject from, String fromKey, JsonObject to, String toKey) {
        JsonElement e = from.get(fromKey);
        if (e != null && !e.isJsonNull()) to.addProperty(toKey, e.getAsString());
    }

    private static JsonArray strings(JsonElement list) {
        JsonArray out = new JsonArray();
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) out.add(e.getAsString());
        }
        return out;
    }

    private static boolean truthy(JsonElement e) {
        if (e == null || e.isJsonNull()) return false;
        String s = e.getAsString();
        return s.equals("1") || s.equalsIgnoreCase("true");
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String normalise(String number) {
        return number == null ? "" : number.replaceAll("[\\s-]", "").toUpperCase(Locale.US);
    }

    private static int intParam(Map<String, String> q, String key) {
        String value = q.get(key);
        return value != null && value.matches("\\d+") ? Integer.parseInt(value) : 1;
    }

    private static String bearer(Headers headers) {
        String value = headers.getFirst("Authorization");
        return value != null && value.startsWith("Bearer ") ? value.substring("Bearer ".length()).trim() : null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<String, String>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                q.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return q;
    }

    /** Undoes the app's escaping of the lead's values. */
    private static String xmlUnescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}

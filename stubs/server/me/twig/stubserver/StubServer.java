package me.twig.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.IOUtils;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A stand-in for the app's server, which can't be had here: a small HTTP server (the JDK's
 * com.sun.net.httpserver) at the host and port that src/main/res/raw/config's "domain" names.
 * Its businesses, users and forms come from data.json beside this file; what the app sends
 * (submissions, activation link requests, push tokens) is kept in memory and answered from.
 *
 * Token rule: a Google token is good for an account when it is "token-" + the account name.
 * Calls made as a user carry the headers "username" and "token" (TwigmeAPI), checked the same way.
 *
 * Endpoints:
 *   GET  /v17/user/{username}/state             user state and business list
 *   POST /v17/user/login/google                 {username, token, version}: version check + dashboard
 *   POST /user/send_activate_link               {username}: records that the link was sent
 *   POST /v17/user/apptoken                     {token}: records the user's push token
 *   GET  /v17/org/{business tag id}/dashboard   a card per form the user fills, one for the submissions,
 *                                               then one per data.json "dashboardCards" entry (title, subTitle, path)
 *   GET  /v17/org/{business tag id}/submissions a card per submission of the user
 *   GET  /v17/org/{business tag id}/forms/{id}  the form to fill (data.ondemand_action[0])
 *   POST /v17/org/{business tag id}/forms/{id}/submit  stores the submission, answers the submissions page
 *   GET  /images/{name}.png                     an image file beside this class
 * Errors answer {"error":true,"error_code":n,"message":...}: 1 account not active, 2 unknown
 * account, 3 bad token, 0 anything else.
 *
 * start() is idempotent (tests share one JVM); stop() ends it; main() runs it alone.
 */
public final class StubServer {

    private static final String DIR = "stubs/server/me/twig/stubserver/";
    private static HttpServer server;
    static String host;
    static JsonObject data;
    /** The query of the call being answered (raw), or null. */
    static String query;
    static final Map<String, List<JsonObject>> submissions = new HashMap<>();
    private static final Map<String, Integer> activationLinksSent = new HashMap<>();
    private static final Map<String, String> pushTokens = new HashMap<>();

    /** An area's endpoints, asked in turn after the user's headers are checked; null when none matches. */
    interface Routes {
        JsonObject answer(String call, JsonObject body, JsonObject user);
    }

    /** Each area's routes, added one line each: ROUTES.add(new SomeRoutes()); */
    private static final List<Routes> ROUTES = new ArrayList<>();

    static {
        ROUTES.add(new ScanRoutes()); // first: the forms and cards routes answer any form id, the scan forms too
        ROUTES.add(new MediaRoutes());
        ROUTES.add(new FormsRoutes());
        ROUTES.add(new TablesRoutes());
        ROUTES.add(new CardsRoutes());
        ROUTES.add(new NestedRoutes());
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Stub server at " + host);
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        Properties config = new Properties();
        try (InputStream in = new FileInputStream("src/main/res/raw/config")) {
            config.load(in);
        }
        String domain = config.getProperty("domain").trim();
        host = config.getProperty("protocol").trim() + domain;
        try (FileReader reader = new FileReader(DIR + "data.json")) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        String[] hostPort = domain.split(":");
        HttpServer httpServer;
        try {
            httpServer = HttpServer.create(new InetSocketAddress(hostPort[0], Integer.parseInt(hostPort[1])), 0);
        } catch (BindException e) {
            // a copy of this class in another class loader of the same JVM serves already
            return;
        }
        httpServer.createContext("/", StubServer::handle);
        httpServer.createContext("/files/", MediaRoutes::serve);
        httpServer.start();
        server = httpServer;
    }

    /** How many activation links were sent for the user. */
    public static synchronized int activationLinksSent(String username) {
        return activationLinksSent.getOrDefault(username, 0);
    }

    /** The push token the user registered last, or null. */
    public static synchronized String pushToken(String username) {
        return pushTokens.get(username);
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Matcher image = match("GET /images/(\\w+\\.png)", exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
        if (image != null) {
            // an image file beside this class (a page's background)
            byte[] bytes = Files.readAllBytes(Paths.get(DIR, image.group(1)));
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
            return;
        }
        int status = 200;
        JsonObject answer;
        try {
            String body = IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8);
            answer = answer(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath(),
                    body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject(),
                    exchange.getRequestHeaders().getFirst("username"), exchange.getRequestHeaders().getFirst("token"), exchange.getRequestURI().getRawQuery());
            if (answer == null) {
                status = 404;
                answer = error(0, "Not found: " + exchange.getRequestURI().getPath());
            }
        } catch (Exception e) {
            status = 400;
            answer = error(0, "Bad request: " + e.getMessage());
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static synchronized JsonObject answer(String call, JsonObject body, String username, String token, String query) {
        StubServer.query = query;
        Matcher m;
        if ((m = match("GET /v17/user/([^/]+)/state", call)) != null) {
            return userState(m.group(1));
        }
        if (match("POST /v17/user/login/google", call) != null) {
            return login(body);
        }
        if (match("POST /user/send_activate_link", call) != null) {
            JsonObject user = user(text(body, "username"));
            if (user == null) {
                return error(2, "No account for " + text(body, "username"));
            }
            activationLinksSent.merge(text(user, "username"), 1, Integer::sum);
            return message("An activation link was sent to " + text(user, "username"));
        }
        if (match("POST /v17/user/password/reset", call) != null) {
            return NestedRoutes.resetPassword(body);
        }
        JsonObject user = user(username);
        JsonObject refusal = refusal(user, username, token);
        if (refusal != null) {
            return refusal;
        }
        if (match("POST /v17/user/apptoken", call) != null) {
            pushTokens.put(username, text(body, "token"));
            return message("Token registered");
        }
        for (Routes routes : ROUTES) {
            JsonObject routed = routes.answer(call, body, user);
            if (routed != null) {
                return routed;
            }
        }
        if ((m = match("GET /v17/org/([^/]+)/(dashboard|submissions)", call)) == null) {
            return null;
        }
        String business = m.group(1);
        if (!contains(user.getAsJsonArray("businesses"), business)) {
            return error(0, "No access to business " + business);
        }
        return m.group(2).equals("dashboard") ? dashboard(user, business) : submissionsPage(user, business);
    }

    private static JsonObject userState(String username) {
        JsonObject user = user(username);
        JsonObject answer = new JsonObject();
        JsonObject state = new JsonObject();
        JsonArray businessList = new JsonArray();
        answer.addProperty("showmessage", user == null);
        answer.addProperty("message", user == null ? "No account for " + username : "");
        state.addProperty("userState", user == null ? "DOES_NOT_EXIST" : text(user, "state"));
        if (user != null) {
            for (JsonElement business : data.getAsJsonArray("businesses")) {
                if (contains(user.getAsJsonArray("businesses"), text(business.getAsJsonObject(), "businessTagID"))) {
                    businessList.add(business);
                }
            }
        }
        state.add("business_list", businessList);
        answer.add("data", state);
        return answer;
    }

    private static JsonObject login(JsonObject body) {
        String username = text(body, "username");
        JsonObject user = user(username);
        JsonObject refusal = refusal(user, username, text(body, "token"));
        if (refusal != null) {
            return refusal;
        }
        JsonObject app = data.getAsJsonObject("app");
        JsonObject answer = dashboard(user, user.getAsJsonArray("businesses").get(0).getAsString());
        answer.addProperty("new_version_available", older(text(body, "version"), text(app, "latestVersion")));
        answer.addProperty("force_upgrade", older(text(body, "version"), text(app, "minVersion")));
        return answer;
    }

    private static JsonObject refusal(JsonObject user, String username, String token) {
        if (user == null) {
            return error(2, username == null ? "Not signed in" : "No account for " + username);
        }
        if (!("token-" + username).equals(token)) {
            return error(3, "Sign-in failed for " + username);
        }
        if (!"ACTIVE".equals(text(user, "state"))) {
            return error(1, "The account " + username + " is not active yet");
        }
        return null;
    }

    static JsonObject dashboard(JsonObject user, String business) {
        JsonArray cards = new JsonArray();
        for (JsonElement form : data.getAsJsonArray("forms")) {
            JsonObject f = form.getAsJsonObject();
            if (form(user, business, text(f, "id")) != null && !f.has("onDashboard")) {
                cards.add(FormsRoutes.card(business, f));
            }
        }
        List<JsonObject> mine = submissionsOf(text(user, "username"), business);
        cards.add(card("textcard", "My submissions", mine.size() + " submitted", null, "/v17/org/" + business + "/submissions"));
        for (JsonElement extra : data.getAsJsonArray("dashboardCards")) {
            JsonObject d = extra.getAsJsonObject();
            cards.add(card("textcard", text(d, "title"), text(d, "subTitle"), null, text(d, "path").replace("{business}", business)));
        }
        return page(cards);
    }

    static JsonObject submissionsPage(JsonObject user, String business) {
        JsonArray cards = new JsonArray();
        for (JsonObject submission : submissionsOf(text(user, "username"), business)) {
            JsonObject form = form(user, business, text(submission, "form"));
            JsonArray elements = new JsonArray();
            for (JsonElement field : form.getAsJsonArray("fields")) {
                JsonElement value = submission.getAsJsonObject("values").get(text(field.getAsJsonObject(), "id"));
                JsonObject element = new JsonObject();
                element.addProperty("FieldLabel", text(field.getAsJsonObject(), "label"));
                element.addProperty("Value", value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString());
                elements.add(element);
            }
            JsonObject content = new JsonObject();
            content.add("Elements", elements);
            cards.add(card("formcard", text(form, "title"), (submission.has("draft") && submission.get("draft").getAsBoolean() ? "Draft saved " : "Submitted ") + text(submission, "at"), content.toString(), null));
        }
        return page(cards);
    }

    /** The form to fill: data.ondemand_action[0] is the form as the action that the form screen shows. */
    static JsonObject formPage(String business, JsonObject form) {
        JsonArray onDemand = new JsonArray();
        onDemand.add(FormsRoutes.action(business, form));
        JsonObject page = page(new JsonArray());
        page.getAsJsonObject("data").add("ondemand_action", onDemand);
        return page;
    }

    static JsonObject card(String cardType, String title, String subTitle, String content, String actionPath) {
        JsonObject card = new JsonObject();
        card.addProperty("cardType", cardType);
        card.addProperty("title", title);
        card.addProperty("subTitle", subTitle);
        card.addProperty("showHeader", "true");
        if (content != null) {
            card.addProperty("content", content);
        }
        if (actionPath != null) {
            JsonObject action = new JsonObject();
            action.addProperty("title", title);
            action.addProperty("actionType", "FETCH");
            action.addProperty("actionUrl", host + actionPath);
            action.addProperty("method", "GET");
            action.addProperty("callOnCardClick", "1");
            JsonArray actions = new JsonArray();
            actions.add(action);
            card.add("actions", actions);
        }
        return card;
    }

    static JsonObject page(JsonArray cards) {
        JsonObject elements = new JsonObject();
        elements.add("elements", cards);
        JsonObject page = new JsonObject();
        page.addProperty("error", false);
        page.addProperty("saveOffline", false);
        page.add("data", elements);
        return page;
    }

    static JsonObject property(String name, String value) {
        JsonObject property = new JsonObject();
        property.addProperty("name", name);
        property.addProperty("value", value);
        return property;
    }

    /** The form with that id in the business, when the user may fill it; else null. */
    static JsonObject form(JsonObject user, String business, String id) {
        for (JsonElement form : data.getAsJsonArray("forms")) {
            JsonObject f = form.getAsJsonObject();
            if (text(f, "id").equals(id) && text(f, "business").equals(business) && contains(user.getAsJsonArray("forms"), id)) {
                return f;
            }
        }
        return NestedRoutes.form(business, id);
    }

    static JsonObject user(String username) {
        for (JsonElement user : data.getAsJsonArray("users")) {
            if (text(user.getAsJsonObject(), "username").equalsIgnoreCase(String.valueOf(username))) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    static List<JsonObject> submissionsOf(String username, String business) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject submission : submissions.getOrDefault(username, new ArrayList<>())) {
            if (text(submission, "business").equals(business)) {
                list.add(submission);
            }
        }
        return list;
    }

    /** True when version a ("1.2.3") comes before version b. */
    private static boolean older(String a, String b) {
        String[] x = String.valueOf(a).split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p < q;
            }
        }
        return false;
    }

    static JsonObject error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", true);
        error.addProperty("error_code", code);
        error.addProperty("message", message);
        return error;
    }

    static JsonObject message(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", false);
        answer.addProperty("message", message);
        return answer;
    }

    static boolean contains(JsonArray array, String value) {
        for (JsonElement element : array) {
            if (element.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    static Matcher match(String pattern, String call) {
        Matcher m = Pattern.compile(pattern).matcher(call);
        return m.matches() ? m : null;
    }
}

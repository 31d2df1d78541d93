/*
 * Answers the stub server's card-list calls by matching the call string against route patterns and
 * returning a page JSON object, or null when the call is not its own or the path's business is not
 * among the user's businesses. answer decodes StubServer.query, which must already hold the
 * current call's query string, and tag search always uses the user's first business. Each builder
 * reads StubServer.data and the user's submissions and writes nothing back. Builders reuse one
 * another: customer search borrows the full customers page's actions and New card, and tag search
 * merges dashboard, customer, project and task cards before filtering by title.
 */
package me.twig.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import static me.twig.stubserver.StubServer.card;
import static me.twig.stubserver.StubServer.contains;
import static me.twig.stubserver.StubServer.data;
import static me.twig.stubserver.StubServer.form;
import static me.twig.stubserver.StubServer.host;
import static me.twig.stubserver.StubServer.match;
import static me.twig.stubserver.StubServer.page;
import static me.twig.stubserver.StubServer.submissionsOf;
import static me.twig.stubserver.StubServer.text;

/**
 * The card lists' endpoints of the stub server (part of the stand-in for the app's server), from
 * data.json's "cardLists", "projects" and "tasks" and from the user's submissions:
 *   GET  /v17/org/{b}/cards/customers[?region=]     one tab (upFrontTopFilter) per region, the first
 *                                                   region's cards; with region, that region's cards; a
 *                                                   page action per other card list, saveOffline, bgimgurl
 *   GET  /v17/org/{b}/cards/customers/search        ?searchQuery=&fns_filter={"key":[values]}&fns_sort=key|-key: the
 *                                                   matches in result, the New card and them in elements, the page's actions
 *   GET  /v17/org/{b}/cards/directory[?page=n]      the customers A to Z, pageSize a page, then a nextcard
 *   GET  /v17/org/{b}/cards/projects[?filter=]      pageContext myProjects, saveOffline; filter {"status":[...]}
 *   GET  /v17/org/{b}/cards/tasks[?page=&project=]  pageContext myTasks; page {"status":[...]}; a project's
 *                                                   tasks saveOffline (the offline pre-fetch follows them)
 *   GET  /v17/org/{b}/cards/submissions/{formId}    pageContext submissions: the user's submissions of the form
 *   GET  /v17/org/{b}/workflow/forms/all/{formId}   the form's MetaData.SearchConfig
 *   POST /v17/org/{b}/forms/{formId}/search         {search_filter:[{FieldLabel,Value}],exact_match}: matching submissions
 *   GET  /v17/tag/search?searchQuery=               the dashboard's, customers', projects' and tasks' cards whose title matches;
 *                                                   with suggest, data.suggestions: those that open a page
 */
class CardsRoutes implements StubServer.Routes {

    @Override
    public JsonObject answer(String call, JsonObject body, JsonObject user) {
        Map<String, String> params = params(StubServer.query);
        String business = user.getAsJsonArray("businesses").get(0).getAsString();
        if (match("GET /v17/tag/search", call) != null) {
            JsonObject found = search(user, business, params.get("searchQuery"));
            return params.containsKey("suggest") ? suggestions(found) : found;
        }
        Matcher m = match("(GET|POST) /v17/org/([^/]+)/(cards/([a-z]+)(/([^/]+))?|workflow/forms/all/([^/]+)|forms/([^/]+)/search)", call);
        if (m == null || !contains(user.getAsJsonArray("businesses"), m.group(2))) {
            return null;
        }
        business = m.group(2);
        JsonObject lists = data.getAsJsonObject("cardLists");
        if (m.group(8) != null) {
            return m.group(1).equals("POST") && body.has("search_filter") && form(user, business, m.group(8)) != null ? submissionSearch(user, business, m.group(8), body) : null;
        }
        if (m.group(7) != null) {
            JsonObject meta = new JsonObject();
            meta.add("SearchConfig", lists.getAsJsonObject("formSearch").get(m.group(7)));
            JsonObject form = new JsonObject();
            form.add("MetaData", meta);
            JsonObject value = new JsonObject();
            value.add(m.group(7), form);
            JsonObject answer = page(new JsonArray());
            answer.getAsJsonObject("data").add("value", value);
            return answer;
        }
        String list = m.group(4), sub = m.group(6);
        if (!m.group(1).equals("GET")) {
            return null;
        }
        if (list.equals("customers")) {
            return "search".equals(sub) ? customerSearch(user, business, params) : customers(user, business, params.get("region"));
        }
        if (list.equals("directory")) {
            return directory(user, business, params.containsKey("page") ? Integer.parseInt(params.get("page")) : 1);
        }
        if (list.equals("projects")) {
            return projects(business, statuses(params.get("filter")));
        }
        if (list.equals("tasks")) {
            return tasks(business, statuses(params.get("page")), params.get("project"));
        }
        if (list.equals("submissions") && sub != null && form(user, business, sub) != null) {
            JsonObject answer = page(submissionCards(user, business, sub, null, false));
            answer.addProperty("pageContext", "submissions");
            answer.addProperty("formID", sub);
            return answer;
        }
        return null;
    }

    /** A customers page: the New card, then the region's cards; the page menu and the search config. */
    private static JsonObject customers(JsonObject user, String business, String region) {
        String base = "/v17/org/" + business + "/cards/customers";
        List<String> regions = new ArrayList<>();
        JsonArray tabs = new JsonArray();
        for (JsonObject customer : customerList()) {
            if (!regions.contains(text(customer, "region"))) {
                regions.add(text(customer, "region"));
                JsonObject tab = new JsonObject();
                tab.addProperty("label", text(customer, "region"));
                tab.addProperty("value", text(customer, "region"));
                tab.addProperty("url", host + base + "?region=" + text(customer, "region"));
                tab.addProperty("method", "GET");
                tabs.add(tab);
            }
        }
        String shown = region != null ? region : regions.get(0);
        JsonArray cards = new JsonArray();
        cards.add(card("textcard", "New", "Record a site visit", null, "/v17/org/" + business + "/forms/" + text(lists(), "newCardForm")));
        for (JsonObject customer : customerList()) {
            if (text(customer, "region").equals(shown)) {
                cards.add(customerCard(user, business, customer));
            }
        }
        JsonObject answer = page(cards);
        answer.addProperty("saveOffline", true);
        answer.addProperty("bgimgurl", host + "/images/" + text(lists(), "backgroundImage"));
        JsonObject pageData = answer.getAsJsonObject("data");
        if (region == null) {
            pageData.add("upFrontTopFilter", tabs);
        }
        JsonArray actions = new JsonArray();
        for (JsonElement list : data.getAsJsonArray("dashboardCards")) {
            String path = text(list.getAsJsonObject(), "path").replace("{business}", business);
            if (path.startsWith("/v17/org/" + business + "/cards/") && !path.equals(base)) {
                actions.add(card("textcard", text(list.getAsJsonObject(), "title"), null, null, path).getAsJsonArray("actions").get(0));
            }
        }
        pageData.add("actions", actions);
        JsonObject search = new JsonObject();
        search.addProperty("url", host + base + "/search");
        search.addProperty("method", "GET");
        search.addProperty("hint", "Search customers");
        JsonObject searchAndFilter = new JsonObject();
        searchAndFilter.add("search", search);
        searchAndFilter.add("filter", keys(lists().getAsJsonArray("filters")));
        searchAndFilter.add("sort", keys(lists().getAsJsonArray("sorts")));
        pageData.add("searchAndFilter", searchAndFilter);
        return answer;
    }

    /** The customers whose title, city or label holds the query, in the filter's values, sorted by the sort key. */
    private static JsonObject customerSearch(JsonObject user, String business, Map<String, String> params) {
        String query = params.getOrDefault("searchQuery", "").toLowerCase();
        JsonObject filter = params.containsKey("fns_filter") ? JsonParser.parseString(params.get("fns_filter")).getAsJsonObject() : new JsonObject();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject customer : customerList()) {
            boolean in = (text(customer, "title") + " " + text(customer, "city") + " " + text(customer, "label")).toLowerCase().contains(query);
            for (Map.Entry<String, JsonElement> key : filter.entrySet()) {
                in &= key.getValue().getAsJsonArray().size() == 0 || contains(key.getValue().getAsJsonArray(), text(customer, key.getKey()));
            }
            if (in) {
                found.add(customer);
            }
        }
        String sort = params.get("fns_sort");
        if (sort != null) {
            Comparator<JsonObject> order = Comparator.comparing(c -> text(c, sort.replace("-", "")));
            found.sort(sort.startsWith("-") ? order.reversed() : order);
        }
        // the page's menu (its actions and its New card, which becomes a top-bar icon) stays with the search's cards
        JsonObject answer = result(user, business, found), pageData = customers(user, business, null).getAsJsonObject("data");
        answer.getAsJsonObject("data").add("actions", pageData.get("actions"));
        JsonArray elements = new JsonArray();
        elements.add(pageData.getAsJsonArray("elements").get(0));
        elements.addAll(answer.getAsJsonObject("data").getAsJsonArray("result"));
        answer.getAsJsonObject("data").add("elements", elements);
        return answer;
    }

    /** The customers A to Z, a page of pageSize cards, then a next card while more are left. */
    private static JsonObject directory(JsonObject user, String business, int pageNumber) {
        List<JsonObject> all = customerList();
        all.sort(Comparator.comparing(c -> text(c, "title")));
        int size = lists().get("pageSize").getAsInt();
        JsonArray cards = new JsonArray();
        for (int i = (pageNumber - 1) * size; i < Math.min(all.size(), pageNumber * size); i++) {
            cards.add(customerCard(user, business, all.get(i)));
        }
        if (pageNumber * size < all.size()) {
            JsonObject next = card("nextcard", "More", "Page " + (pageNumber + 1), null, null);
            next.addProperty("url", host + "/v17/org/" + business + "/cards/directory?page=" + (pageNumber + 1));
            next.addProperty("method", "GET");
            cards.add(next);
        }
        JsonObject answer = page(cards);
        JsonObject search = new JsonObject();
        search.addProperty("isInAppSearch", true);
        search.addProperty("hint", "Search this page");
        JsonObject searchAndFilter = new JsonObject();
        searchAndFilter.add("search", search);
        answer.getAsJsonObject("data").add("searchAndFilter", searchAndFilter);
        answer.getAsJsonObject("data").add("custom_theme", lists().get("directoryTheme"));
        return answer;
    }

    /** A customer's card: its city and the number of site visits the user recorded for it; its labels, the customer's label and region. */
    private static JsonObject customerCard(JsonObject user, String business, JsonObject customer) {
        int visits = 0;
        for (JsonObject submission : submissionsOf(text(user, "username"), business)) {
            visits += text(customer, "title").equalsIgnoreCase(text(submission.getAsJsonObject("values"), "customer")) ? 1 : 0;
        }
        JsonObject card = card("textcard", text(customer, "title"), text(customer, "city") + ", " + visits + " visits", null, null);
        JsonArray labels = new JsonArray();
        for (String key : new String[]{"label", "region"}) {
            JsonObject label = new JsonObject();
            label.addProperty("title", text(customer, key));
            labels.add(label);
        }
        card.add("labels", labels);
        return card;
    }

    /**
     * The business's projects in those states (all without states); a card opens the project's
     * tasks (its action's data is empty, as the offline pre-fetch stores it).
     */
    private static JsonObject projects(String business, JsonArray states) {
        JsonArray cards = new JsonArray();
        for (JsonElement p : data.getAsJsonArray("projects")) {
            JsonObject project = p.getAsJsonObject();
            if (text(project, "business").equals(business) && (states == null || contains(states, text(project, "status")))) {
                JsonObject card = card("textcard", text(project, "title"), text(project, "status"), null,
                        "/v17/org/" + business + "/cards/tasks?project=" + text(project, "id"));
                card.addProperty("wid", Integer.parseInt(text(project, "id").replaceAll("\\D", "")));
                card.getAsJsonArray("actions").get(0).getAsJsonObject().addProperty("data", "");
                cards.add(card);
            }
        }
        JsonObject answer = page(cards);
        answer.addProperty("pageContext", "myProjects");
        answer.addProperty("saveOffline", true);
        return answer;
    }

    /** The tasks of the business's projects (or of one project) in those states; a card opens the task's form. */
    private static JsonObject tasks(String business, JsonArray states, String projectId) {
        JsonArray cards = new JsonArray();
        for (JsonElement t : data.getAsJsonArray("tasks")) {
            JsonObject task = t.getAsJsonObject();
            for (JsonElement p : data.getAsJsonArray("projects")) {
                JsonObject project = p.getAsJsonObject();
                if (text(project, "id").equals(text(task, "project")) && text(project, "business").equals(business)
                        && (projectId == null || projectId.equals(text(project, "id"))) && (states == null || contains(states, text(task, "status")))) {
                    JsonObject card = card("textcard", text(task, "title"), text(project, "title") + ", " + text(task, "status"), null,
                            "/v17/org/" + business + "/forms/" + text(task, "form"));
                    card.addProperty("cardID", Integer.parseInt(text(task, "id").replaceAll("\\D", "")));
                    card.addProperty("wid", Integer.parseInt(text(project, "id").replaceAll("\\D", "")));
                    card.addProperty("saveOffline", true);
                    cards.add(card);
                }
            }
        }
        JsonObject answer = page(cards);
        answer.addProperty("pageContext", "myTasks");
        answer.addProperty("saveOffline", projectId != null);
        return answer;
    }

    /** The user's submissions of the form whose field under one of the labels equals (or holds) the value. */
    private static JsonObject submissionSearch(JsonObject user, String business, String formId, JsonObject body) {
        JsonObject answer = page(new JsonArray());
        answer.getAsJsonObject("data").add("result", submissionCards(user, business, formId, body.getAsJsonArray("search_filter"),
                body.has("exact_match") && body.get("exact_match").getAsBoolean()));
        answer.getAsJsonObject("data").remove("elements");
        return answer;
    }

    /** A card per submission of the form (titled by its first field), those that match the filter when one is given. */
    private static JsonArray submissionCards(JsonObject user, String business, String formId, JsonArray filter, boolean exact) {
        JsonObject form = form(user, business, formId);
        JsonArray fields = form.getAsJsonArray("fields");
        JsonArray cards = new JsonArray();
        for (JsonObject submission : submissionsOf(text(user, "username"), business)) {
            JsonObject values = submission.getAsJsonObject("values");
            boolean in = filter == null;
            for (int i = 0; filter != null && i < filter.size(); i++) {
                JsonObject wanted = filter.get(i).getAsJsonObject();
                for (JsonElement field : fields) {
                    String value = text(values, text(field.getAsJsonObject(), "id"));
                    if (text(field.getAsJsonObject(), "label").equals(text(wanted, "FieldLabel")) && value != null) {
                        in |= exact ? value.equalsIgnoreCase(text(wanted, "Value")) : value.toLowerCase().contains(text(wanted, "Value").toLowerCase());
                    }
                }
            }
            if (formId.equals(text(submission, "form")) && in) {
                cards.add(card("formcard", text(values, text(fields.get(0).getAsJsonObject(), "id")), "Submitted " + text(submission, "at"), null, null));
            }
        }
        return cards;
    }

    /** The dashboard's, customers', projects' and tasks' cards whose title holds the query. */
    private static JsonObject search(JsonObject user, String business, String query) {
        JsonArray all = new JsonArray();
        all.addAll(StubServer.dashboard(user, business).getAsJsonObject("data").getAsJsonArray("elements"));
        all.addAll(customerSearch(user, business, new HashMap<String, String>()).getAsJsonObject("data").getAsJsonArray("result"));
        all.addAll(projects(business, null).getAsJsonObject("data").getAsJsonArray("elements"));
        all.addAll(tasks(business, null, null).getAsJsonObject("data").getAsJsonArray("elements"));
        JsonArray cards = new JsonArray();
        for (JsonElement card : all) {
            if (text(card.getAsJsonObject(), "title").toLowerCase().contains(String.valueOf(query).toLowerCase())) {
                cards.add(card);
            }
        }
        return page(cards);
    }

    /** A suggestion (title, subtitle, url, method) per found card that opens a page: not for an INPUT action. */
    private static JsonObject suggestions(JsonObject found) {
        JsonArray suggestions = new JsonArray();
        for (JsonElement card : found.getAsJsonObject("data").getAsJsonArray("elements")) {
            JsonObject c = card.getAsJsonObject();
            JsonObject action = c.has("actions") ? c.getAsJsonArray("actions").get(0).getAsJsonObject() : null;
            if (action != null && !"INPUT".equals(text(action, "actionType"))) {
                JsonObject suggestion = new JsonObject();
                suggestion.addProperty("title", text(c, "title"));
                suggestion.addProperty("subtitle", text(c, "subTitle"));
                suggestion.addProperty("url", text(action, "actionUrl"));
                suggestion.addProperty("method", text(action, "method"));
                suggestions.add(suggestion);
            }
        }
        JsonObject answer = page(new JsonArray());
        answer.getAsJsonObject("data").add("suggestions", suggestions);
        return answer;
    }

    private static JsonObject result(JsonObject user, String business, List<JsonObject> customers) {
        JsonArray cards = new JsonArray();
        for (JsonObject customer : customers) {
            cards.add(customerCard(user, business, customer));
        }
        JsonObject answer = page(new JsonArray());
        answer.getAsJsonObject("data").remove("elements");
        answer.getAsJsonObject("data").add("result", cards);
        return answer;
    }

    /** [{"key": k}, ...] for the filter and sort models. */
    private static JsonArray keys(JsonArray names) {
        JsonArray keys = new JsonArray();
        for (JsonElement name : names) {
            JsonObject key = new JsonObject();
            key.add("key", name);
            keys.add(key);
        }
        return keys;
    }

    /** The "status" list of a filter= or page= parameter, or null. */
    private static JsonArray statuses(String json) {
        return json == null ? null : JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("status");
    }

    private static JsonObject lists() {
        return data.getAsJsonObject("cardLists");
    }

    private static List<JsonObject> customerList() {
        List<JsonObject> customers = new ArrayList<>();
        for (JsonElement customer : lists().getAsJsonArray("customers")) {
            customers.add(customer.getAsJsonObject());
        }
        return customers;
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            try {
                params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return params;
    }
}

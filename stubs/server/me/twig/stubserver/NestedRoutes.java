package me.twig.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import static me.twig.stubserver.StubServer.*;

/**
 * The stub server's nested tables, form searches and field calls (part of the stand-in for the
 * app's server), from data.json's "nestedForms": its "forms" (found by StubServer.form, so that
 * FormsRoutes stores their submissions), "submissions" (stored before the start), "tables",
 * "onClick", "lookup" and "books". "{host}" and "{business}" in a form stand for this server and
 * the business.
 *   GET  /v17/org/{b}/nested               a card per form of "nestedForms"
 *   POST /v17/org/{b}/nested/table         {table}: data.HeaderWidgets and data.Rows, the table's
 *                                          rows with the submitted ADD, UPDATE and DELETE applied
 *   POST /v17/formsearch/element/{b}/forms/{id}/submissions  {searchQuery, ViewLabel, SelectLabel,
 *        Filters: {label: value or [values]}}: data.elements [{view, select}] of the form's
 *        submissions whose values match, by field label
 *   POST /v17/org/{b}/nested/onclick/{id}  the form's values: "inputs", the widgets that "onClick"
 *                                          gives for the value of field id
 *   POST /v17/org/{b}/nested/lookup/{list} {searchQuery}: data.elements [{title, subtitle, imgurl, select}]
 *   GET  /v17/book/isbn/{isbn}             data: the book's record as JSON text
 *   POST /v17/user/password/reset          {username, password}, no user signed in: keeps the password
 */
class NestedRoutes implements StubServer.Routes {

    private static final Map<String, String> passwords = new HashMap<>();

    @Override
    public JsonObject answer(String call, JsonObject body, JsonObject user) {
        JsonObject nested = data.getAsJsonObject("nestedForms");
        Matcher m = match("GET /v17/book/isbn/(.+)", call);
        if (m != null) {
            for (JsonElement book : nested.getAsJsonArray("books")) {
                if (text(book.getAsJsonObject(), "isbn").equals(m.group(1))) {
                    JsonObject answer = message("");
                    answer.addProperty("data", book.toString());
                    return answer;
                }
            }
            return error(0, "No book with the ISBN " + m.group(1));
        }
        m = match("(GET|POST) /v17/(org|formsearch/element)/([^/]+)/(nested(/(table|onclick/.+|lookup/.+))?|forms/([^/]+)/submissions)", call);
        if (m == null || !contains(user.getAsJsonArray("businesses"), m.group(3))) {
            return null;
        }
        String business = m.group(3);
        if (m.group(7) != null) {
            return search(business, form(business, m.group(7)), body);
        }
        if (m.group(5) == null) {
            JsonArray cards = new JsonArray();
            for (JsonElement f : nested.getAsJsonArray("forms")) {
                JsonObject form = form(business, text(f.getAsJsonObject(), "id"));
                if (form != null) {
                    JsonObject card = FormsRoutes.card(business, form);
                    JsonObject action = card.getAsJsonArray("actions").get(0).getAsJsonObject();
                    if (form.has("attributes")) {
                        action.add("attributes", form.get("attributes"));
                    }
                    if (form.has("resetPassword")) {
                        action.addProperty("actionUrl", host + "/v17/user/password/reset");
                    }
                    cards.add(card);
                }
            }
            return page(cards);
        }
        if (m.group(6).equals("table")) {
            return table(nested.getAsJsonObject("tables").getAsJsonObject(text(body, "table")));
        }
        if (m.group(6).startsWith("lookup/")) {
            String query = body.has("searchQuery") ? text(body, "searchQuery").toLowerCase() : "";
            JsonArray elements = new JsonArray();
            for (JsonElement item : nested.getAsJsonObject("lookup").getAsJsonArray(m.group(6).substring(7))) {
                if (text(item.getAsJsonObject(), "title").toLowerCase().contains(query)) {
                    JsonObject element = item.getAsJsonObject().deepCopy();
                    element.addProperty("imgurl", "");
                    elements.add(element);
                }
            }
            return page(elements);
        }
        String parent = m.group(6).substring(8);
        JsonElement value = body.get(parent);
        String chosen = value == null || value.isJsonNull() ? "" : value.isJsonObject() ? text(value.getAsJsonObject(), "select") : value.getAsString();
        JsonObject onClick = nested.getAsJsonObject("onClick").getAsJsonObject(parent);
        JsonObject fields = new JsonObject();
        fields.add("fields", onClick != null && onClick.has(chosen) ? onClick.get(chosen) : new JsonArray());
        JsonArray inputs = FormsRoutes.action(business, fields).getAsJsonArray("inputs");
        for (JsonElement input : inputs) {
            input.getAsJsonObject().getAsJsonArray("properties").add(property("onClickParentId", parent));
        }
        JsonObject answer = message("");
        answer.add("inputs", inputs);
        return answer;
    }

    /** A form of "nestedForms" in the business, with {host} and {business} filled in; else null. */
    static JsonObject form(String business, String id) {
        for (JsonElement form : data.getAsJsonObject("nestedForms").getAsJsonArray("forms")) {
            JsonObject f = form.getAsJsonObject();
            if (text(f, "id").equals(id) && text(f, "business").equals(business)) {
                return JsonParser.parseString(f.toString().replace("{host}", host).replace("{business}", business)).getAsJsonObject();
            }
        }
        return null;
    }

    /** The password reset of a form sent with no user signed in: the account must exist. */
    static JsonObject resetPassword(JsonObject body) {
        String username = text(body, "username");
        if (user(username) == null) {
            return error(2, "No account for " + username);
        }
        passwords.put(username, text(body, "password"));
        return message("The password of " + username + " was reset");
    }

    /** The form's submissions, stored first and then submitted, whose values pass the filters and hold the query. */
    private static JsonObject search(String business, JsonObject form, JsonObject body) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement stored : data.getAsJsonObject("nestedForms").getAsJsonArray("submissions")) {
            rows.add(stored.getAsJsonObject());
        }
        for (List<JsonObject> mine : submissions.values()) {
            rows.addAll(mine);
        }
        JsonObject filters = body.has("Filters") ? body.getAsJsonObject("Filters") : new JsonObject();
        String query = body.has("searchQuery") ? text(body, "searchQuery").toLowerCase() : "";
        JsonArray elements = new JsonArray();
        for (JsonObject row : rows) {
            if (form == null || !text(form, "id").equals(text(row, "form")) || !business.equals(text(row, "business"))
                    || row.has("draft") && row.get("draft").getAsBoolean()) {
                continue;
            }
            boolean passes = String.valueOf(value(form, row, text(body, "ViewLabel"))).toLowerCase().contains(query);
            for (Map.Entry<String, JsonElement> filter : filters.entrySet()) {
                String have = value(form, row, filter.getKey());
                passes &= filter.getValue().isJsonArray() ? have != null && filter.getValue().getAsJsonArray().contains(new JsonPrimitive(have))
                        : filter.getValue().getAsString().equals(have);
            }
            if (passes) {
                JsonObject element = new JsonObject();
                element.addProperty("view", value(form, row, text(body, "ViewLabel")));
                element.addProperty("select", value(form, row, text(body, "SelectLabel")));
                elements.add(element);
            }
        }
        return page(elements);
    }

    /** The value of the submission's field with that label, or null. */
    private static String value(JsonObject form, JsonObject submission, String label) {
        for (JsonElement field : form.getAsJsonArray("fields")) {
            if (String.valueOf(label).equals(text(field.getAsJsonObject(), "label"))) {
                JsonElement value = submission.getAsJsonObject("values").get(text(field.getAsJsonObject(), "id"));
                return value == null || value.isJsonNull() ? null : value.getAsString();
            }
        }
        return null;
    }

    /** The table's header widgets and rows: its stored rows, then each submission's operations on them, oldest first. */
    private static JsonObject table(JsonObject table) {
        Map<String, JsonObject> rows = new LinkedHashMap<>();
        int added = 0;
        for (JsonElement row : table.getAsJsonArray("rows")) {
            rows.put(text(row.getAsJsonObject(), "FormSubmissionID"), row.getAsJsonObject().getAsJsonObject("values"));
        }
        for (List<JsonObject> mine : submissions.values()) {
            for (int i = mine.size() - 1; i >= 0; i--) {
                JsonElement operations = mine.get(i).getAsJsonObject("values").get(text(table, "field"));
                if (!text(mine.get(i), "form").equals(text(table, "form")) || operations == null || !operations.isJsonArray()) {
                    continue;
                }
                for (JsonElement o : operations.getAsJsonArray()) {
                    JsonObject operation = o.getAsJsonObject();
                    String type = text(operation, "OperationType");
                    if ("DELETE".equals(type)) {
                        rows.remove(text(operation, "FormSubmissionID"));
                    } else {
                        rows.put("ADD".equals(type) ? text(table, "field") + "-" + ++added : text(operation, "FormSubmissionID"),
                                operation.getAsJsonObject("RequestBody"));
                    }
                }
            }
        }
        JsonArray header = new JsonArray();
        for (JsonElement field : table.getAsJsonArray("header")) {
            header.add(input(field.getAsJsonObject(), null));
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonObject> row : rows.entrySet()) {
            JsonArray widgets = new JsonArray();
            for (JsonElement field : table.getAsJsonArray("header")) {
                widgets.add(input(field.getAsJsonObject(), row.getValue().get(text(field.getAsJsonObject(), "id"))));
            }
            JsonObject nestedSubmission = new JsonObject();
            nestedSubmission.add("RowWidgets", widgets);
            JsonObject r = new JsonObject();
            r.addProperty("FormSubmissionID", row.getKey());
            r.addProperty("OperationType", "UPDATE");
            r.addProperty("ParentFormMetaID", text(table, "field"));
            r.addProperty("ParentFormSubmissionID", text(table, "parent"));
            r.add("NestedSubmission", nestedSubmission);
            list.add(r);
        }
        JsonObject tableData = new JsonObject();
        tableData.add("HeaderWidgets", header);
        tableData.add("Rows", list);
        JsonObject answer = message("");
        answer.add("data", tableData);
        return answer;
    }

    /** A field as a table cell's widget: its id, label and properties, and its value as DEFAULT. */
    private static JsonObject input(JsonObject field, JsonElement value) {
        JsonArray properties = new JsonArray();
        properties.add(property("id", text(field, "id")));
        properties.add(property("label", text(field, "label")));
        if (field.has("properties")) {
            properties.addAll(field.getAsJsonArray("properties"));
        }
        if (value != null && !value.isJsonNull()) {
            properties.add(property("DEFAULT", value.getAsString()));
        }
        JsonObject input = new JsonObject();
        input.addProperty("widget", text(field, "widget"));
        input.add("properties", properties);
        return input;
    }
}

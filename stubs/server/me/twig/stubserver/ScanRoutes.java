package me.twig.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.regex.Matcher;

import static me.twig.stubserver.StubServer.card;
import static me.twig.stubserver.StubServer.contains;
import static me.twig.stubserver.StubServer.data;
import static me.twig.stubserver.StubServer.formPage;
import static me.twig.stubserver.StubServer.match;
import static me.twig.stubserver.StubServer.message;
import static me.twig.stubserver.StubServer.page;
import static me.twig.stubserver.StubServer.text;

/**
 * The scan-from-menu endpoints of the stub server (part of the stand-in for the app's server), for
 * the forms of data.json's "scanQr": a search form holds "records" (field label to value), an
 * add-new form has "fields" and adds a record to its "searchForm". Other forms' calls are left
 * to the other routes.
 *   POST /v17/org/{b}/forms/{id}/search[/...]  {search_filter:[{FieldLabel,Value}],exact_match}:
 *                                              data.result, a card per record that a filter matches
 *   GET  /v17/org/{b}/forms/{id}               the add-new form (data.ondemand_action[0])
 *   POST /v17/org/{b}/forms/{id}/submit        the form's values by field id: a new record
 */
class ScanRoutes implements StubServer.Routes {

    @Override
    public JsonObject answer(String call, JsonObject body, JsonObject user) {
        Matcher m = match("(GET|POST) /v17/org/([^/]+)/forms/([^/]+)(/search(/.*)?|/submit)?", call);
        if (m == null || !contains(user.getAsJsonArray("businesses"), m.group(2))) {
            return null;
        }
        JsonObject form = scanForm(m.group(2), m.group(3));
        if (form == null) {
            return null;
        }
        if (m.group(1).equals("POST") && m.group(4) != null && m.group(4).startsWith("/search") && form.has("records")) {
            return search(form, body.getAsJsonArray("search_filter"), body.has("exact_match") && body.get("exact_match").getAsBoolean());
        }
        if (!form.has("fields")) {
            return null;
        }
        if (m.group(1).equals("GET") && m.group(4) == null) {
            return formPage(m.group(2), form);
        }
        if (m.group(1).equals("POST") && "/submit".equals(m.group(4))) {
            JsonObject record = new JsonObject();
            for (JsonElement field : form.getAsJsonArray("fields")) {
                JsonElement value = body.get(text(field.getAsJsonObject(), "id"));
                record.addProperty(text(field.getAsJsonObject(), "label"), value == null || value.isJsonNull() ? "" : value.getAsString());
            }
            scanForm(m.group(2), text(form, "searchForm")).getAsJsonArray("records").add(record);
            return message("Submitted " + text(form, "title"));
        }
        return null;
    }

    /** The records that match any filter: the same value, or with exact_match false, a part of it in any case. */
    private static JsonObject search(JsonObject form, JsonArray filters, boolean exact) {
        JsonArray cards = new JsonArray();
        for (JsonElement element : form.getAsJsonArray("records")) {
            JsonObject record = element.getAsJsonObject();
            boolean found = false;
            for (int i = 0; filters != null && i < filters.size(); i++) {
                String have = text(record, text(filters.get(i).getAsJsonObject(), "FieldLabel"));
                String wanted = String.valueOf(text(filters.get(i).getAsJsonObject(), "Value"));
                found |= have != null && (exact ? have.equals(wanted) : have.toLowerCase().contains(wanted.toLowerCase()));
            }
            if (found) {
                JsonArray elements = new JsonArray();
                for (Map.Entry<String, JsonElement> entry : record.entrySet()) {
                    JsonObject fieldValue = new JsonObject();
                    fieldValue.addProperty("FieldLabel", entry.getKey());
                    fieldValue.add("Value", entry.getValue());
                    elements.add(fieldValue);
                }
                JsonObject content = new JsonObject();
                content.add("Elements", elements);
                cards.add(card("formcard", text(record, text(form, "titleField")), text(form, "title"), content.toString(), null));
            }
        }
        JsonObject answer = page(new JsonArray());
        answer.getAsJsonObject("data").remove("elements");
        answer.getAsJsonObject("data").add("result", cards);
        return answer;
    }

    private static JsonObject scanForm(String business, String id) {
        for (JsonElement form : data.getAsJsonObject("scanQr").getAsJsonArray("forms")) {
            if (text(form.getAsJsonObject(), "id").equals(id) && text(form.getAsJsonObject(), "business").equals(business)) {
                return form.getAsJsonObject();
            }
        }
        return null;
    }
}

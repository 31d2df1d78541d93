package me.twig.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;

import static me.twig.stubserver.StubServer.*;

/**
 * The stub server's forms (part of the stand-in for the app's server). A form of data.json's
 * "forms" is an action of the form screen: each field gives a label (a TextView) and its widget with
 * the properties that the form screen reads; the form's own keys (actionType, saveAsDraft,
 * saveOffline with cardID, showCancel, submitTitle, submitFetch, refresh) go into the action or
 * into the submit answer.
 *
 *   GET  /v17/org/{business}/forms               a card per form the user fills (the dashboard's
 *                                                "More forms"; forms with "onDashboard": false are
 *                                                only here)
 *   GET  /v17/org/{business}/forms/{id}          the form, as data.ondemand_action[0]
 *   POST /v17/org/{business}/forms/{id}/submit   stores the body as it came (a draft with ?draft=1)
 *       and answers with the submissions page, "message" naming the form, "refresh" when the form
 *       says so, and "url"/"method" of the submissions page when the form has submitFetch
 */
class FormsRoutes implements StubServer.Routes {

    @Override
    public JsonObject answer(String call, JsonObject body, JsonObject user) {
        Matcher m = match("GET /v17/org/([^/]+)/forms", call);
        if (m != null) {
            JsonArray cards = new JsonArray();
            for (JsonElement f : data.getAsJsonArray("forms")) {
                if (form(user, m.group(1), text(f.getAsJsonObject(), "id")) != null) {
                    cards.add(card(m.group(1), f.getAsJsonObject()));
                }
            }
            return page(cards);
        }
        m = match("(GET|POST) /v17/org/([^/]+)/forms/([^/]+)(/submit)?", call);
        if (m == null || m.group(1).equals("GET") == (m.group(4) != null)) {
            return null;
        }
        String business = m.group(2);
        JsonObject form = form(user, business, m.group(3));
        if (form == null) {
            return null;
        }
        if (m.group(4) == null) {
            return formPage(business, form);
        }
        boolean draft = query != null && query.matches("(.*&)?draft=1(&.*)?");
        JsonObject submission = new JsonObject();
        submission.addProperty("form", text(form, "id"));
        submission.addProperty("business", business);
        submission.addProperty("at", body.has("submitDateFromApp") ? text(body, "submitDateFromApp")
                : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        submission.addProperty("draft", draft);
        submission.add("values", body);
        submissions.computeIfAbsent(text(user, "username"), k -> new ArrayList<>()).add(0, submission);
        JsonObject answer = submissionsPage(user, business);
        answer.addProperty("message", (draft ? "Saved a draft of " : "Submitted ") + text(form, "title"));
        answer.addProperty("refresh", form.has("refresh") && form.get("refresh").getAsBoolean());
        if (form.has("submitFetch")) {
            answer.addProperty("url", host + "/v17/org/" + business + "/submissions");
            answer.addProperty("method", "GET");
        }
        return answer;
    }

    /** The form as the action that opens it on the form screen. */
    static JsonObject action(String business, JsonObject form) {
        JsonArray inputs = new JsonArray();
        for (JsonElement field : form.getAsJsonArray("fields")) {
            JsonObject f = field.getAsJsonObject();
            // a nested table shows its label as its own title, so it gets no second one
            if (f.has("label") && !text(f, "widget").equals("NestedForm")) {
                JsonArray labelProperties = new JsonArray();
                labelProperties.add(property("TEXT", text(f, "label")));
                // in a form with dependencies the label carries its field's label, so that it shows and hides with the field
                if (form.has("attributes")) {
                    labelProperties.add(property("label", text(f, "label")));
                }
                inputs.add(input("android.widget.TextView", labelProperties));
            }
            JsonArray properties = new JsonArray();
            properties.add(property("id", text(f, "id")));
            if (f.has("label")) {
                properties.add(property("label", text(f, "label")));
            }
            if (f.has("properties")) {
                for (JsonElement p : f.getAsJsonArray("properties")) {
                    JsonObject copy = p.getAsJsonObject().deepCopy();
                    // nested widgets (PANELWIDGETS, CARDWIDGETS) travel as JSON text; {host} is this server
                    if (copy.has("value") && !copy.get("value").isJsonPrimitive()) {
                        copy.addProperty("value", copy.get("value").toString());
                    } else if (copy.has("value")) {
                        copy.addProperty("value", text(copy, "value").replace("{host}", host));
                    }
                    properties.add(copy);
                }
            }
            inputs.add(input(text(f, "widget"), properties));
        }
        JsonObject action = new JsonObject();
        action.addProperty("title", text(form, "title"));
        action.addProperty("actionType", form.has("actionType") ? text(form, "actionType") : "INPUT");
        action.addProperty("actionUrl", host + "/v17/org/" + business + "/forms/" + text(form, "id") + "/submit");
        action.addProperty("method", "POST");
        action.addProperty("callOnCardClick", "1");
        for (String key : new String[]{"saveAsDraft", "saveOffline", "cardID", "showCancel", "cancelTitle", "submitTitle", "submitFetch"}) {
            if (form.has(key)) {
                action.add(key, form.get(key));
            }
        }
        action.add("inputs", inputs);
        return action;
    }

    /** The dashboard's card of the form: a tap opens the form screen. */
    static JsonObject card(String business, JsonObject form) {
        JsonObject card = StubServer.card("textcard", text(form, "title"), text(form, "description"), null, null);
        JsonArray actions = new JsonArray();
        actions.add(action(business, form));
        card.add("actions", actions);
        if (form.has("saveOffline")) {
            card.add("saveOffline", form.get("saveOffline"));
            card.add("cardID", form.get("cardID"));
        }
        return card;
    }

    private static JsonObject input(String widget, JsonArray properties) {
        JsonObject input = new JsonObject();
        input.addProperty("widget", widget);
        input.add("properties", properties);
        return input;
    }
}

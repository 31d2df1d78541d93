package me.twig.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static me.twig.stubserver.StubServer.card;
import static me.twig.stubserver.StubServer.contains;
import static me.twig.stubserver.StubServer.data;
import static me.twig.stubserver.StubServer.match;
import static me.twig.stubserver.StubServer.page;
import static me.twig.stubserver.StubServer.text;

/**
 * The project page that the offline pre-fetch follows (part of the stand-in for the app's server),
 * from data.json's "projects" and "tasks":
 *   GET /v17/org/{b}/projects/{id}[?page={"status":[...]}]   the project's tasks (in those states),
 *                                                            saveOffline; a task card opens its form,
 *                                                            /v17/org/{b}/forms/{form}?task={id}
 * The form page and the submit that the sync sends are StubServer's own.
 */
class SyncRoutes implements StubServer.Routes {

    @Override
    public JsonObject answer(String call, JsonObject body, JsonObject user) {
        Matcher m = match("GET /v17/org/([^/]+)/projects/([^/]+)", call);
        if (m == null || !contains(user.getAsJsonArray("businesses"), m.group(1))) {
            return null;
        }
        String page = parameter("page");
        JsonArray states = page == null ? null : JsonParser.parseString(page).getAsJsonObject().getAsJsonArray("status");
        JsonArray cards = new JsonArray();
        for (JsonElement t : data.getAsJsonArray("tasks")) {
            JsonObject task = t.getAsJsonObject();
            if (text(task, "project").equals(m.group(2)) && (states == null || contains(states, text(task, "status")))) {
                cards.add(card("textcard", text(task, "title"), text(task, "status"), null,
                        "/v17/org/" + m.group(1) + "/forms/" + text(task, "form") + "?task=" + text(task, "id")));
            }
        }
        JsonObject answer = page(cards);
        answer.addProperty("saveOffline", true);
        return answer;
    }

    /** The call's query parameter, decoded, or null. */
    private static String parameter(String name) {
        Matcher m = Pattern.compile("(?:^|&)" + name + "=([^&]*)").matcher(String.valueOf(StubServer.query));
        try {
            return m.find() ? URLDecoder.decode(m.group(1), "UTF-8") : null;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}

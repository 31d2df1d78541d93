package me.twig.stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stub server's media endpoints (part of the stand-in for the app's server). An upload's
 * "media" (Base64) is kept in memory under a new name with its "media_ext", and answered with the
 * URL that serves it back (GET /files/{name}, raw bytes of its "media_type"):
 *   POST /v17/image/upload  (rich-text images) {media, media_type, media_ext, media_size,
 *                           media_local_path, media_name, rte_id}: {"error":false,"s3URL":url,
 *                           "media_local_path":..., "rte_id":...} (both echoed)
 *   POST /v17/media/upload  (a file field's UPLOAD_URL) {media, media_type, media_ext, media_size,
 *                           media_compressed, ...}: {"error":false,"data":{"file_url":url}}
 */
final class MediaRoutes implements StubServer.Routes {

    private static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private static final Map<String, String> types = new ConcurrentHashMap<>();

    @Override
    public JsonObject answer(String call, JsonObject body, JsonObject user) {
        boolean richText = call.equals("POST /v17/image/upload");
        if (!richText && !call.equals("POST /v17/media/upload")) {
            return null;
        }
        String media = StubServer.text(body, "media");
        if (media == null) {
            return StubServer.error(0, "No media");
        }
        String extension = StubServer.text(body, "media_ext");
        String name = (files.size() + 1) + (extension == null || extension.isEmpty() ? "" : "." + extension);
        files.put(name, Base64.getMimeDecoder().decode(media));
        String type = StubServer.text(body, "media_type");
        types.put(name, type == null || type.contains("*") ? "application/octet-stream" : type);
        String url = StubServer.host + "/files/" + name;
        JsonObject answer = new JsonObject();
        answer.addProperty("error", false);
        if (richText) {
            answer.addProperty("s3URL", url);
            answer.add("media_local_path", body.get("media_local_path"));
            answer.add("rte_id", body.get("rte_id"));
        } else {
            JsonObject data = new JsonObject();
            data.addProperty("file_url", url);
            answer.add("data", data);
        }
        return answer;
    }

    /** GET /files/{name}: the stored bytes, or 404. */
    static void serve(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        byte[] bytes = files.get(name);
        if (bytes == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", types.get(name));
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

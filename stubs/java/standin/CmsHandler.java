// The CMS part of the stand-in server: serves the content that the CMS client SDK stand-in
// (cms.client.core.lib) asks for, from stubs/seed/cms.json.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;

/**
 * GET /cms/blocks/{blockId}/items answers {"items": [item, ...]}, GET /cms/items/{id} answers
 * {"item": item, "country_id": n}; anything else 404 with {"error": code}. An item is
 * {"id", "available_at" (Unix seconds), "fields": {name: [value, ...]}}: text values are strings,
 * image values {"url"} pointing at this server's /images/. In the seed a text field is a string and
 * an image field a list of image names.
 */
public class CmsHandler implements HttpHandler {

    private final JSONObject seed;

    public CmsHandler() {
        try {
            seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/seed/cms.json")), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("stubs/seed/cms.json: " + e, e);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String images = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/images/";
        int status = 200;
        JSONObject answer = new JSONObject();
        try {
            JSONObject blocks = seed.getJSONObject("blocks");
            JSONObject item = path.length == 4 && path[2].equals("items") ? find(blocks, path[3]) : null;
            if (path.length == 5 && path[2].equals("blocks") && path[4].equals("items") && blocks.has(path[3])) {
                JSONArray seeded = blocks.getJSONArray(path[3]);
                JSONArray items = new JSONArray();
                for (int i = 0; i < seeded.length(); i++) items.put(toAnswer(seeded.getJSONObject(i), images));
                answer.put("items", items);
            } else if (item != null) {
                answer.put("item", toAnswer(item, images)).put("country_id", seed.getLong("country_id"));
            } else {
                status = 404;
                answer.put("error", "content_not_found");
            }
        } catch (JSONException e) {
            status = 500;
            answer = new JSONObject();
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JSONObject find(JSONObject blocks, String id) throws JSONException {
        for (Iterator<String> names = blocks.keys(); names.hasNext(); ) {
            JSONArray items = blocks.getJSONArray(names.next());
            for (int i = 0; i < items.length(); i++) {
                if (String.valueOf(items.getJSONObject(i).getLong("id")).equals(id)) return items.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject toAnswer(JSONObject item, String images) throws JSONException {
        JSONObject fields = new JSONObject();
        JSONObject seeded = item.getJSONObject("fields");
        for (Iterator<String> names = seeded.keys(); names.hasNext(); ) {
            String name = names.next();
            JSONArray values = new JSONArray();
            Object value = seeded.get(name);
            if (value instanceof JSONArray) {
                for (int i = 0; i < ((JSONArray) value).length(); i++) {
                    values.put(new JSONObject().put("url", images + ((JSONArray) value).getString(i) + ".png"));
                }
            } else {
                values.put(value.toString());
            }
            fields.put(name, values);
        }
        return new JSONObject().put("id", item.getLong("id"))
                .put("available_at", item.getLong("available_at")).put("fields", fields);
    }
}

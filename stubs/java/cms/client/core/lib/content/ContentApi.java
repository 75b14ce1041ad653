// Stand-in for the CMS client SDK's content API (cms.client.core.lib), which no registry serves.
// It fetches the content from the CMS at the system property "cms.url" (the stand-in server's
// /cms on this machine), or from the production CMS when that is unset.
package cms.client.core.lib.content;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import cms.client.core.lib.content.listener.ContentCallback;
import cms.client.core.lib.content.listener.ContentListener;
import cms.client.core.lib.content.model.field.ContentField;
import cms.client.core.lib.content.model.field.image.ImageValue;
import cms.client.core.lib.content.model.item.ContentItem;
import cms.client.core.lib.content.model.result.ContentResult;

/**
 * Requests run on a background thread; listeners and callbacks are called on the main thread,
 * with the CMS's error (or the connection's) as the code on failure.
 */
public class ContentApi {

    public static final Companion Companion = new Companion();

    public static final class Companion {

        private Companion() {
        }

        /**
         * Loads a block's items. The stand-in CMS has no filters and no cache: every call fetches
         * the items with their fields.
         */
        public void loadContentList(Context context, long blockId, List<Object> filters,
                                    boolean withFields, boolean useCache, ContentListener listener) {
            new Thread(() -> {
                try {
                    JSONArray array = fetch("/blocks/" + blockId + "/items").getJSONArray("items");
                    ArrayList<ContentItem> items = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) items.add(parseItem(array.getJSONObject(i)));
                    onMain(() -> listener.onContentLoaded(new ContentResult(items)));
                } catch (IOException | JSONException e) {
                    onMain(() -> listener.onRequestFailed(e.getMessage()));
                }
            }).start();
        }

        /**
         * Loads one item with its fields.
         */
        public void loadContent(Context context, long id, boolean withFields, ContentCallback callback) {
            new Thread(() -> {
                try {
                    JSONObject json = fetch("/items/" + id);
                    ContentItem item = parseItem(json.getJSONObject("item"));
                    long countryId = json.getLong("country_id");
                    onMain(() -> callback.onSuccess(item, countryId));
                } catch (IOException | JSONException e) {
                    onMain(() -> callback.onFailure(e.getMessage()));
                }
            }).start();
        }
    }

    private static JSONObject fetch(String path) throws IOException, JSONException {
        String base = System.getProperty("cms.url", "https://cms.example/api");
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        try {
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            JSONObject json = new JSONObject(out.toString(StandardCharsets.UTF_8.name()));
            if (status >= 400) throw new IOException(json.optString("error", "HTTP " + status));
            return json;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Text values arrive as Strings, image values as objects with a url.
     */
    private static ContentItem parseItem(JSONObject json) throws JSONException {
        HashMap<String, ContentField> fields = new HashMap<>();
        JSONObject jsonFields = json.getJSONObject("fields");
        for (Iterator<String> names = jsonFields.keys(); names.hasNext(); ) {
            String name = names.next();
            JSONArray jsonValues = jsonFields.getJSONArray(name);
            ArrayList<Object> values = new ArrayList<>();
            for (int i = 0; i < jsonValues.length(); i++) {
                Object value = jsonValues.get(i);
                values.add(value instanceof JSONObject
                        ? new ImageValue(((JSONObject) value).getString("url")) : value.toString());
            }
            fields.put(name, new ContentField(values));
        }
        return new ContentItem(new Date(json.getLong("available_at") * 1000), fields);
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

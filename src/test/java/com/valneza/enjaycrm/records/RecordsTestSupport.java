/*
 * Static helpers for the records tests: three depth-first searches over a view tree, and two calls
 * that read the server through its JSON API. post sends rest_data to an endpoint with the base URL
 * and token the signed-in session left in shared preferences, and stored builds a getentry-detail
 * request on top of post to read one field. Any request failure surfaces as an AssertionError, so
 * the calling test fails at that call.
 */
package com.valneza.enjaycrm.records;

import android.view.View;
import android.view.ViewGroup;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.singleton.MySharedPreference;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static com.valneza.enjaycrm.TestSession.app;

/** Shared by the records tests: finding the views a form builds, and reading the stand-in's answers. */
final class RecordsTestSupport {

    /**
     * Private constructor, since only the static members are meant to be used.
     */
    private RecordsTestSupport() {}

    /** The first view of the given type whose field-name tag is name. */
    static <T extends View> T byName(View root, String name, Class<T> type) {
        // The tag goes through String.valueOf, so a view without a tag compares as the text null;
        // the root is checked before its children, giving a pre-order search.
        if (type.isInstance(root) && name.equals(String.valueOf(root.getTag(R.id.name)))) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = byName(((ViewGroup) root).getChildAt(i), name, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first view of the given type under root. */
    static <T extends View> T first(View root, Class<T> type) {
        // Pre-order: the root is returned before any descendant, then children are tried in index
        // order.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first TextView under root whose text contains text. */
    static android.widget.TextView withText(View root, String text) {
        // Matches by substring, so a label also matches any longer text that contains it.
        if (root instanceof android.widget.TextView && ((android.widget.TextView) root).getText().toString().contains(text)) return (android.widget.TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                android.widget.TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Posts rest_data to an endpoint of the stand-in as the signed-in user. */
    static JSONObject post(String endpoint, String restData) {
        try {
            MySharedPreference prefs = MySharedPreference.getInstance(app());
            // The base URL and token come from the preferences written at sign-in; the endpoint is
            // appended under /api/v1/.
            HttpURLConnection c = (HttpURLConnection) new URL(prefs.getData("LOGIN_URL") + "/api/v1/" + endpoint).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.setRequestProperty("Authorization", "Bearer " + prefs.getData("LOGIN_TOKEN"));
            try (OutputStream out = c.getOutputStream()) {
                // restData is placed unescaped inside the rest_data wrapper, so callers must pass
                // valid JSON.
                out.write(("{\"rest_data\":" + restData + "}").getBytes(StandardCharsets.UTF_8));
            }
            // HttpURLConnection throws from getInputStream on error status codes, so those also
            // end in the AssertionError below.
            try (InputStream in = c.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            // Checked I/O and JSON exceptions become an AssertionError so callers need no throws
            // clause.
            throw new AssertionError(e);
        }
    }

    /** A field's stored value, read back with getentry-detail. */
    static String stored(String module, String id, String field) {
        // Asks for only the wanted field and no related fields; the value sits at
        // entry_list.name_value_list.<field>.value.
        JSONObject nvl = post("getentry-detail", "{\"action\":\"show\",\"module_name\":\"" + module + "\",\"id\":\"" + id
                + "\",\"select_fields\":[\"" + field + "\"],\"select_relate_fields\":[]}").optJSONObject("entry_list").optJSONObject("name_value_list");
        JSONObject item = nvl == null ? null : nvl.optJSONObject(field);
        // A missing name_value_list or field yields an empty string, the same as a blank stored
        // value.
        return item == null ? "" : item.optString("value");
    }
}

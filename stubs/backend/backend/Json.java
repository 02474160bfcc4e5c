// Part of the backend stand-in (in place of the app's real backend): builds the JSON answers
// from maps and lists through org.json, leaving out null values so no JSON null is ever sent.
package backend;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

final class Json {
    private Json() {
    }

    /** An ordered map from key/value pairs; pairs whose value is null are skipped. */
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    /** ENV success: {"s":true,"d":data} (d left out when null). */
    static Map<String, Object> ok(Object data) {
        return m("s", true, "d", data);
    }

    /** ENV failure: {"s":false,"r":error}. */
    static Map<String, Object> fail(String error) {
        return m("s", false, "r", error);
    }

    static String text(Object value) {
        if (value instanceof Map<?, ?> map) return new JSONObject(map).toString();
        if (value instanceof Collection<?> list) return new JSONArray(list).toString();
        return String.valueOf(value);
    }
}

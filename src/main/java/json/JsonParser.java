/*
 * Static helpers over one shared Gson instance. parseObject with a class maps JSON to that type,
 * toJSONString writes any object, and parseObject without a class gives a small reader over a JSON
 * object.
 */
package json;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

/** JSON to and from objects, on Gson. */
public final class JsonParser {
    private static final Gson GSON = new Gson();

    private JsonParser() {
    }

    public static <T> T parseObject(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static String toJSONString(Object value) {
        return GSON.toJson(value);
    }

    public static JSONObject parseObject(String json) {
        // getAsJsonObject throws when the text is valid JSON but not an object, such as an array.
        return new JSONObject(com.google.gson.JsonParser.parseString(json).getAsJsonObject());
    }

    /** A parsed JSON object; getString gives a member as text, null when absent. */
    public static final class JSONObject {
        private final com.google.gson.JsonObject json;

        JSONObject(com.google.gson.JsonObject json) {
            this.json = json;
        }

        public String getString(String key) {
            JsonElement value = json.get(key);
            if (value == null || value.isJsonNull()) return null;
            // Primitives come back as their text, so 5 gives "5"; nested objects and arrays come
            // back as JSON, so [1,2] gives "[1,2]".
            return value.isJsonPrimitive() ? value.getAsString() : value.toString();
        }
    }
}

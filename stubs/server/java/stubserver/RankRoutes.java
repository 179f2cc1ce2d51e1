package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

/**
 * Routes of the rank and search area, from stubs/server/rank.json:
 * "GET rank/list" answers the list stored under "pageType/dataType/pageIndex" (pageIndex 1 this
 * period, 2 the one before; a list not stored is empty); "GET search/user" and "GET search/room"
 * answer the users (nickname or numId) and rooms (roomName or roomId) containing the keyword.
 */
final class RankRoutes {

    static void register(StubServer s) {
        final JsonObject file;
        try {
            file = JsonParser.parseString(new String(Files.readAllBytes(
                    new File(System.getProperty("basedir", "."), "stubs/server/rank.json").toPath()),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("stubs/server/rank.json not readable", e);
        }
        s.route("GET", "rank/list", r -> {
            String key = r.param("pageType", "1") + "/" + r.param("dataType", "1") + "/" + r.param("pageIndex", "1");
            JsonElement list = file.getAsJsonObject("rank").get(key);
            JsonObject page = new JsonObject();
            page.add("result", list == null ? new JsonArray() : list);
            return page;
        });
        s.route("GET", "search/user", r -> matching(file.get("users"), r.param("keyword", ""), "nickname", "numId"));
        s.route("GET", "search/room", r -> matching(file.get("rooms"), r.param("keyword", ""), "roomName", "roomId"));
    }

    private static JsonArray matching(JsonElement all, String keyword, String nameField, String idField) {
        String key = keyword.trim().toLowerCase(Locale.ROOT);
        JsonArray found = new JsonArray();
        if (key.isEmpty()) return found;
        for (JsonElement e : all.getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            if (o.get(nameField).getAsString().toLowerCase(Locale.ROOT).contains(key)
                    || o.get(idField).getAsString().contains(key)) {
                found.add(o);
            }
        }
        return found;
    }
}

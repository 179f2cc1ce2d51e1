package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Routes of the user page and noble centre, answered from stubs/server/data_user.json:
 * profiles, fans, gift walls and gift ranks by user, noble tiers by type. Buying a tier answers
 * unpaid.
 */
final class UserRoutes {

    static void register(StubServer s) {
        JsonObject d = load();
        s.data.put("users", d.getAsJsonObject("users"));
        s.route("GET", "user/info", r -> {
            JsonElement user = d.getAsJsonObject("users").get(r.param("userId", ""));
            if (user == null) throw new StubServer.Fail(1004, "user not found");
            return user;
        });
        s.route("GET", "user/fansRank", r -> {
            JsonArray all = orEmpty(d.getAsJsonObject("fans").get(r.param("userId", "")));
            int size = Integer.parseInt(r.param("pageSize", "20"));
            int from = (Integer.parseInt(r.param("pageIndex", "1")) - 1) * size;
            JsonArray page = new JsonArray();
            for (int i = from; i < Math.min(all.size(), from + size); i++) page.add(all.get(i));
            return result(page);
        });
        s.route("GET", "user/giftWall", r -> {
            JsonElement wall = d.getAsJsonObject("giftWall").get(r.param("userId", ""));
            return wall != null ? wall : new JsonObject();
        });
        s.route("GET", "user/giftRank", r ->
                result(orEmpty(d.getAsJsonObject("giftRank").get(r.param("userId", "") + ":" + r.param("giftId", "")))));
        s.route("GET", "noble/info", r -> {
            JsonElement tier = d.getAsJsonObject("noble").get(r.param("type", ""));
            if (tier == null) throw new StubServer.Fail(1005, "no such noble tier");
            return tier;
        });
        s.route("POST", "noble/open", r -> {
            throw new StubServer.Fail(2001, "Payment not completed");
        });
    }

    private static JsonObject load() {
        File file = new File(new File(System.getProperty("basedir", "."), "stubs/server"), "data_user.json");
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static JsonArray orEmpty(JsonElement e) {
        return e != null ? e.getAsJsonArray() : new JsonArray();
    }

    private static JsonObject result(JsonArray list) {
        JsonObject o = new JsonObject();
        o.add("result", list);
        return o;
    }
}

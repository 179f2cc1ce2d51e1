package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * Routes of the effects, medals, friend applications and chat history. Data:
 * stubs/server/data_effects.json. File paths in it ("assets/...", "medal/...") are files under
 * stubs/server/web/: asset zips are answered as their web.url address, images (which the app loads
 * over https) as their HTTPS address. Friend applications are kept by the id of the user they were sent to, who is
 * the user whose token the request carries; an empty list answers code 2 (nobody applied).
 */
final class EffectsRoutes {

    static void register(StubServer s) {
        try {
            File file = new File(new File(System.getProperty("basedir", "."), "stubs/server"), "data_effects.json");
            JsonObject json = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : json.entrySet()) s.data.put(e.getKey(), e.getValue());
        } catch (IOException e) {
            throw new IllegalStateException("data_effects.json", e);
        }
        s.route("GET", "asset/config", r -> {
            JsonObject config = s.data.get("effects:assetConfig").getAsJsonObject().deepCopy();
            config.add("marginImagePath", web(s.secureUrl(), config.getAsJsonArray("marginImagePath")));
            config.add("marginZipPath", web(s.baseUrl(), config.getAsJsonArray("marginZipPath")));
            return config;
        });
        s.route("GET", "personalized/medal/all", r -> {
            JsonArray medals = s.data.get("effects:medals").getAsJsonArray().deepCopy();
            for (JsonElement m : medals) {
                JsonObject medal = m.getAsJsonObject();
                medal.addProperty("iconFile", s.secureUrl() + "web/" + medal.get("iconFile").getAsString());
            }
            return medals;
        });
        s.route("GET", "friend/apply/list", r -> {
            JsonElement own = s.data.get("friend:applies").getAsJsonObject().get(s.user(r).get("id").getAsString());
            JsonArray all = own == null ? new JsonArray() : own.getAsJsonArray();
            if (all.size() == 0) throw new StubServer.Fail(2, "Nobody has applied");
            int page = Integer.parseInt(r.param("page", "1"));
            int size = Integer.parseInt(r.param("size", "20"));
            JsonArray result = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) result.add(all.get(i));
            JsonObject reply = new JsonObject();
            reply.add("result", result);
            reply.addProperty("totalCount", all.size());
            return reply;
        });
        s.route("GET", "chat/messages", r -> {
            JsonElement list = s.data.get("chat:messages").getAsJsonObject().get(r.param("userId", ""));
            return list == null ? new JsonArray() : list;
        });
    }

    private static JsonArray web(String base, JsonArray paths) {
        JsonArray urls = new JsonArray();
        for (JsonElement p : paths) urls.add(base + "web/" + p.getAsString());
        return urls;
    }
}

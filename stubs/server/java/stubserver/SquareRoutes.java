package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Routes of the square: "GET square/list" pages the posts (5 a page, newest first, each with
 * its time), "GET square/labels" the topics, "POST square/publish" adds a post of the user whose token
 * the request carries at the front, its media as pictures or as the video's URL, and "GET upload/token" /
 * "GET upload/ossToken" hand out upload credentials valid for an hour (OSS's for the stand-in's object store), whose
 * prefixUrl is where the stand-in serves the stored uploads.
 */
final class SquareRoutes {

    static void register(StubServer s) {
        s.data.put("GET square/labels", JsonParser.parseString("[{\"labelName\":\"music\"},{\"labelName\":\"travel\"}]"));
        JsonArray posts = new JsonArray();
        long now = System.currentTimeMillis();
        for (int i = 1; i <= 7; i++) {
            JsonObject p = new JsonObject();
            p.addProperty("id", i);
            p.addProperty("nickname", "user" + i);
            p.addProperty("content", "post " + i);
            p.addProperty("item_type", i == 2 ? 2 : 1);
            p.addProperty("createTime", now - i * 3600_000L);
            if (i == 2) {
                p.addProperty("url", "http://127.0.0.1/v.mp4");
                p.addProperty("duration", 95_000);
                p.addProperty("coverUrl", "{img}cover.png");
            } else {
                JsonArray images = new JsonArray();
                images.add("{img}cover.png");
                p.add("images", images);
            }
            posts.add(p);
        }
        s.data.put("square posts", posts);
        s.route("GET", "square/list", r -> {
            JsonArray all = s.data.get("square posts").getAsJsonArray();
            int page = Integer.parseInt(r.param("page", "1"));
            JsonArray out = new JsonArray();
            for (int i = (page - 1) * 5; i < Math.min(all.size(), page * 5); i++) out.add(all.get(i));
            return out;
        });
        s.route("POST", "square/publish", r -> {
            JsonObject p = new JsonObject();
            p.addProperty("id", System.currentTimeMillis());
            p.addProperty("content", r.param("content", ""));
            p.addProperty("labelName", r.param("labelName", ""));
            boolean video = "3".equals(r.param("publishType", ""));
            p.addProperty("item_type", video ? 2 : 1);
            p.addProperty("createTime", System.currentTimeMillis());
            JsonObject user = s.user(r);
            p.add("userId", user.get("id"));
            p.add("nickname", user.get("nickname"));
            String media = r.param("media", "");
            if (video) {
                p.addProperty("url", media);
            } else if ("1".equals(r.param("publishType", "")) && !media.isEmpty()) {
                JsonArray images = new JsonArray();
                for (String url : media.split(",")) images.add(url);
                p.add("images", images);
            }
            JsonArray all = s.data.get("square posts").getAsJsonArray();
            JsonArray next = new JsonArray();
            next.add(p);
            next.addAll(all);
            s.data.put("square posts", next);
            return p;
        });
        StubServer.Handler token = r -> {
            JsonObject t = new JsonObject();
            t.addProperty("keyId", "key");
            t.addProperty("keySecret", "secret");
            t.addProperty("sToken", "token");
            t.addProperty("timeOut", System.currentTimeMillis() + 3600_000L);
            t.addProperty("endpoint", "local");
            t.addProperty("bucket", "square");
            t.addProperty("prefixUrl", s.secureUrl() + "cos/square/");
            return t;
        };
        s.route("GET", "upload/token", token);
        // OSS credentials point at the stand-in's object store, with a security token of their own.
        s.route("GET", "upload/ossToken", r -> {
            JsonObject t = (JsonObject) token.handle(r);
            String securityToken = java.util.UUID.randomUUID().toString();
            s.ossTokens.add(securityToken);
            t.addProperty("sToken", securityToken);
            t.addProperty("endpoint", s.baseUrl());
            return t;
        });
    }
}

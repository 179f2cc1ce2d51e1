package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Routes of the IM stand-in (issue 17), which the IM SDK's stand-in (com.tencent.imsdk.v2.V2TIMManager) polls at
 * im.url. Messages are kept in memory in arrival order, each for a group (a room id) or a user; data is the custom
 * data text {"type":N,"data":{...}}.
 * <ul>
 * <li>POST im/send (groupId or userId, from, data): adds a message, as another user or the server would send it.</li>
 * <li>GET im/messages (userId, groups: comma list): the user's and those groups' messages that arrived after the last
 * one this user was answered; {"kicked":true} once after a kick.</li>
 * <li>POST im/kick (userId): ends that user's login at its next poll.</li>
 * </ul>
 */
final class ImRoutes {

    static void register(StubServer s) {
        List<JsonObject> messages = new ArrayList<>();
        Map<String, Integer> seen = new HashMap<>();
        Set<String> kicked = new HashSet<>();
        s.route("POST", "im/send", r -> {
            JsonObject message = new JsonObject();
            message.addProperty("groupId", r.param("groupId", ""));
            message.addProperty("userId", r.param("userId", ""));
            message.addProperty("from", r.param("from", ""));
            message.addProperty("data", r.param("data", "{}"));
            synchronized (messages) {
                message.addProperty("id", String.valueOf(messages.size() + 1));
                messages.add(message);
            }
            return message;
        });
        s.route("GET", "im/messages", r -> {
            String user = r.param("userId", "");
            Set<String> groups = new HashSet<>(Arrays.asList(r.param("groups", "").split(",")));
            JsonObject reply = new JsonObject();
            JsonArray out = new JsonArray();
            synchronized (messages) {
                boolean wasKicked = kicked.remove(user);
                reply.addProperty("kicked", wasKicked);
                for (int i = seen.getOrDefault(user, 0); i < messages.size() && !wasKicked; i++) {
                    JsonObject m = messages.get(i);
                    String group = m.get("groupId").getAsString();
                    if (m.get("userId").getAsString().equals(user) || !group.isEmpty() && groups.contains(group)) out.add(m);
                }
                if (!wasKicked) seen.put(user, messages.size());
            }
            reply.add("messages", out);
            return reply;
        });
        s.route("POST", "im/kick", r -> {
            synchronized (messages) {
                kicked.add(r.param("userId", ""));
            }
            return new JsonObject();
        });
    }
}

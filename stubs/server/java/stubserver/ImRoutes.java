package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Routes of the IM stand-in, which the IM SDK's stand-in (com.tencent.imsdk.v2.V2TIMManager) polls at
 * im.url. Messages are kept in memory in arrival order, each for a group (a room id) or a user; data is the custom
 * data text {"type":N,"data":{...}}.
 * <ul>
 * <li>POST im/send (groupId or userId, from, data): adds a message, as another user or the server would send it.</li>
 * <li>GET im/messages (userId, since, groups: "id:since,..."): the user's messages from the since-th on and each
 * group's from its own since on, which the client saw up to; "last" is the count of messages so far. {"kicked":true}
 * once after a kick.</li>
 * <li>POST im/kick (userId): ends that user's login at its next poll.</li>
 * </ul>
 */
final class ImRoutes {

    static void register(StubServer s) {
        List<JsonObject> messages = new ArrayList<>();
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
            int since = Integer.parseInt(r.param("since", "0"));
            Map<String, Integer> groups = new HashMap<>();
            for (String group : r.param("groups", "").split(",")) {
                int colon = group.indexOf(':');
                if (colon > 0) groups.put(group.substring(0, colon), Integer.parseInt(group.substring(colon + 1)));
            }
            JsonObject reply = new JsonObject();
            JsonArray out = new JsonArray();
            synchronized (messages) {
                boolean wasKicked = kicked.remove(user);
                reply.addProperty("kicked", wasKicked);
                reply.addProperty("last", messages.size());
                for (int i = 0; i < messages.size() && !wasKicked; i++) {
                    JsonObject m = messages.get(i);
                    Integer groupSince = groups.get(m.get("groupId").getAsString());
                    if (m.get("userId").getAsString().equals(user) ? i >= since : groupSince != null && i >= groupSince) out.add(m);
                }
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

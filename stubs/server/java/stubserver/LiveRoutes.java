/*
 * Loads data_live.json into the server's shared data map, where an entry whose key is already
 * there is replaced, then registers the live handlers, which read the "live:rooms", "live:guild"
 * and "live:rank" entries from that map. room() finds the room named by the roomId parameter and
 * listed() keeps the rooms shown in the list; most routes go through one of the two. Rooms are the
 * stored objects, not copies, so a route that changes one changes what later requests see.
 */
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
 * Routes of the live area: rooms, the live centre list, neighbours for swiping, guild
 * info, rank lists, the anchor opening a room. Data: stubs/server/data_live.json ("live:*" entries
 * and plain "METHOD path" reads). A room with "listed": false is left out of the list and has no
 * neighbours; opened rooms are kept in memory.
 */
final class LiveRoutes {

    static void register(StubServer s) {
        try {
            File file = new File(new File(System.getProperty("basedir", "."), "stubs/server"), "data_live.json");
            JsonObject json = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : json.entrySet()) s.data.put(e.getKey(), e.getValue());
        } catch (IOException e) {
            throw new IllegalStateException("data_live.json", e);
        }
        s.route("GET", "live/room/info", r -> room(s, r));
        s.route("GET", "live/room/list", r -> listed(s));
        s.route("GET", "live/room/handover", r -> {
            JsonArray rooms = listed(s);
            // With no roomId the id is 0, which matches only a room whose roomId is 0.
            long id = Long.parseLong(r.param("roomId", "0"));
            JsonObject reply = new JsonObject();
            JsonArray before = new JsonArray();
            JsonArray after = new JsonArray();
            int at = -1;
            // If the requested room is not among the listed rooms, at stays -1, the next loop does
            // not run, and both arrays come back empty.
            for (int i = 0; i < rooms.size(); i++) if (id(rooms.get(i)) == id) at = i;
            // Every other listed room goes into before or after by its list position. For example,
            // listed ids 5, 7, 9 and roomId 7 give before [5] and after [9].
            for (int i = 0; at >= 0 && i < rooms.size(); i++) {
                if (i == at) continue;
                JsonObject info = new JsonObject();
                info.addProperty("roomId", id(rooms.get(i)));
                info.add("img", rooms.get(i).getAsJsonObject().get("roomCover"));
                (i < at ? before : after).add(info);
            }
            reply.add("before", before);
            reply.add("after", after);
            return reply;
        });
        s.route("GET", "live/room/guild", r -> {
            JsonElement guild = s.data.get("live:guild").getAsJsonObject().get(r.param("roomId", "0"));
            if (guild == null) throw new StubServer.Fail(3002, "The guild room is closed");
            return guild;
        });
        s.route("GET", "live/rank", r -> {
            // The key joins both parameters with a colon, so the defaults look up "0:1"; a key
            // that is not stored answers an empty array rather than an error.
            JsonElement list = s.data.get("live:rank").getAsJsonObject().get(r.param("rankTypeVp", "0") + ":" + r.param("rankType", "1"));
            return list == null ? new JsonArray() : list;
        });
        s.route("POST", "live/room/personalized", r -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("roomId", Long.parseLong(r.param("roomId", "0")));
            return reply;
        });
        s.route("POST", "live/anchor/start", r -> {
            JsonObject room = room(s, r);
            // This writes into the room object held in data, so the room stays open for later
            // room/info and anchor/check requests on the same id.
            room.addProperty("open", true);
            return room;
        });
        s.route("GET", "live/anchor/check", r -> {
            JsonElement open = room(s, r).get("open");
            // A room that has never been started has no "open" field and answers 0.
            return open != null && open.getAsBoolean() ? 1 : 0;
        });
    }

    private static JsonObject room(StubServer s, StubServer.Request r) {
        long id = Long.parseLong(r.param("roomId", "0"));
        // This is a linear scan in file order, so the first room with a matching id wins. Unlisted
        // rooms are included, so they can still be read by id.
        for (JsonElement room : s.data.get("live:rooms").getAsJsonArray()) {
            if (id(room) == id) return room.getAsJsonObject();
        }
        throw new StubServer.Fail(3001, "The room does not exist");
    }

    private static JsonArray listed(StubServer s) {
        JsonArray out = new JsonArray();
        for (JsonElement room : s.data.get("live:rooms").getAsJsonArray()) {
            JsonElement listed = room.getAsJsonObject().get("listed");
            // A room with no "listed" field counts as listed.
            if (listed == null || listed.getAsBoolean()) out.add(room);
        }
        return out;
    }

    private static long id(JsonElement room) {
        return room.getAsJsonObject().get("roomId").getAsLong();
    }
}

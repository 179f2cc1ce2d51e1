package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * Routes of the update area. "GET app/update" answers the data entry of that name, which
 * tests may replace in {@link StubServer#data} (without it the server answers an error): by default the
 * server's newest version is the one the app has (3000000), so no update is offered.
 */
final class UpdateRoutes {

    static void register(StubServer s) {
        s.data.put("GET app/update", JsonParser.parseString("{\"versionNum\": 3000000, \"version\": \"3.0.0\", \"describe\": \"\","
                + " \"downloadUrl\": \"\", \"forciblyUpdate\": 0, \"hotVersionNum\": 0, \"hotUserId\": \"-1\"}"));
        s.route("GET", "app/update", r -> {
            JsonElement update = s.data.get("GET app/update");
            if (update == null) throw new StubServer.Fail(500, "no update information");
            return update;
        });
    }
}

package stubserver;

/** Routes of the session area: the logged-in user, and a token the server refuses. */
final class SessionRoutes {

    static void register(StubServer s) {
        // "GET session/user" is a plain read from data.json.
        s.route("GET", "session/expired", r -> {
            throw new StubServer.Fail(1001, "login expired");
        });
    }
}

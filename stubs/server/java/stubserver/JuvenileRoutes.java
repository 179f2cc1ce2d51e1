package stubserver;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes of the juvenile mode. Each user's password and state live in memory, by the id of the user whose
 * token the request carries: the data file's session user starts as its youthModeResp tells (status 1 on, 2 off;
 * password "1" when one is set, which is then the data's "juvenile password"), any other user off and without one.
 * Type 1 opens (setting the password when one is sent), type 3 closes with the password or with the last code that
 * login/sendCode gave out.
 */
final class JuvenileRoutes {

    static void register(StubServer s) {
        Map<String, String> passwords = new HashMap<>();
        Map<String, Integer> statuses = new HashMap<>();
        JsonObject sessionUser = s.data.get("GET session/user").getAsJsonObject();
        JsonObject youth = sessionUser.getAsJsonObject("youthModeResp");
        statuses.put(sessionUser.get("id").getAsString(), youth.get("status").getAsInt());
        if ("1".equals(youth.get("password").getAsString())) {
            passwords.put(sessionUser.get("id").getAsString(), s.data.get("juvenile password").getAsString());
        }
        s.route("POST", "juvenile/update", r -> {
            String pass = r.param("password", "");
            String code = r.param("code", "");
            String user = s.user(r).get("id").getAsString();
            String password = passwords.get(user);
            int status = statuses.getOrDefault(user, 2);
            switch (r.param("type", "")) {
                case "1":
                    if (!pass.isEmpty()) password = pass;
                    if (password == null) throw new StubServer.Fail(2001, "Please set a password first");
                    status = 1;
                    break;
                case "3":
                    if (!code.isEmpty()) {
                        if (!code.equals(LoginRoutes.lastCode)) throw new StubServer.Fail(2003, "Wrong verification code");
                    } else if (password == null || !password.equals(pass)) {
                        throw new StubServer.Fail(2002, "Wrong password");
                    }
                    status = 2;
                    break;
                default:
                    throw new StubServer.Fail(400, "unknown type");
            }
            if (password != null) passwords.put(user, password);
            statuses.put(user, status);
            Map<String, Object> bean = new LinkedHashMap<>();
            bean.put("status", status);
            bean.put("restrictions", List.of(restriction(2, "22-6"), restriction(3, "2400000")));
            return bean;
        });
    }

    private static Map<String, Object> restriction(int type, String value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("type", type);
        m.put("descValue", value);
        return m;
    }
}

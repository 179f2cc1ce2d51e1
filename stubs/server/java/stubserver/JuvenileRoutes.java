package stubserver;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes of the juvenile mode (issue 8). The mode's password and state live in memory, starting as
 * the login user's youthModeResp in data.json tells (status 1 on, 2 off; password "1" when one is
 * set, which is then the data's "juvenile password"): type 1 opens (setting the password when one
 * is sent), type 3 closes with the password or with the last code that login/sendCode gave out.
 */
final class JuvenileRoutes {

    private static String password;
    private static int status;

    static void register(StubServer s) {
        JsonObject youth = s.data.get("GET session/user").getAsJsonObject().getAsJsonObject("youthModeResp");
        status = youth.get("status").getAsInt();
        password = "1".equals(youth.get("password").getAsString()) ? s.data.get("juvenile password").getAsString() : null;
        s.route("POST", "juvenile/update", r -> {
            String pass = r.param("password", "");
            String code = r.param("code", "");
            synchronized (JuvenileRoutes.class) {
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
                Map<String, Object> bean = new LinkedHashMap<>();
                bean.put("status", status);
                bean.put("restrictions", List.of(restriction(2, "22-6"), restriction(3, "2400000")));
                return bean;
            }
        });
    }

    private static Map<String, Object> restriction(int type, String value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("type", type);
        m.put("descValue", value);
        return m;
    }
}

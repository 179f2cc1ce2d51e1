package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Routes of the login screens (issue 8). sendCode makes a 6-digit code for a phone and keeps it
 * in data under "code <areaCode><phone>" (the text message it stands for); login/phone checks it
 * and answers the user of "GET session/user" with that phone; login/visitor gives the device a
 * visitor account and refuses a request without the deviceId header.
 */
final class LoginRoutes {

    static volatile String lastCode;
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(StubServer s) {
        s.route("POST", "login/sendCode", r -> {
            String phone = r.param("phone", "");
            if (phone.length() < 6) throw new StubServer.Fail(1011, "Please enter a valid phone number");
            String code = String.format("%06d", RANDOM.nextInt(1_000_000));
            s.data.put("code " + r.param("areaCode", "") + phone, new JsonPrimitive(code));
            lastCode = code;
            return new LinkedHashMap<>();
        });
        s.route("POST", "login/phone", r -> {
            String phone = r.param("phone", "");
            Object code = s.data.get("code " + r.param("areaCode", "") + phone);
            if (code == null || !((JsonPrimitive) code).getAsString().equals(r.param("code", ""))) {
                throw new StubServer.Fail(1012, "Wrong verification code");
            }
            JsonObject user = s.data.get("GET session/user").getAsJsonObject().deepCopy();
            user.addProperty("phone", Long.parseLong(phone));
            return user;
        });
        s.route("POST", "login/visitor", r -> {
            String device = r.header("deviceId");
            if (device == null || device.isEmpty()) throw new StubServer.Fail(1013, "Unknown device");
            Map<String, Object> visitor = new LinkedHashMap<>();
            visitor.put("imPassword", "im-" + Integer.toHexString(device.hashCode()));
            visitor.put("userId", 900_000 + (device.hashCode() & 0xffff));
            return visitor;
        });
    }
}

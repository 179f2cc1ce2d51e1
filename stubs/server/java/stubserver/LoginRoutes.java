package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Routes of the login screens. sendCode makes a 6-digit code for a phone and keeps it
 * in data under "code <areaCode><phone>" (the text message it stands for); login/phone checks it
 * and answers the user of that phone: "GET session/user" for its phone, else the user registered
 * for the phone on its first login (kept under "user <phone>"); login/visitor gives the device a
 * visitor account and refuses a request without the deviceId header.
 */
final class LoginRoutes {

    static volatile String lastCode;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final AtomicLong NEXT_USER_ID = new AtomicLong(10_001);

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
            JsonElement code = s.data.get("code " + r.param("areaCode", "") + phone);
            if (code == null || !code.getAsString().equals(r.param("code", ""))) {
                throw new StubServer.Fail(1012, "Wrong verification code");
            }
            JsonObject known = s.data.get("GET session/user").getAsJsonObject();
            if (phone.equals(known.get("phone").getAsString())) return known;
            return s.data.computeIfAbsent("user " + phone, p -> {
                long id = NEXT_USER_ID.getAndIncrement();
                JsonObject user = new JsonObject();
                user.addProperty("id", id);
                user.addProperty("numId", id);
                user.addProperty("nickname", "User " + id);
                // the new user's profile, as user/info answers it
                s.data.get("users").getAsJsonObject().add(String.valueOf(id), user.deepCopy());
                user.addProperty("token", "tok-" + id);
                user.addProperty("phone", Long.parseLong(phone));
                user.addProperty("imPassword", "im-" + id);
                return user;
            });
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

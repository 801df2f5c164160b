// Part of the stand-in for the app's HTTP server: a plain stand-in for the sign-in service
// (area codes, verify settings, SMS codes printed to System.out instead of sent, logins, passwords,
// registration, push id binding and the pushes a device fetches, logout).
package stubserver;

import com.google.gson.*;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import static stubserver.StubServer.*;

class LoginApis {
    static final String KEY_VERIFY = "ZlmVerify2026Key", KEY_SENDSMS = "ZlmSendSms2026Ky",
            KEY_SETPWD = "ZlmSetPwd2026Key", KEY_PWDLOGIN = "ZlmPwdLogin2026K";

    /** Phones ending with this digit must pass the slider check page before a code is sent. */
    static final String CHECK_DIGIT = "9";

    static void register(StubServer s) {
        State st = s.state;

        s.api("login/getAreaCode", r -> {
            JsonArray common = new JsonArray(), all = new JsonArray();
            for (JsonElement e : arr(st.login, "areas")) {
                JsonObject a = e.getAsJsonObject();
                String name = r.pick(a.get("name")).getAsString(), v = str(a, "value");
                JsonObject item = o("name1", name + " +" + v, "name", "+" + v, "value", v, "choose", str(a, "lang").equals(r.lang) ? 1 : 0);
                all.add(item);
                if (num(a, "common") == 1) common.add(item.deepCopy());
            }
            common.add(o("name1", r.text("moreAreas"), "name", "", "value", "", "choose", 0));
            JsonArray codes = new JsonArray();
            codes.add(o("t", "common", "l", common));
            codes.add(o("t", "all", "l", all));
            return o("codes", codes);
        });

        s.api("login/getVerifySet", r -> {
            checkKey(r, KEY_VERIFY);
            String pc = r.need("phoneCode"), phone = r.need("phone");
            JsonObject v = st.login.getAsJsonObject("verify");
            boolean check = phone.endsWith(CHECK_DIGIT);
            String token = check ? "vt" + st.token() : "";
            if (check) st.checkTokens.put(token, pc + "," + phone);
            return o("t", check ? "1" : "0", "token", token, "appkey", v.get("appkey"), "scene", v.get("scene"),
                    "url", check ? "@/h5/check/slide" : "",
                    "verifyTime", str(v, "verifyTime"), "userType", st.pwds.containsKey(pc + "," + phone) ? "2" : "1",
                    "alertObj", v.get("alertObj"), "passwordTip1", v.get("passwordTip1"), "passwordTip2", v.get("passwordTip2"));
        });

        s.api("login/sendSms", r -> {
            checkKey(r, KEY_SENDSMS);
            String pc = r.need("phoneCode"), phone = r.need("phone");
            if (phone.endsWith(CHECK_DIGIT)) {
                String key = st.checkTokens.remove(r.get("verify_token"));
                if (!(pc + "," + phone).equals(key) || r.get("sessionid").isEmpty() || r.get("sig").isEmpty())
                    throw new Fail(400, "needCheck");
            }
            State.Sms m = new State.Sms();
            m.phoneCode = pc;
            m.code = String.format("%06d", st.random.nextInt(1000000));
            m.ticket = "pt" + st.token();
            st.sms.put(phone, m);
            System.out.println("[stub sms] +" + pc + " " + phone + " code " + m.code);
            return o("t", m.ticket);
        });

        s.api("login/loginBySms", r -> {
            String pc = r.need("phoneCode"), phone = r.need("phone");
            checkCode(st, pc, phone, r.get("code"));
            JsonObject u = st.userByPhone(pc, phone);
            if (u == null) return newcomer(st);
            st.sms.get(phone).used = true;
            return login(st, u);
        });

        s.api("login/setPwd", r -> {
            checkKey(r, KEY_SETPWD);
            String pc = r.need("phoneCode"), phone = r.need("phone");
            State.Sms m = st.sms.get(phone);
            if (m == null || !m.phoneCode.equals(pc) || !m.ticket.equals(r.get("pwdCode"))) throw new Fail(400, "badPwdCode");
            String p1 = r.get("pwd1");
            if (p1.isEmpty() || !p1.equals(r.get("pwd2"))) throw new Fail(400, "pwdMismatch");
            st.pwds.put(pc + "," + phone, p1);
            JsonObject u = st.userByPhone(pc, phone);
            return u == null ? newcomer(st) : login(st, u);
        });

        s.api("login/pwdLogin", r -> {
            checkKey(r, KEY_PWDLOGIN);
            String pc = r.need("phoneCode"), phone = r.need("phone");
            JsonObject u = st.userByPhone(pc, phone);
            if (u == null) throw new Fail(400, "notRegistered");
            String pwd = st.pwds.get(pc + "," + phone);
            if (pwd == null) throw new Fail(400, "noPassword");
            if (!pwd.equals(r.get("pwd"))) throw new Fail(400, "wrongPwd");
            return login(st, u);
        });

        s.api("login/register", r -> {
            String pc = r.need("phoneCode"), phone = r.need("phone");
            checkCode(st, pc, phone, r.get("code"));
            if (st.userByPhone(pc, phone) != null) throw new Fail(400, "registered");
            String identity = r.get("identity"), language = r.get("language"), currency = r.get("currency");
            if (!inList(st, "identitys", identity) || !inList(st, "langs", language) || !inList(st, "currencys", currency))
                throw new Fail(400, "pickAll");
            String uid = String.valueOf(st.nextUid++);
            JsonObject u = o("uid", uid, "name", r.text("newUser", phone.substring(Math.max(0, phone.length() - 4))),
                    "avatar", "@/files/avatar0.png", "phone", phone, "phoneCode", pc, "vip", 0, "auth", 0,
                    "identity", identity, "language", language, "currency", currency, "area", "");
            st.users.put(uid, u);
            st.sms.get(phone).used = true;
            return login(st, u);
        });

        s.api("login/bindPushId", r -> {
            JsonObject u = r.user();
            for (JsonObject other : st.users.values()) if (r.get("registrationId").equals(str(other, "pushId"))) other.remove("pushId");
            u.addProperty("pushId", r.get("registrationId"));
            st.pushed.put(str(u, "uid"), st.pushes.getOrDefault(str(u, "uid"), List.of()).size());
            return o("uid", str(u, "uid"), "registrationId", r.get("registrationId"));
        });

        // The push service: a device fetches the pushes made for its user since the last fetch (or its binding).
        s.api("push/receive", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject u : st.users.values()) {
                if (!r.need("registrationId").equals(str(u, "pushId"))) continue;
                List<String> all = s.pushes(str(u, "uid"));
                for (int i = st.pushed.getOrDefault(str(u, "uid"), 0); i < all.size(); i++) out.add(all.get(i));
                st.pushed.put(str(u, "uid"), all.size());
            }
            return out;
        });

        s.api("login/loginOut", r -> {
            r.user();
            st.tokens.remove(r.get("token"));
            return new JsonObject();
        });
    }

    /** Decrypts secretKey (URL-encoded Base64 of AES/CBC, IV = key) and compares it with "phoneCode,phone". */
    static void checkKey(Req r, String key) throws Fail {
        String v = r.get("secretKey");
        if (v.contains("%")) v = Req.dec(v);
        String plain = null;
        try {
            byte[] k = key.getBytes(StandardCharsets.US_ASCII);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(k));
            plain = new String(c.doFinal(Base64.getDecoder().decode(v.replace(' ', '+'))), StandardCharsets.UTF_8);
        } catch (Exception ignored) {
        }
        if (!(r.get("phoneCode") + "," + r.get("phone")).equals(plain)) throw new Fail(403, "badKey");
    }

    static void checkCode(State st, String pc, String phone, String code) throws Fail {
        State.Sms m = st.sms.get(phone);
        if (m == null || m.used || !m.phoneCode.equals(pc) || !m.code.equals(code)) throw new Fail(400, "wrongCode");
    }

    static boolean inList(State st, String list, String id) {
        for (JsonElement e : arr(st.login, list)) if (str(e.getAsJsonObject(), "k").equals(id)) return true;
        return false;
    }

    /** A fresh token for the user: the LoginBySmsApi.DataBean answer. */
    static JsonObject login(State st, JsonObject u) {
        String token = "u" + str(u, "uid") + st.token();
        st.tokens.put(token, str(u, "uid"));
        return o("isLogin", "1", "u", token, "uid", str(u, "uid"), "avatar", u.get("avatar"));
    }

    /** An unknown phone: the lists the registration screen offers. */
    static JsonObject newcomer(State st) {
        return o("isLogin", "0", "identitys", st.login.get("identitys"), "langs", st.login.get("langs"), "currencys", st.login.get("currencys"));
    }
}

// Stand-in server (not the real one): product login, the image check code and the token check.
package stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

/** POST /rs/m/security/login and GET|POST /picCheckCode.img. */
public class SecurityApi {
    /** Wrong passwords in a row after which a user must also give the image check code. */
    static final int TRIES_BEFORE_CHECK_CODE = 3;

    private final Store store;
    private final Map<String, Integer> failures = new ConcurrentHashMap<>();
    /** check-code session cookie -> code shown in its image */
    private final Map<String, String> checkCodes = new ConcurrentHashMap<>();
    private final Random random = new Random();

    public SecurityApi(Store store) {
        this.store = store;
    }

    public void register() {
        Main.ROUTES.put("/rs/m/security/login", this::login);
        Main.ROUTES.put("/picCheckCode.img", this::checkCode);
    }

    /** The user whose token the request carries, or null after replying 1001 (not logged in or token replaced). */
    public static JSONObject auth(Store store, Http h) throws java.io.IOException {
        JSONObject user = store.userByToken(h.header("securityToken"));
        if (user == null) h.fail("1001", "未登录或登录已失效");
        return user;
    }

    void login(Http h) throws Exception {
        JSONObject req = h.json();
        String name = req.getString("username");
        JSONObject user = name == null ? null : store.userByName(name);
        String key = name == null ? "" : name.toLowerCase();
        if (failures.getOrDefault(key, 0) >= TRIES_BEFORE_CHECK_CODE) {
            String code = checkCodes.remove(String.valueOf(session(h)));
            if (code == null || !code.equalsIgnoreCase(req.getString("checkCode"))) {
                h.fail("1008", "验证码错误");
                return;
            }
        }
        if (user == null || !user.getString("password").equals(req.getString("password"))) {
            System.out.println("login " + key + ": wrong password " + failures.merge(key, 1, Integer::sum));
            h.fail("1003", "用户名或密码错误");
            return;
        }
        failures.remove(key);
        h.ok(oaUser(user, store.newToken(user)));
    }

    /** The User bean the app parses (libs.http.bean.User). buyProduct is not part of it. */
    JSONObject oaUser(JSONObject u, String token) {
        JSONObject o = new JSONObject(true);
        o.put("userId", u.getString("uuid"));
        o.put("domainId", "oa.test");
        o.put("userCode", u.getString("jobNumber"));
        o.put("username", u.getString("username"));
        o.put("fullName", u.getString("fullName"));
        o.put("mainAccount", u.getString("username"));
        o.put("domainName", "oa.test");
        o.put("admin", false);
        o.put("accountNonExpired", true);
        o.put("credentialsNonExpired", true);
        o.put("accountNonLocked", true);
        o.put("enabled", true);
        o.put("language", "zh_CN");
        JSONObject a = new JSONObject(true);
        a.put("securityToken", token);
        a.put("sessionId", token);
        a.put("accessMethod", 1);
        a.put("menuCodes", new JSONArray());
        JSONArray duties = u.getJSONArray("duties");
        a.put("orgId", duties == null || duties.isEmpty() ? "" : duties.getJSONObject(0).getString("dept"));
        a.put("domainName", "oa.test");
        a.put("mainAccount", u.getString("username"));
        o.put("attributes", a);
        return o;
    }

    /** A new code per request, drawn into a PNG; the session cookie ties it to the next login. */
    void checkCode(Http h) throws Exception {
        String session = session(h);
        if (session == null) {
            session = store.newId();
            h.ex.getResponseHeaders().add("Set-Cookie", "CHECKCODE=" + session + "; Path=/");
        }
        String code = String.format("%04d", random.nextInt(10000));
        checkCodes.put(session, code);
        System.out.println("check code " + code + " for session " + session);
        BufferedImage img = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 80, 30);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 22));
        g.drawString(code, 8, 23);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        h.send(200, "image/png", out.toByteArray());
    }

    static String session(Http h) {
        String cookie = h.header("Cookie");
        if (cookie == null) return null;
        for (String c : cookie.split(";")) {
            String[] kv = c.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("CHECKCODE")) return kv[1];
        }
        return null;
    }
}

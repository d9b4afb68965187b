// Stand-in server (not the real one): bulletins: list, detail with attachments in the file service, unread count, read state per user.
package stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** /bulletin/rs/m/bulletin/mobileBulletinService/*; bulletins from bulletins.json, newest first. */
public class BulletinApi {
    static final String P = "/bulletin/rs/m/bulletin/mobileBulletinService/";

    private final Store store;
    private final List<JSONObject> bulletins = new ArrayList<>();
    /** user name -> ids of the bulletins the user has read */
    private final Map<String, Set<String>> read = new ConcurrentHashMap<>();

    public BulletinApi(Store store) throws Exception {
        this.store = store;
        FileApi fs = new FileApi(store);
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (Object o : store.load("bulletins.json")) {
            JSONObject b = (JSONObject) o;
            b.put("publishTime", fmt.parse(b.getString("publishTime")).getTime());
            for (Object a : b.getJSONArray("atts")) {
                JSONObject att = (JSONObject) a;
                String seed = (String) att.remove("seedFile");
                // an attachment without seed bytes is one the file service no longer holds
                byte[] data = seed == null ? new byte[0] : Files.readAllBytes(new File(store.dataDir, "files/" + seed).toPath());
                att.put("documentId", seed == null ? "gone-" + store.newId() : fs.store(data, att.getString("fileName"), null, "bulletin").getString("fileId"));
                att.put("fileSize", (long) data.length);
            }
            bulletins.add(b);
            Notices.bulletin(store, b);
        }
        bulletins.sort((x, y) -> Long.compare(y.getLongValue("publishTime"), x.getLongValue("publishTime")));
    }

    public void register() {
        Main.ROUTES.put(P + "queryBulletins", this::query);
        Main.ROUTES.put(P + "getBulletinDetail", this::detail);
        Main.ROUTES.put(P + "countUnread", this::countUnread);
        Main.ROUTES.put(P + "markRead", this::markRead);
    }

    Set<String> readBy(JSONObject user) {
        return read.computeIfAbsent(user.getString("username"), k -> ConcurrentHashMap.newKeySet());
    }

    /** The bulletins addressed to this user: those without receivers go to everyone. */
    List<JSONObject> visible(JSONObject user) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject b : bulletins) {
            JSONArray to = b.getJSONArray("receivers");
            if (to == null || to.contains(user.getString("username"))) l.add(b);
        }
        return l;
    }

    /** A bulletin as this user sees it: with its read flag, without content and attachments unless full. */
    JSONObject view(JSONObject b, JSONObject user, boolean full) {
        JSONObject o = new JSONObject(true);
        for (String k : new String[]{"bulletinId", "subject", "publisher", "publishTime"}) o.put(k, b.get(k));
        o.put("read", readBy(user).contains(b.getString("bulletinId")));
        if (full) {
            o.put("content", b.get("content"));
            o.put("atts", b.get("atts"));
        }
        return o;
    }

    void query(Http h) throws Exception {
        JSONObject user = SecurityApi.auth(store, h);
        if (user == null) return;
        int page = Math.max(1, parse(h.param("page"), 1)), rows = Math.max(1, parse(h.param("rows"), 20));
        List<JSONObject> mine = visible(user);
        JSONArray results = new JSONArray();
        for (int i = (page - 1) * rows; i < Math.min(mine.size(), page * rows); i++) results.add(view(mine.get(i), user, false));
        JSONObject o = new JSONObject(true);
        o.put("page", page);
        o.put("lastPage", page * rows >= mine.size());
        o.put("results", results);
        h.ok(o);
    }

    JSONObject find(JSONObject user, String id) {
        for (JSONObject b : visible(user)) if (b.getString("bulletinId").equals(id)) return b;
        return null;
    }

    void detail(Http h) throws Exception {
        JSONObject user = SecurityApi.auth(store, h);
        if (user == null) return;
        JSONObject b = find(user, String.valueOf(h.param("bulletinId")));
        if (b == null) h.fail("6001", "公告不存在");
        else h.ok(view(b, user, true));
    }

    void countUnread(Http h) throws Exception {
        JSONObject user = SecurityApi.auth(store, h);
        if (user == null) return;
        int n = 0;
        for (JSONObject b : visible(user)) if (!readBy(user).contains(b.getString("bulletinId"))) n++;
        h.ok(n);
    }

    void markRead(Http h) throws Exception {
        JSONObject user = SecurityApi.auth(store, h);
        if (user == null) return;
        JSONObject b = find(user, String.valueOf(h.param("bulletinId")));
        if (b == null) {
            h.fail("6001", "公告不存在");
            return;
        }
        readBy(user).add(b.getString("bulletinId"));
        h.ok(null);
    }

    static int parse(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }
}

// Stand-in server (not the real one): the state every stand-in API reads and changes.
package stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/** Users, departments and positions from the seed data; login tokens; stored files. */
public class Store {
    public final File dataDir;
    public final File fileDir;
    public final JSONArray users;
    public final JSONArray departments;
    public final JSONArray positions;
    /** token -> user; one token per login, so the products and the mail module of one client keep theirs side by side. */
    private final Map<String, JSONObject> tokens = new ConcurrentHashMap<>();
    /** fileId -> stored file's metadata {fileId, fileName, fileMimeType, fileSize, createTime, owner, path}. */
    public final Map<String, JSONObject> files = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(System.currentTimeMillis());

    public Store(File dataDir, File fileDir) throws IOException {
        this.dataDir = dataDir;
        this.fileDir = fileDir;
        fileDir.mkdirs();
        users = load("users.json");
        departments = load("departments.json");
        positions = load("positions.json");
    }

    public JSONArray load(String name) throws IOException {
        File f = new File(dataDir, name);
        return f.exists() ? JSON.parseArray(new String(Files.readAllBytes(f.toPath()), "UTF-8")) : new JSONArray();
    }

    public JSONObject userByName(String username) {
        for (int i = 0; i < users.size(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (u.getString("username").equalsIgnoreCase(username)) return u;
        }
        return null;
    }

    public JSONObject userById(int id) {
        for (int i = 0; i < users.size(); i++) {
            if (users.getJSONObject(i).getIntValue("id") == id) return users.getJSONObject(i);
        }
        return null;
    }

    public JSONObject userByUuid(String uuid) {
        for (int i = 0; i < users.size(); i++) {
            if (users.getJSONObject(i).getString("uuid").equals(uuid)) return users.getJSONObject(i);
        }
        return null;
    }

    public String newToken(JSONObject user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        return token;
    }

    public JSONObject userByToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    public String newId() {
        return Long.toString(ids.incrementAndGet());
    }
}

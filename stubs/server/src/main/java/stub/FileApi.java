// Stand-in server (not the real one): the shared file service (fs): upload, download, copy, size limit.
package stub;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

/** /fs/rs/m/fs/mFileService/* and mFileHelper/getFileLimitSize; files kept on disk. */
public class FileApi {
    /** The largest file a user may upload, in bytes. */
    static final long FILE_LIMIT = 50L * 1024 * 1024;

    private final Store store;

    public FileApi(Store store) {
        this.store = store;
    }

    public void register() {
        Main.ROUTES.put("/fs/rs/m/fs/mFileService/upload", this::upload);
        // Temp uploads go through the same handler, so they are kept like any other upload.
        Main.ROUTES.put("/fs/rs/m/fs/mFileService/uploadTemp", this::upload);
        Main.ROUTES.put("/fs/rs/m/fs/mFileService/copy", this::copy);
        Main.ROUTES.put("/fs/rs/m/fs/mFileService/download", this::download);
        Main.ROUTES.put("/fs/rs/m/fs/mFileHelper/getFileLimitSize", this::limit);
        Main.ROUTES.put("/fs/file/previewFilePublic", this::preview);
    }

    void upload(Http h) throws Exception {
        if (!signed(h, SecurityApi.auth(store, h))) return;
        byte[] data = h.parts.get("is");
        if (data == null) {
            h.fail("5001", "没有文件");
            return;
        }
        if (data.length > FILE_LIMIT) {
            h.fail("5002", "文件超过大小限制");
            return;
        }
        h.ok(serverFile(store(data, h.param("fileName"), h.param("fileMimeType"), h.param("userId"))));
    }

    /** The app signs every fs call (FileUrlHelper.buildUrlMd5): s = MD5(the caller's user id + t + salt). */
    static boolean signed(Http h, JSONObject user) throws Exception {
        if (user == null) return false;
        byte[] d = MessageDigest.getInstance("MD5").digest((user.getString("uuid") + h.param("t") + "SALT_PLACEHOLDER").getBytes(StandardCharsets.UTF_8));
        if (h.param("t") != null && String.format("%032x", new BigInteger(1, d)).equals(h.param("s"))) return true;
        h.fail("1003", "签名错误");
        return false;
    }

    /** Keeps the bytes under a new file id and returns its metadata. */
    public JSONObject store(byte[] data, String name, String mime, String owner) throws Exception {
        String id = store.newId();
        File f = new File(store.fileDir, id);
        Files.write(f.toPath(), data);
        JSONObject meta = new JSONObject(true);
        meta.put("fileId", id);
        meta.put("fileName", name);
        meta.put("fileMimeType", mime);
        meta.put("fileSize", (long) data.length);
        meta.put("createTime", System.currentTimeMillis());
        meta.put("owner", owner);
        meta.put("path", f.getPath());
        store.files.put(id, meta);
        return meta;
    }

    static JSONObject serverFile(JSONObject meta) {
        JSONObject o = new JSONObject(true);
        o.put("fileId", meta.getString("fileId"));
        o.put("createTime", meta.getLongValue("createTime"));
        return o;
    }

    void copy(Http h) throws Exception {
        if (!signed(h, SecurityApi.auth(store, h))) return;
        JSONObject meta = store.files.get(String.valueOf(h.param("fileId")));
        if (meta == null) {
            h.fail("5000", "文件不存在");
            return;
        }
        byte[] data = Files.readAllBytes(new File(meta.getString("path")).toPath());
        h.ok(serverFile(store(data, meta.getString("fileName"), meta.getString("fileMimeType"), h.param("targetUserId"))));
    }

    void download(Http h) throws Exception {
        if (!signed(h, SecurityApi.auth(store, h))) return;
        sendFile(h, h.param("fileId"));
    }

    void preview(Http h) throws Exception {
        // Preview checks neither login nor signature: any caller with a file id gets the bytes.
        sendFile(h, h.param("fileId"));
    }

    void sendFile(Http h, String fileId) throws Exception {
        JSONObject meta = fileId == null ? null : store.files.get(fileId);
        if (meta == null) {
            h.fail("5000", "文件不存在");
            return;
        }
        String mime = meta.getString("fileMimeType");
        // An empty MIME type, or one containing json, is sent as application/octet-stream.
        h.send(200, mime == null || mime.isEmpty() || mime.contains("json") ? "application/octet-stream" : mime,
                Files.readAllBytes(new File(meta.getString("path")).toPath()));
    }

    void limit(Http h) throws Exception {
        if (!signed(h, SecurityApi.auth(store, h))) return;
        h.ok(FILE_LIMIT);
    }
}

// Stand-in server (not the real one): the cloud disk: folders and files per user, listing, search, upload, delete, download, space.
package stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** /clouddisk/rs/m/clouddisk/mobileClouddiskService/*; seed folders and files from clouddisk.json, bytes in the file service. */
public class CloudDiskApi {
    static final String P = "/clouddisk/rs/m/clouddisk/mobileClouddiskService/";
    static final String ROOT = "-1";

    private final Store store;
    private final FileApi fs;
    /** Every user's folders {folderId, parentId, oldFolderName, owner, createTime} and files {fileId, folderId, fileName, fileSize, createTime, owner}. */
    private final List<JSONObject> folders = new ArrayList<>();
    private final List<JSONObject> files = new ArrayList<>();
    private final JSONObject space;

    public CloudDiskApi(Store store) throws Exception {
        this.store = store;
        this.fs = new FileApi(store);
        JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(new File(store.dataDir, "clouddisk.json").toPath()), StandardCharsets.UTF_8));
        space = seed.getJSONObject("totalSize");
        for (Object o : seed.getJSONArray("folders")) {
            JSONObject f = (JSONObject) o;
            // Seed folders are stamped with the start-up time, so their createTime changes each
            // time this stub starts.
            f.put("createTime", System.currentTimeMillis());
            folders.add(f);
        }
        for (Object o : seed.getJSONArray("files")) {
            JSONObject f = (JSONObject) o;
            byte[] data = Files.readAllBytes(new File(store.dataDir, "files/" + f.getString("seedFile")).toPath());
            add(f.getString("owner"), f.getString("folderId"), f.getString("fileName"), null, data);
        }
    }

    public void register() {
        Main.ROUTES.put(P + "queryCloudFiles", this::query);
        Main.ROUTES.put(P + "searchCloudFiles", this::search);
        Main.ROUTES.put(P + "uploadCloudFile", this::upload);
        Main.ROUTES.put(P + "deleteCloudFiles", this::delete);
        Main.ROUTES.put(P + "downloadCloudFile", this::download);
        Main.ROUTES.put(P + "getCloudSpace", this::space);
    }

    synchronized JSONObject add(String owner, String folderId, String name, String mime, byte[] data) throws Exception {
        JSONObject meta = fs.store(data, name, mime, owner);
        JSONObject f = new JSONObject(true);
        f.put("fileId", meta.getString("fileId"));
        f.put("fileName", name);
        f.put("folderId", folderId);
        f.put("fileSize", (long) data.length);
        f.put("createTime", meta.getLongValue("createTime"));
        // The download link always names one fixed host and the unsigned preview route of FileApi,
        // whatever host the request came in on.
        f.put("downloadUrl", "http://ioa.oa.test/fs/file/previewFilePublic?fileId=" + meta.getString("fileId"));
        f.put("owner", owner);
        files.add(f);
        return f;
    }

    JSONObject folder(String owner, String id) {
        for (JSONObject f : folders) {
            if (f.getString("owner").equals(owner) && f.getString("folderId").equals(id)) return f;
        }
        return null;
    }

    JSONObject file(String owner, String id) {
        for (JSONObject f : files) {
            if (f.getString("owner").equals(owner) && f.getString("fileId").equals(id)) return f;
        }
        return null;
    }

    /** The folder's own folders and files, or null when the user has no such folder. */
    synchronized JSONObject listing(String owner, String folderId) {
        // Folder id "-1" is the root, which has no folder record; any other id must be one of the
        // caller's own folders.
        if (!ROOT.equals(folderId) && folder(owner, folderId) == null) return null;
        JSONArray fo = new JSONArray(), fi = new JSONArray();
        for (JSONObject f : folders) {
            if (f.getString("owner").equals(owner) && f.getString("parentId").equals(folderId)) fo.add(view(f));
        }
        for (JSONObject f : files) {
            if (f.getString("owner").equals(owner) && f.getString("folderId").equals(folderId)) fi.add(f);
        }
        JSONObject o = new JSONObject(true);
        o.put("cloudFolders", fo);
        o.put("cloudFiles", fi);
        return o;
    }

    /** A folder as the app shows it: item count and the bytes below it. */
    JSONObject view(JSONObject f) {
        JSONObject o = new JSONObject(true);
        o.putAll(f);
        String owner = f.getString("owner"), id = f.getString("folderId");
        int count = 0;
        long used = 0;
        for (JSONObject c : folders) if (c.getString("owner").equals(owner) && c.getString("parentId").equals(id)) count++;
        for (JSONObject c : files) {
            if (c.getString("owner").equals(owner) && c.getString("folderId").equals(id)) count++;
            if (c.getString("owner").equals(owner) && below(owner, c.getString("folderId"), id)) used += c.getLongValue("fileSize");
        }
        o.put("totalCount", count);
        o.put("usedSpace", used);
        o.put("creatorId", owner);
        return o;
    }

    /** Whether folder id lies in (or is) folder top. */
    boolean below(String owner, String id, String top) {
        while (id != null && !ROOT.equals(id)) {
            if (id.equals(top)) return true;
            JSONObject f = folder(owner, id);
            id = f == null ? null : f.getString("parentId");
        }
        return ROOT.equals(top);
    }

    long used(String owner) {
        long used = 0;
        for (JSONObject f : files) if (f.getString("owner").equals(owner)) used += f.getLongValue("fileSize");
        return used;
    }

    long total(String owner) {
        Long t = space.getLong(owner);
        // The quota is the caller's entry in the seed's totalSize, else the "*" entry; upload
        // treats -1 as no limit, so with a total of -1 any size is accepted.
        return t == null ? space.getLongValue("*") : t;
    }

    void query(Http h) throws Exception {
        JSONObject user = SecurityApi.auth(store, h);
        if (user == null) return;
        JSONObject o = listing(user.getString("username"), String.valueOf(h.param("folderId")));
        if (o == null) h.fail("4001", "文件夹不存在");
        else h.ok(o);
    }

    /** Folders and files below folderId whose names hold the keyword, as JSON text. */
    synchronized void search(Http h) throws Exception {
        JSONObject user = SecurityApi.auth(store, h);
        if (user == null) return;
        String owner = user.getString("username"), top = String.valueOf(h.param("folderId"));
        String key = URLDecoder.decode(String.valueOf(h.param("keyword")), StandardCharsets.UTF_8).toUpperCase();
        JSONArray fo = new JSONArray(), fi = new JSONArray();
        for (JSONObject f : folders) {
            if (f.getString("owner").equals(owner) && below(owner, f.getString("parentId"), top)
                    && f.getString("oldFolderName").toUpperCase().contains(key)) fo.add(view(f));
        }
        for (JSONObject f : files) {
            if (f.getString("owner").equals(owner) && below(owner, f.getString("folderId"), top)
                    && f.getString("fileName").toUpperCase().contains(key)) fi.add(f);
        }
        JSONObject o = new JSONObject(true);
        o.put("cloudFolders", fo);
        o.put("cloudFiles", fi);
        h.ok(o.toJSONString());
    }

    void upload(Http h) throws Exception {
        JSONObject user = SecurityApi.auth(store, h);
        if (user == null) return;
        String owner = user.getString("username"), folderId = String.valueOf(h.param("folderId"));
        byte[] data = h.parts.get("file");
        if (data == null) {
            h.fail("4002", "没有文件");
        } else if (!ROOT.equals(folderId) && folder(owner, folderId) == null) {
            h.fail("4001", "文件夹不存在");
        } else if (total(owner) != -1 && used(owner) + data.length > total(owner)) {
            h.fail("4003", "云盘空间不足");
        } else {
            // the app encodes the name once itself before the query encodes it again
            String name = URLDecoder.decode(String.valueOf(h.param("fileName")), StandardCharsets.UTF_8);
            h.ok(add(owner, folderId, name, h.param("fileMimeType"), data));
        }
    }

    synchronized void delete(Http h) throws Exception {
        JSONObject user = SecurityApi.auth(store, h);
        if (user == null) return;
        String owner = user.getString("username");
        JSONObject req = h.json();
        JSONArray fileIds = req.getJSONArray("cloudFileIds"), folderIds = req.getJSONArray("cloudFolderIds");
        List<String> gone = new ArrayList<>();
        // Only the caller's own folders are taken; unknown folder ids are skipped without an
        // error.
        if (folderIds != null) for (Object id : folderIds) if (folder(owner, String.valueOf(id)) != null) gone.add(String.valueOf(id));
        List<JSONObject> dropFolders = new ArrayList<>(), dropFiles = new ArrayList<>();
        for (JSONObject f : folders) {
            for (String g : gone) if (f.getString("owner").equals(owner) && below(owner, f.getString("folderId"), g)) dropFolders.add(f);
        }
        for (JSONObject f : files) {
            boolean drop = fileIds != null && fileIds.contains(f.getString("fileId"));
            for (String g : gone) drop |= below(owner, f.getString("folderId"), g);
            if (f.getString("owner").equals(owner) && drop) dropFiles.add(f);
        }
        folders.removeAll(dropFolders);
        files.removeAll(dropFiles);
        for (JSONObject f : dropFiles) {
            // The bytes are also dropped from the shared file store, so the preview link and any
            // fs download of that file id stop working.
            JSONObject meta = store.files.remove(f.getString("fileId"));
            if (meta != null) new File(meta.getString("path")).delete();
        }
        h.ok(null);
    }

    void download(Http h) throws Exception {
        JSONObject user = SecurityApi.auth(store, h);
        if (user == null) return;
        JSONArray ids = h.json().getJSONArray("cloudFileIds");
        JSONObject f = ids == null || ids.isEmpty() ? null : file(user.getString("username"), ids.getString(0));
        if (f == null) h.fail("4004", "文件不存在");
        else fs.sendFile(h, f.getString("fileId"));
    }

    void space(Http h) throws Exception {
        JSONObject user = SecurityApi.auth(store, h);
        if (user == null) return;
        JSONObject o = new JSONObject(true);
        o.put("totalSize", total(user.getString("username")));
        o.put("usedSize", used(user.getString("username")));
        h.ok(o);
    }
}

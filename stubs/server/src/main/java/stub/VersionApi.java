// Stand-in server (not the real one): the app version check (VersionDetection) over HTTPS with its own certificate,
// on the HTTPS server that also serves the OA routes (Main.ROUTES) for https://ioa.oa.test.
package stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * POST https://www.company.example/Official/DownApi (form type, version) answers the latest version of data/versions.json.
 * The key pair is made with keytool on first start (target/tls/server.p12); target/tls/trust.p12 holds its certificate
 * for clients to trust (-Djavax.net.ssl.trustStore=..., password "changeit").
 */
public class VersionApi {
    static final char[] PASS = "changeit".toCharArray();
    final JSONArray versions;
    final File tls;

    public VersionApi(Store store) throws IOException {
        versions = JSON.parseArray(new String(Files.readAllBytes(new File(store.dataDir, "versions.json").toPath()), StandardCharsets.UTF_8));
        tls = new File(store.dataDir.getParentFile(), "target/tls");
    }

    public void start() throws Exception {
        File server = new File(tls, "server.p12");
        if (!server.isFile()) makeKeys(server);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(server)) {
            ks.load(in, PASS);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stub.httpsPort", 443)), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.setExecutor(Executors.newCachedThreadPool());
        https.createContext("/Official/DownApi", ex -> {
            try {
                latest(new Http(ex));
            } catch (Throwable e) {
                e.printStackTrace();
                ex.sendResponseHeaders(500, -1);
                ex.close();
            }
        });
        https.createContext("/", Main::dispatch);
        https.start();
    }

    /** A self-signed key for www.company.example and ioa.oa.test, and a trust store with its certificate. */
    void makeKeys(File server) throws Exception {
        tls.mkdirs();
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "stub", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=www.company.example", "-ext", "SAN=dns:www.company.example,dns:ioa.oa.test",
                "-storetype", "PKCS12", "-keystore", server.getPath(), "-storepass", "changeit", "-keypass", "changeit")
                .inheritIO().start();
        if (p.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(server)) {
            ks.load(in, PASS);
        }
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, PASS);
        trust.setCertificateEntry("stub", ks.getCertificate("stub"));
        try (FileOutputStream out = new FileOutputStream(new File(tls, "trust.p12"))) {
            trust.store(out, PASS);
        }
    }

    void latest(Http h) throws IOException {
        JSONObject o = new JSONObject(true);
        JSONObject row = null;
        for (int i = 0; i < versions.size(); i++) {
            JSONObject v = versions.getJSONObject(i);
            if (String.valueOf(v.get("type")).equals(h.param("type")) && String.valueOf(v.get("version")).equals(h.param("version"))) row = v;
        }
        o.put("status", row == null ? 0 : 1);
        o.put("msg", row == null ? "没有该版本信息" : "");
        if (row != null) {
            JSONObject r = new JSONObject(true);
            r.putAll(row);
            r.remove("type");
            r.remove("version");
            o.put("row", r);
        }
        h.send(200, "application/json;charset=UTF-8", o.toJSONString().getBytes(StandardCharsets.UTF_8));
    }
}

// Stand-in server (not the real one): starts every stand-in API on this machine.
package stub;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

/**
 * Starts the HTTP stand-ins (port 80: OA, file, cloud disk, bulletin, mail API; 8888: IM login), the same routes over
 * HTTPS on port 443 (VersionApi's server), and the others.
 */
public class Main {

    /** One HTTP endpoint. */
    public interface Api {
        void handle(Http h) throws Exception;
    }

    /** Path -> endpoint; a path ending in '/' serves every path below it. */
    public static final Map<String, Api> ROUTES = new TreeMap<>();

    public static void main(String[] args) throws Exception {
        File data = new File(args.length > 0 ? args[0] : "stubs/server/data");
        File files = new File(args.length > 1 ? args[1] : "stubs/server/target/files");
        Store store = new Store(data, files);
        ImServer im = new ImServer(store); // first: the seed bulletins' notices are kept in it
        new SecurityApi(store).register();
        new FileApi(store).register();
        new MailApi(store).register();
        new WorkflowApi(store).register();
        new CloudDiskApi(store).register();
        new BulletinApi(store).register();
        im.start();
        new VersionApi(store).start();
        for (int port : new int[]{Integer.getInteger("stub.httpPort", 80), Integer.getInteger("stub.imLoginPort", 8888)}) {
            serve(port);
        }
        System.out.println("stand-in servers started");
    }

    static void serve(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", Main::dispatch);
        server.start();
    }

    /** Hands a request to the endpoint of its path. */
    static void dispatch(com.sun.net.httpserver.HttpExchange ex) {
        try {
            Http h = new Http(ex);
            Api api = route(h.path());
            if (api == null) {
                h.send(404, "text/plain", ("no stand-in for " + h.path()).getBytes());
            } else {
                api.handle(h);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
            }
            ex.close();
        }
    }

    static Api route(String path) {
        Api api = ROUTES.get(path);
        if (api != null) return api;
        String best = null;
        for (String p : ROUTES.keySet()) {
            if (p.endsWith("/") && path.startsWith(p) && (best == null || p.length() > best.length())) best = p;
        }
        return best == null ? null : ROUTES.get(best);
    }
}

// Stand-in server (not the real one): HTTP helpers shared by the stand-in's APIs.
package stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** One request: its query and form parameters, JSON body or multipart parts, and the reply helpers. */
public class Http {
    public final HttpExchange ex;
    public final Map<String, String> params = new LinkedHashMap<>();
    public final Map<String, byte[]> parts = new HashMap<>();
    public final byte[] body;

    public Http(HttpExchange ex) throws IOException {
        this.ex = ex;
        body = readAll(ex.getRequestBody());
        // Query parameters are parsed first, so a form or multipart text field of the same name
        // overwrites them.
        parseQuery(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(new String(body, StandardCharsets.UTF_8));
        } else if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(type);
        }
    }

    public String path() {
        return ex.getRequestURI().getPath();
    }

    public String param(String name) {
        return params.get(name);
    }

    public JSONObject json() {
        return body.length == 0 ? new JSONObject() : JSON.parseObject(new String(body, StandardCharsets.UTF_8));
    }

    public String header(String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    public void ok(Object data) throws IOException {
        envelope("0000", "", data);
    }

    public void fail(String code, String msg) throws IOException {
        envelope(code, msg, null);
    }

    public void envelope(String code, String msg, Object data) throws IOException {
        JSONObject o = new JSONObject(true);
        o.put("resultCode", code);
        o.put("msg", msg);
        o.put("data", data);
        send(200, "application/json;charset=UTF-8", JSON.toJSONString(o).getBytes(StandardCharsets.UTF_8));
    }

    public void send(int status, String type, byte[] bytes) throws IOException {
        setExact("Content-Type", type);
        // For the JDK server a length of -1 means no body, while 0 would mean a chunked body of
        // unknown length.
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }

    /** Sets a reply header under this exact name: the JDK server writes "Content-type", the app looks for "Content-Type". */
    @SuppressWarnings("unchecked")
    public void setExact(String name, String value) {
        try {
            // Reads the private map field of the JDK's Headers, whose public methods would
            // normalise the name; a JDK whose Headers lacks that field makes this throw
            // IllegalStateException.
            java.lang.reflect.Field f = com.sun.net.httpserver.Headers.class.getDeclaredField("map");
            f.setAccessible(true);
            ((Map<String, java.util.List<String>>) f.get(ex.getResponseHeaders())).put(name, new java.util.ArrayList<>(java.util.List.of(value)));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void parseQuery(String q) {
        if (q == null || q.isEmpty()) return;
        for (String pair : q.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Splits a multipart body into its named parts (file parts keep their bytes; text parts also go to params). */
    private void parseMultipart(String type) {
        int b = type.indexOf("boundary=");
        int eol = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
        // the app's client-wide Content-Type drops the boundary: then the body's first line names it
        if (b < 0 && (eol < 2 || body[0] != '-' || body[1] != '-')) return;
        byte[] boundary = b >= 0 ? ("--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1)
                : java.util.Arrays.copyOf(body, eol);
        int pos = indexOf(body, boundary, 0);
        while (pos >= 0) {
            int start = pos + boundary.length + 2;
            int next = indexOf(body, boundary, start);
            if (next < 0 || start >= body.length) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] value = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            int n = head.indexOf("name=\"");
            if (n >= 0) {
                String name = head.substring(n + 6, head.indexOf('"', n + 6));
                parts.put(name, value);
                if (!head.contains("filename=")) params.put(name, new String(value, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}

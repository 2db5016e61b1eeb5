// Stand-in for the app's back end (city portal process.aspx / process_new.aspx / information.aspx on all its hosts,
// the cash-back and offers API processapi.aspx, the payment page and the news feeds), for local runs and tests.
// It listens on 127.0.0.1 as an HTTP proxy: plain http requests come with absolute URLs, https comes as CONNECT
// tunnels that it ends itself with the certificate in stubs/server/stubs.p12. JDK only.
package stubserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class Main {
    /** A file part of a multipart request. */
    record Upload(String name, String type, byte[] data) { }

    /** An answer to a GET. */
    record Reply(int status, String type, byte[] body) { }

    private final ServerSocket server;
    private final SSLSocketFactory tls;
    private final Api api;
    private final Pages pages;

    /** Usage: java stubserver.Main [port]; data and keystore are read from stubs/server (property stub.dir). */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port);
        System.out.println("Back-end stand-in listening on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    /** Starts a server with fresh state from the data file; stop() ends it. */
    public static Main start(int port) throws Exception {
        return new Main(port, new File(System.getProperty("stub.dir", "stubs/server")));
    }

    private Main(int port, File dir) throws Exception {
        api = new Api(new String(java.nio.file.Files.readAllBytes(new File(dir, "data.json").toPath()), StandardCharsets.UTF_8));
        pages = new Pages(api);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "stubs.p12"))) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS"); // default provider: in a Robolectric JVM that is Conscrypt
        ctx.init(kmf.getKeyManagers(), null, null);
        tls = ctx.getSocketFactory();
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        Thread t = new Thread(this::acceptLoop, "stub-server");
        t.setDaemon(true);
        t.start();
    }

    public void stop() throws IOException {
        server.close();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "stub-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void serve(Socket sock) {
        try (Socket s = sock) {
            s.setSoTimeout(60000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            String line = readLine(in);
            if (line.startsWith("CONNECT ")) {
                readHeaders(in);
                String authority = line.split(" ")[1];
                OutputStream out = s.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                try (SSLSocket ssl = (SSLSocket) tls.createSocket(s, null, s.getPort(), true)) {
                    ssl.setUseClientMode(false);
                    InputStream tin = new BufferedInputStream(ssl.getInputStream());
                    exchange("https", authority.replaceFirst(":443$", ""), readLine(tin), tin, ssl.getOutputStream());
                }
            } else {
                exchange("http", null, line, in, s.getOutputStream());
            }
        } catch (Exception e) {
            System.err.println("stub server: " + e);
        }
    }

    private void exchange(String scheme, String authority, String line, InputStream in, OutputStream out)
            throws IOException {
        String[] parts = line.split(" ");
        Map<String, String> h = readHeaders(in);
        String target = parts[1];
        if (target.startsWith("http://") || target.startsWith("https://")) {
            URI u = URI.create(target);
            authority = u.getRawAuthority();
            target = u.getRawPath() + (u.getRawQuery() == null ? "" : "?" + u.getRawQuery());
        } else if (h.containsKey("host")) {
            authority = h.get("host");
        }
        if (target.isEmpty()) target = "/";
        String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
        String query = target.contains("?") ? target.substring(target.indexOf('?') + 1) : "";
        String base = scheme + "://" + authority;
        byte[] body = readBody(in, h);
        Reply r;
        if (parts[0].equals("GET") || parts[0].equals("HEAD")) {
            r = pages.get(base, authority.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT), path, query);
        } else {
            Upload[] file = new Upload[1];
            Map<String, Object> q = request(h.getOrDefault("content-type", ""), body, file);
            r = new Reply(200, "application/json; charset=utf-8",
                    api.post(q, file[0], base).getBytes(StandardCharsets.UTF_8));
        }
        String head = "HTTP/1.1 " + r.status() + (r.status() == 200 ? " OK" : " Not Found") + "\r\nContent-Type: "
                + r.type() + "\r\nContent-Length: " + r.body().length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        if (!parts[0].equals("HEAD")) out.write(r.body());
        out.flush();
    }

    /** The JSON object of a request: the raw body, else the form field / multipart part holding it. */
    private static Map<String, Object> request(String contentType, byte[] body, Upload[] upload) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, Object> json = Json.object(new String(body, StandardCharsets.UTF_8));
        if (json != null) return json;
        Map<String, String> fields = new LinkedHashMap<>();
        int b = contentType.indexOf("boundary=");
        if (b >= 0) {
            String boundary = "--" + contentType.substring(b + 9).split(";")[0].replace("\"", "").trim();
            String[] chunks = text.split(java.util.regex.Pattern.quote(boundary));
            for (String c : chunks) {
                int end = c.indexOf("\r\n\r\n");
                if (end < 0 || !c.startsWith("\r\n")) continue;
                String headers = c.substring(2, end);
                String value = c.substring(end + 4, Math.max(end + 4, c.length() - 2)); // drop the CRLF before the next boundary
                String name = attr(headers, "name");
                String file = attr(headers, "filename");
                if (file != null) {
                    String type = java.net.URLConnection.guessContentTypeFromName(file);
                    upload[0] = new Upload(file, type == null ? "application/octet-stream" : type,
                            value.getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        } else {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        for (String v : fields.values()) {
            Map<String, Object> o = Json.object(v);
            if (o != null && o.containsKey("reqtype")) return o;
        }
        return fields.containsKey("reqtype") ? new LinkedHashMap<>(fields) : null;
    }

    private static String attr(String headers, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n';) {
            if (c < 0) throw new IOException("connection closed");
            if (c != '\r') b.write(c);
        }
        return b.toString(StandardCharsets.ISO_8859_1);
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> h = new LinkedHashMap<>();
        for (String l; !(l = readLine(in)).isEmpty();) {
            int c = l.indexOf(':');
            if (c > 0) h.put(l.substring(0, c).trim().toLowerCase(Locale.ROOT), l.substring(c + 1).trim());
        }
        return h;
    }

    private static byte[] readBody(InputStream in, Map<String, String> h) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(h.get("transfer-encoding"))) {
            for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
                b.write(in.readNBytes(n));
            }
            readHeaders(in); // trailers
        } else if (h.containsKey("content-length")) {
            b.write(in.readNBytes(Integer.parseInt(h.get("content-length"))));
        }
        return b.toByteArray();
    }
}

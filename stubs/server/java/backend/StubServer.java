/*
 * Replacement backend stand-in (stubs/server): a small HTTP/1.1 server, plain JDK, that stands
 * in for the app's unavailable backend (login on port 8660 and every URL its replies hand on).
 * It answers requests in origin form and in proxy form ("GET http://host:8660/path?q HTTP/1.1"),
 * so the app reaches it through the JVM's http.proxyHost/http.proxyPort settings. Request lines
 * are read leniently: a bare '%' or an unfilled '%s' in the query and raw non-ASCII text are
 * accepted. Answers are computed by Backend from the small data set in stubs/server/data.
 *
 * Start: java -cp <classes> backend.StubServer [port [publicBase]]   (port 0 = any free port)
 */
package backend;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

    private final ServerSocket socket;
    private final ExecutorService pool;
    private final Backend backend;
    private final Set<Socket> open = Collections.synchronizedSet(new HashSet<Socket>());
    private volatile boolean running = true;
    static volatile boolean verbose = false;

    private StubServer(ServerSocket socket, String base, File dataDir) throws IOException {
        this.socket = socket;
        this.backend = new Backend(base, dataDir);
        this.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        pool.execute(this::acceptLoop);
    }

    /** Starts on 127.0.0.1:port (0 = any free port); URLs handed out use http://127.0.0.1:port. */
    public static StubServer start(int port) {
        return start(port, System.getProperty("stub.base"));
    }

    /** As start(port), with the base that every handed-out URL starts with (null = default). */
    public static StubServer start(int port, String base) {
        try {
            ServerSocket ss = new ServerSocket();
            ss.setReuseAddress(true);
            ss.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
            String b = base == null || base.isEmpty() ? "http://127.0.0.1:" + ss.getLocalPort() : base;
            while (b.endsWith("/")) {
                b = b.substring(0, b.length() - 1);
            }
            return new StubServer(ss, b, dataDir());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** The verification code last sent to a mobile number (what the SMS would carry), or null. */
    public String verificationCode(String mobile) {
        return backend.verificationCode(mobile);
    }

    public void stop() {
        running = false;
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        synchronized (open) {
            for (Socket s : open) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
        }
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8660;
        verbose = true;
        StubServer s = start(port, args.length > 1 ? args[1] : System.getProperty("stub.base"));
        System.out.println(s.port());
        System.out.println("StubServer listening on 127.0.0.1:" + s.port() + ", handing out URLs under " + s.backend.base);
        Thread.currentThread().join();
    }

    /** stubs/server/data: -Dstub.data, else looked for from the working directory upwards. */
    private static File dataDir() {
        String p = System.getProperty("stub.data");
        if (p != null) {
            return new File(p);
        }
        for (File d = new File("").getAbsoluteFile(); d != null; d = d.getParentFile()) {
            File f = new File(d, "stubs/server/data");
            if (new File(f, "catalog.json").isFile()) {
                return f;
            }
            f = new File(d, "data");
            if (new File(f, "catalog.json").isFile()) {
                return f;
            }
        }
        throw new IllegalStateException("stubs/server/data not found; set -Dstub.data=<dir>");
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket s = socket.accept();
                open.add(s);
                pool.execute(() -> serve(s));
            } catch (IOException e) {
                if (!running) {
                    return;
                }
            }
        }
    }

    private void serve(Socket s) {
        try (Socket sock = s) {
            sock.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(sock.getInputStream());
            OutputStream out = new BufferedOutputStream(sock.getOutputStream());
            while (running) {
                String line = readLine(in);
                if (line == null) {
                    return;
                }
                if (line.isEmpty()) {
                    continue;
                }
                Request req = new Request();
                boolean keep = parse(line, req, in, out);
                Reply rep;
                if (req.method == null) {
                    rep = Reply.text(400, "bad request line");
                    keep = false;
                } else {
                    try {
                        rep = backend.handle(req);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        rep = Reply.json(500, Json.obj("returnCode", "500", "description", String.valueOf(e)));
                    }
                }
                if (verbose) {
                    System.out.println(req.method + " " + req.target + " -> " + rep.status);
                }
                write(out, req, rep, keep);
                if (!keep) {
                    return;
                }
            }
        } catch (IOException ignored) {
        } finally {
            open.remove(s);
        }
    }

    /** Reads the request head and body; returns whether the connection may stay open. */
    private static boolean parse(String line, Request req, InputStream in, OutputStream out) throws IOException {
        String[] w = line.trim().split(" +");
        String version = "HTTP/1.0";
        if (w.length >= 2) {
            int last = w.length;
            if (w.length >= 3 && w[w.length - 1].startsWith("HTTP/")) {
                version = w[w.length - 1];
                last--;
            }
            StringBuilder t = new StringBuilder(w[1]);
            for (int k = 2; k < last; k++) {
                t.append("%20").append(w[k]);
            }
            req.method = w[0].toUpperCase(Locale.ROOT);
            req.target = t.toString();
        }
        String h;
        while ((h = readLine(in)) != null && !h.isEmpty()) {
            int c = h.indexOf(':');
            if (c > 0) {
                req.headers.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
            }
        }
        String conn = req.header("connection") + "," + req.header("proxy-connection");
        boolean keep = version.equals("HTTP/1.1") ? !conn.toLowerCase(Locale.ROOT).contains("close")
                : conn.toLowerCase(Locale.ROOT).contains("keep-alive");
        if (req.method == null) {
            return false;
        }
        if ("100-continue".equalsIgnoreCase(req.header("expect"))) {
            out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
        }
        if ("chunked".equalsIgnoreCase(req.header("transfer-encoding"))) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            while (true) {
                String size = readLine(in);
                if (size == null) {
                    break;
                }
                int n = Integer.parseInt(size.split(";")[0].trim(), 16);
                if (n == 0) {
                    while ((size = readLine(in)) != null && !size.isEmpty()) {
                        // trailers
                    }
                    break;
                }
                body.write(readN(in, n));
                readLine(in);
            }
            req.body = body.toByteArray();
        } else if (!req.header("content-length").isEmpty()) {
            req.body = readN(in, Integer.parseInt(req.header("content-length")));
        }
        req.init();
        return keep;
    }

    private static byte[] readN(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        int off = 0;
        while (off < n) {
            int r = in.read(b, off, n - off);
            if (r < 0) {
                throw new IOException("short body");
            }
            off += r;
        }
        return b;
    }

    /** One line of the head as UTF-8 (raw non-ASCII bytes stay readable), without CR LF. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        try {
            while ((c = in.read()) >= 0 && c != '\n') {
                if (b.size() > 65536) {
                    throw new IOException("line too long");
                }
                b.write(c);
            }
        } catch (SocketException e) {
            return null;
        } catch (java.net.SocketTimeoutException e) {
            return null;
        }
        if (c < 0 && b.size() == 0) {
            return null;
        }
        String s = new String(b.toByteArray(), StandardCharsets.UTF_8);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    private static void write(OutputStream out, Request req, Reply rep, boolean keep) throws IOException {
        int status = rep.status;
        byte[] body = rep.body;
        StringBuilder head = new StringBuilder();
        String range = req.header("range");
        if (rep.ranged && status == 200) {
            head.append("Accept-Ranges: bytes\r\n");
            if (range.startsWith("bytes=") && !range.contains(",")) {
                String[] ab = range.substring(6).split("-", -1);
                int len = body.length;
                int a, z;
                if (ab[0].isEmpty()) {
                    a = Math.max(0, len - Integer.parseInt(ab[1].trim()));
                    z = len - 1;
                } else {
                    a = Integer.parseInt(ab[0].trim());
                    z = ab[1].trim().isEmpty() ? len - 1 : Math.min(len - 1, Integer.parseInt(ab[1].trim()));
                }
                if (a >= len || a > z) {
                    status = 416;
                    head.append("Content-Range: bytes */").append(len).append("\r\n");
                    body = new byte[0];
                } else {
                    status = 206;
                    head.append("Content-Range: bytes ").append(a).append('-').append(z).append('/').append(len).append("\r\n");
                    byte[] part = new byte[z - a + 1];
                    System.arraycopy(body, a, part, 0, part.length);
                    body = part;
                }
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append("HTTP/1.1 ").append(status).append(' ').append(reason(status)).append("\r\n");
        sb.append("Content-Type: ").append(rep.type).append("\r\n");
        sb.append("Content-Length: ").append(body.length).append("\r\n");
        sb.append("Cache-Control: no-cache\r\n");
        sb.append(head);
        sb.append("Connection: ").append(keep ? "keep-alive" : "close").append("\r\n\r\n");
        out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        if (!"HEAD".equals(req.method)) {
            out.write(body);
        }
        out.flush();
    }

    private static String reason(int s) {
        switch (s) {
            case 200: return "OK";
            case 206: return "Partial Content";
            case 400: return "Bad Request";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            case 416: return "Range Not Satisfiable";
            default: return s >= 500 ? "Server Error" : "Status";
        }
    }

    /** A parsed request: path without session prefix, query and form fields, uploaded files. */
    static final class Request {
        String method;
        String target = "";
        String path = "/";
        /** The token carried in a handed-out URL as /s/<token>/..., or null. */
        String pathToken;
        final Map<String, String> headers = new LinkedHashMap<>();
        final List<String[]> params = new ArrayList<>();
        final Map<String, Part> files = new LinkedHashMap<>();
        byte[] body = new byte[0];

        String header(String name) {
            String v = headers.get(name);
            return v == null ? "" : v;
        }

        void init() {
            String t = target;
            int scheme = t.indexOf("://");
            if (!t.startsWith("/") && scheme > 0) {
                int p = scheme + 3;
                while (p < t.length() && t.charAt(p) != '/' && t.charAt(p) != '?') {
                    p++;
                }
                t = t.substring(p);
            }
            int q = t.indexOf('?');
            String rawPath = q < 0 ? t : t.substring(0, q);
            if (q >= 0) {
                addPairs(t.substring(q + 1), "[&?]");
            }
            path = decode(rawPath);
            if (path.isEmpty()) {
                path = "/";
            }
            if (path.startsWith("/s/")) {
                int e = path.indexOf('/', 3);
                pathToken = path.substring(3, e < 0 ? path.length() : e);
                path = e < 0 ? "/" : path.substring(e);
            }
            String ct = header("content-type");
            if (ct.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
                addPairs(new String(body, StandardCharsets.ISO_8859_1), "&");
            } else if (ct.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
                multipart(ct);
            }
        }

        private void addPairs(String query, String sep) {
            for (String pair : query.split(sep)) {
                if (pair.isEmpty()) {
                    continue;
                }
                int e = pair.indexOf('=');
                params.add(new String[] {decode(e < 0 ? pair : pair.substring(0, e)), e < 0 ? "" : decode(pair.substring(e + 1))});
            }
        }

        /** First value of a parameter (query or text form field), or "" when absent. */
        String get(String name) {
            for (String[] p : params) {
                if (p[0].equals(name)) {
                    return p[1];
                }
            }
            return "";
        }

        String getIgnoreCase(String name) {
            for (String[] p : params) {
                if (p[0].equalsIgnoreCase(name)) {
                    return p[1];
                }
            }
            return "";
        }

        boolean has(String name) {
            for (String[] p : params) {
                if (p[0].equals(name)) {
                    return true;
                }
            }
            return false;
        }

        /** The first value of the parameter that reads as an integer, else def. */
        int num(String name, int def) {
            for (String[] p : params) {
                if (p[0].equals(name)) {
                    try {
                        return Integer.parseInt(p[1].trim());
                    } catch (NumberFormatException ignored) {
                        // the same key may come twice (type=AndroidMobile and type=0)
                    }
                }
            }
            return def;
        }

        private void multipart(String ct) {
            int b = ct.indexOf("boundary=");
            if (b < 0) {
                return;
            }
            String boundary = ct.substring(b + 9).split(";")[0].trim();
            if (boundary.startsWith("\"")) {
                boundary = boundary.substring(1, boundary.length() - 1);
            }
            String all = new String(body, StandardCharsets.ISO_8859_1);
            String delim = "--" + boundary;
            int pos = all.indexOf(delim);
            while (pos >= 0) {
                int start = pos + delim.length();
                if (all.startsWith("--", start)) {
                    break;
                }
                int next = all.indexOf("\r\n" + delim, start);
                if (next < 0) {
                    break;
                }
                String part = all.substring(start, next);
                int he = part.indexOf("\r\n\r\n");
                if (he >= 0) {
                    String head = part.substring(0, he);
                    byte[] data = part.substring(he + 4).getBytes(StandardCharsets.ISO_8859_1);
                    String name = attr(head, "name"), file = attr(head, "filename");
                    if (name != null) {
                        if (file == null) {
                            params.add(new String[] {name, new String(data, StandardCharsets.UTF_8)});
                        } else {
                            String type = "application/octet-stream";
                            for (String l : head.split("\r\n")) {
                                if (l.toLowerCase(Locale.ROOT).startsWith("content-type:")) {
                                    type = l.substring(13).trim();
                                }
                            }
                            files.put(name, new Part(new String(file.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), type, data));
                        }
                    }
                }
                pos = next + 2;
            }
        }

        private static String attr(String head, String key) {
            for (String l : head.split("\r\n")) {
                if (!l.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) {
                    continue;
                }
                for (String a : l.split(";")) {
                    a = a.trim();
                    if (a.startsWith(key + "=")) {
                        String v = a.substring(key.length() + 1);
                        return v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2 ? v.substring(1, v.length() - 1) : v;
                    }
                }
            }
            return null;
        }

        /** Percent-decoding that keeps a '%' not followed by two hex digits as it is. */
        static String decode(String s) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (int k = 0; k < s.length(); k++) {
                char c = s.charAt(k);
                if (c == '%' && k + 2 < s.length() && hex(s.charAt(k + 1)) >= 0 && hex(s.charAt(k + 2)) >= 0) {
                    b.write(hex(s.charAt(k + 1)) * 16 + hex(s.charAt(k + 2)));
                    k += 2;
                } else if (c == '+') {
                    b.write(' ');
                } else if (c < 0x80) {
                    b.write(c);
                } else {
                    int end = Character.isHighSurrogate(c) && k + 1 < s.length() ? k + 2 : k + 1;
                    byte[] u = s.substring(k, end).getBytes(StandardCharsets.UTF_8);
                    b.write(u, 0, u.length);
                    k = end - 1;
                }
            }
            return new String(b.toByteArray(), StandardCharsets.UTF_8);
        }

        private static int hex(char c) {
            return Character.digit(c, 16);
        }
    }

    /** An uploaded file from a multipart body. */
    static final class Part {
        final String filename;
        final String type;
        final byte[] data;

        Part(String filename, String type, byte[] data) {
            this.filename = filename;
            this.type = type;
            this.data = data;
        }
    }

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        boolean ranged;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(int status, Object o) {
            return new Reply(status, "application/json; charset=UTF-8", Json.write(o).getBytes(StandardCharsets.UTF_8));
        }

        static Reply json(Object o) {
            return json(200, o);
        }

        static Reply text(int status, String s) {
            return new Reply(status, "text/plain; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
        }
    }
}

/*
 * A small working replacement of the social music player's HTTPS API server, written from the
 * client's calls (see the notes on the server API), for local runs and tests.
 *
 * It serves, on https://localhost:PORT, every endpoint the app calls (POST, parameters from the
 * query string and a form body together), plus what the replies link to: cover and user images
 * (PNG), catalog clips (a short silent MP3 stream) and small web pages. State lives in memory,
 * loaded from the seed file (stubs/seed.txt, or the system property apiserver.seed) and changed
 * by the app's calls until the server stops; every reply is computed from that state.
 *
 * The TLS certificate (CN=localhost) is made once with the JDK's keytool in target/stub-tls/;
 * a client JVM trusts it by calling trust() (javax.net.ssl.trustStore = trustStore(), password
 * changeit, type PKCS12) before its first SSL connection.
 *
 * Run: java -cp CLASSES apiserver.ApiServer [port]   (default port 8443)
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.channels.FileLock;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ApiServer {

    private static final String PASSWORD = "changeit";
    private static final File TLS_DIR = new File("target/stub-tls").getAbsoluteFile();

    private final HttpsServer server;
    private final ExecutorService executor;
    private final ApiState state;
    private final Map<String, byte[]> images = new HashMap<String, byte[]>();
    private static byte[] clip;

    private ApiServer(HttpsServer server, ExecutorService executor, ApiState state) {
        this.server = server;
        this.executor = executor;
        this.state = state;
    }

    /** Starts a server on localhost; port 0 picks a free one. */
    public static ApiServer start(int port) throws Exception {
        SSLContext ssl = sslContext();
        File seed = new File(System.getProperty("apiserver.seed", "stubs/seed.txt"));
        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        ExecutorService executor = Executors.newCachedThreadPool();
        server.setExecutor(executor); // the default executor hangs on an idle TLS connection
        ApiState state;
        try {
            state = new ApiState("https://localhost:" + server.getAddress().getPort(), seed);
        } catch (IOException e) {
            server.stop(0);
            executor.shutdownNow();
            throw e;
        }
        final ApiServer api = new ApiServer(server, executor, state);
        server.createContext("/", ex -> api.serve(ex));
        server.start();
        return api;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String uri() {
        return "https://localhost:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The trust store holding the server's certificate (PKCS12, password changeit); made if missing. */
    public static String trustStore() {
        try {
            ensureCertificate();
        } catch (Exception e) {
            throw new IllegalStateException("cannot make the TLS certificate: " + e.getMessage(), e);
        }
        return new File(TLS_DIR, "trust.p12").getPath();
    }

    /** Makes this JVM trust the server's certificate: its trust store becomes trustStore(). */
    public static void trust() {
        System.setProperty("javax.net.ssl.trustStore", trustStore());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        trust();
        ApiServer api = start(port);
        System.out.println("API server: " + api.uri());
        System.out.println("javax.net.ssl.trustStore=" + System.getProperty("javax.net.ssl.trustStore"));
        System.out.println("javax.net.ssl.trustStorePassword=" + PASSWORD);
        // keeps running: the server's threads are not daemons
    }

    // ---------------------------------------------------------------- TLS

    private static SSLContext sslContext() throws Exception {
        ensureCertificate();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(new File(TLS_DIR, "server.p12"));
        try {
            ks.load(in, PASSWORD.toCharArray());
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    /**
     * Makes server.p12, server.cer and trust.p12 with keytool when missing. Safe when several
     * threads or JVMs race: one makes them in a temporary folder under a file lock, then moves
     * them in place, the trust store last (its presence means all are there).
     */
    private static synchronized void ensureCertificate() throws Exception {
        final File server = new File(TLS_DIR, "server.p12"), trust = new File(TLS_DIR, "trust.p12");
        if (server.isFile() && trust.isFile()) {
            return;
        }
        TLS_DIR.mkdirs();
        RandomAccessFile lockFile = new RandomAccessFile(new File(TLS_DIR, ".lock"), "rw");
        try {
            FileLock lock = lockFile.getChannel().lock();
            try {
                if (server.isFile() && trust.isFile()) {
                    return; // made by another JVM meanwhile
                }
                File tmp = Files.createTempDirectory(TLS_DIR.toPath(), "gen").toFile();
                keytool(tmp, "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048",
                        "-validity", "3650", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                        "-keystore", "server.p12", "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD);
                keytool(tmp, "-exportcert", "-alias", "server", "-keystore", "server.p12", "-storetype", "PKCS12",
                        "-storepass", PASSWORD, "-file", "server.cer");
                keytool(tmp, "-importcert", "-noprompt", "-alias", "server", "-file", "server.cer",
                        "-keystore", "trust.p12", "-storetype", "PKCS12", "-storepass", PASSWORD);
                for (String name : new String[] {"server.p12", "server.cer", "trust.p12"}) {
                    Files.move(new File(tmp, name).toPath(), new File(TLS_DIR, name).toPath(),
                            StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
                }
                tmp.delete();
            } finally {
                lock.release();
            }
        } finally {
            lockFile.close();
        }
    }

    private static void keytool(File dir, String... args) throws Exception {
        String[] cmd = new String[args.length + 1];
        cmd[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        System.arraycopy(args, 0, cmd, 1, args.length);
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        byte[] out = readAll(p.getInputStream());
        if (p.waitFor() != 0) {
            throw new IOException("keytool " + args[0] + " failed: " + new String(out, StandardCharsets.ISO_8859_1));
        }
    }

    // ---------------------------------------------------------------- requests

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            System.out.println(ex.getRequestMethod() + " " + path);
            ApiState.Params p = new ApiState.Params();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            parseForm(bodyText(readAll(ex.getRequestBody())), p);
            ApiState.Reply r = state.handle(path.replaceAll("^/+|/+$", ""), p);
            if (r == null) {
                r = link(path);
            }
            ex.getResponseHeaders().set("Content-Type", r.type);
            if (r.body == null) {
                ex.sendResponseHeaders(r.status, -1);
            } else {
                ex.sendResponseHeaders(r.status, r.body.length);
                OutputStream os = ex.getResponseBody();
                os.write(r.body);
                os.close();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    /** What the replies link to: images, clips and web pages. */
    private ApiState.Reply link(String path) throws IOException {
        String[] s = path.substring(1).split("/");
        if (s.length == 3 && s[0].equals("img") && s[2].matches("\\d{1,9}\\.png")) {
            int id = Integer.parseInt(s[2].substring(0, s[2].length() - 4));
            boolean known;
            synchronized (state) {
                known = s[1].equals("album") ? state.isAlbum(id) : s[1].equals("user") && state.isUser(id);
            }
            if (known) {
                return new ApiState.Reply(200, "image/png", png(s[1] + id, id * (s[1].equals("album") ? 7919 : 104729)));
            }
        } else if (s.length == 2 && s[0].equals("clip") && s[1].matches("\\d{1,9}")) {
            synchronized (state) {
                if (state.track(Integer.parseInt(s[1])) != null && state.track(Integer.parseInt(s[1])).clip) {
                    return new ApiState.Reply(200, "audio/mpeg", clip());
                }
            }
        } else if (s.length == 3 && s[0].equals("web")) {
            String key = decode(s[2]), html = null;
            synchronized (state) {
                if (s[1].equals("track") && key.matches("\\d{1,9}") && state.track(Integer.parseInt(key)) != null) {
                    ApiState.Track t = state.track(Integer.parseInt(key));
                    html = page(t.title, "by " + t.artist + ", from the album " + t.album);
                } else if (s[1].equals("user") && state.byAlias(key) != null) {
                    html = page(state.byAlias(key).alias, "a listener of the social music player");
                } else if (s[1].equals("tag")) {
                    StringBuilder b = new StringBuilder();
                    for (ApiState.Track t : state.taggedWith(key)) {
                        b.append(b.length() == 0 ? "" : "; ").append(t.artist).append(" - ").append(t.title);
                    }
                    html = b.length() == 0 ? null : page("Tag: " + key, b.toString());
                }
            }
            if (html != null) {
                return new ApiState.Reply(200, "text/html", html.getBytes(StandardCharsets.US_ASCII));
            }
        }
        return new ApiState.Reply(404, "text/plain", null);
    }

    private static String page(String title, String text) {
        return "<html><head><title>" + ApiState.esc(title) + "</title></head><body><h1>" + ApiState.esc(title)
                + "</h1><p>" + ApiState.esc(text) + "</p></body></html>";
    }

    /** A 40x40 PNG in a colour derived from the id, made once per image. */
    private byte[] png(String key, int seed) throws IOException {
        synchronized (images) {
            byte[] b = images.get(key);
            if (b == null) {
                BufferedImage img = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = img.createGraphics();
                Color c = Color.getHSBColor((seed % 360) / 360f, 0.6f, 0.85f);
                g.setColor(c);
                g.fillRect(0, 0, 40, 40);
                g.setColor(c.darker());
                g.fillOval(10, 10, 20, 20);
                g.dispose();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "png", out);
                b = out.toByteArray();
                images.put(key, b);
            }
            return b;
        }
    }

    /**
     * About 3 s of silent MPEG-1 Layer III: 115 frames of 417 bytes (128 kbps, 44.1 kHz, joint
     * stereo, no padding), each a 4-byte header and zeros (zero side info = silence).
     */
    private static synchronized byte[] clip() {
        if (clip == null) {
            clip = new byte[115 * 417];
            for (int f = 0; f < 115; f++) {
                int o = f * 417;
                clip[o] = (byte) 0xFF;
                clip[o + 1] = (byte) 0xFB;
                clip[o + 2] = (byte) 0x90;
                clip[o + 3] = (byte) 0x64;
            }
        }
        return clip;
    }

    // ---------------------------------------------------------------- form encoding

    /** The body as text: UTF-8 when it is valid UTF-8, else ISO-8859-1 (the phone URL-encodes its values). */
    private static String bodyText(byte[] body) {
        try {
            return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(body)).toString();
        } catch (CharacterCodingException e) {
            return new String(body, StandardCharsets.ISO_8859_1);
        }
    }

    private static void parseForm(String s, ApiState.Params p) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            p.add(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    /** '+' is a space, %xx an ISO-8859-1 character; a '%' not followed by two hex digits stays. */
    static String decode(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') {
                b.append(' ');
            } else if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
                b.append((char) (hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2))));
                i += 2;
            } else {
                b.append(c);
            }
        }
        return b.toString();
    }

    private static int hex(char c) {
        return Character.digit(c, 16);
    }

    static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "ISO-8859-1");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}

/*
 * Stand-in for the app's back office (all *.example hosts), used by the tests only. It replaces the real
 * servers: it is the JVM's HTTP proxy (http.proxyHost/https.proxyHost = 127.0.0.1:stub.port), answers plain
 * requests and CONNECT (TLS with the build's key for *.example and *.service.example in stub.keystore), and keeps the state in memory
 * (Api). What only the back office creates comes from seed.json.
 *
 * Field names of the list items (the adapters read the same):
 *   message item      (Center/myMsg data.list)              {id, type, title, txt, ctime, isread "0"/"1"}
 *   booking item      (Center/appointmentRec data.list)     {id, date, apm "1"/"2", status "1" pending/"2" done/"3" missed, doctor, ctime}
 *   drug / dose item  (getRoutine data, useMedicineRec scheme, useMedicineDetail scheme / type 4 data)
 *                                                           {id, name, dosage, num, unit, time, status "1" taken/"0"}
 *   acute count       (useMedicineRec data.acuteMedicine)   {name, num}
 *   day row           (useMedicineDetail type 3 data.list)  {ctime "yyyy-MM-dd", scheme [dose items]}
 *   upload history    (Users/getReportLog data.list)        {id, type "1" report/"2" PFT, ctime, title}
 *   plan              (Center/medicinePlan data.list)       {id, title, sdate, edate, doctor, scheme [drug items], acute [{id, name, dosage, unit}]}
 * Further endpoints: api.service.example/api/Users/register, forgetPassword, changePassword, changePhone;
 * api.example/api/Users/getFirmware {version, filepath, name, update}; service.example/api/Center/medicinePlan.
 * takeMedicine also takes type "1" (as-needed dose) with drugid, and an optional planid.
 */
package com.welrafen.yrktp.host;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509ExtendedKeyManager;

public final class BackendServer {
    private static ServerSocket server;
    private static Api api;
    private static SSLSocketFactory tls;
    private static final Map<String, String> REQUESTS = new ConcurrentHashMap<>();

    private BackendServer() {
    }

    /** Starts the one server (once); returns its port. */
    public static synchronized int start() {
        if (server == null) {
            int port = Integer.getInteger("stub.port", 18089);
            try {
                ServerSocket s = new ServerSocket();
                s.setReuseAddress(true);
                s.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
                server = s;
            } catch (IOException e) {
                throw new IllegalStateException("stub server cannot listen on 127.0.0.1:" + port, e);
            }
            Thread t = new Thread(BackendServer::acceptLoop, "stub-server");
            t.setDaemon(true);
            t.start();
        }
        api();
        return server.getLocalPort();
    }

    /** Fresh state: no users, codes, reports or bookings; seed reloaded. */
    public static synchronized void reset() {
        api = new Api();
        REQUESTS.clear();
    }

    /** How the last request for this path (any case) came: "https POST /api/Users/login?" (scheme, method, target). */
    public static String lastRequest(String path) {
        return REQUESTS.get(path.toLowerCase(Locale.ROOT));
    }

    /** Tests: what the back office made (seed.json) under key, e.g. "messages", replaced by json for the running state. */
    public static void seed(String key, String json) {
        Api a = api();
        synchronized (a) {
            a.reseed(key, json);
        }
    }

    /** The last verification code made for this phone (any type), or null. */
    public static String lastCode(String phone) {
        Api a = api();
        synchronized (a) {
            return a.lastCode.get(phone);
        }
    }

    /** The last verification code made for any phone, or null. */
    public static String lastCode() {
        Api a = api();
        synchronized (a) {
            return a.newestCode;
        }
    }

    static synchronized Api api() {
        if (api == null) {
            api = new Api();
        }
        return api;
    }

    private static void acceptLoop() {
        while (true) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "stub-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Serves requests on one connection (keep-alive) until it closes; CONNECT turns it into a TLS tunnel. */
    private static void serve(Socket sock) {
        try {
            InputStream in = new BufferedInputStream(sock.getInputStream());
            OutputStream out = new BufferedOutputStream(sock.getOutputStream());
            String line;
            while ((line = readLine(in)) != null) {
                if (line.isEmpty()) {
                    continue;
                }
                Map<String, String> headers = new HashMap<>();
                for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                    int c = h.indexOf(':');
                    if (c > 0) {
                        headers.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
                    }
                }
                int a = line.indexOf(' '), b = line.lastIndexOf(' ');
                if (a < 0) {
                    return;
                }
                String method = line.substring(0, a).toUpperCase(Locale.ROOT);
                String target = b > a ? line.substring(a + 1, b) : line.substring(a + 1);
                if ("CONNECT".equals(method)) {
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                    String host = target.contains(":") ? target.substring(0, target.indexOf(':')) : target;
                    SSLSocket ssl = (SSLSocket) tls().createSocket(sock, host, sock.getPort(), true);
                    ssl.setUseClientMode(false);
                    serve(ssl);
                    return;
                }
                int len = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0;
                byte[] body = new byte[len];
                for (int n = 0; n < len; ) {
                    int r = in.read(body, n, len - n);
                    if (r < 0) {
                        return;
                    }
                    n += r;
                }
                if (target.regionMatches(true, 0, "http", 0, 4) && target.contains("://")) { // proxy form: drop scheme and host
                    String rest = target.substring(target.indexOf("://") + 3);
                    target = rest.indexOf('/') < 0 ? "/" : rest.substring(rest.indexOf('/'));
                }
                int q = target.indexOf('?');
                String path = q < 0 ? target : target.substring(0, q);
                Map<String, String> params = new LinkedHashMap<>();
                if (q >= 0) {
                    parseParams(target.substring(q + 1).replaceFirst("^\\?+", ""), params);
                }
                String type = headers.get("content-type");
                if (len > 0 && (type == null || !type.contains("json"))) {
                    parseParams(new String(body, StandardCharsets.UTF_8), params);
                }
                REQUESTS.put(path.toLowerCase(Locale.ROOT), (sock instanceof SSLSocket ? "https " : "http ") + method + " " + target);
                Api.Reply reply;
                Api state = api();
                synchronized (state) {
                    try {
                        reply = state.handle(path, params);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        reply = new Api.Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                    }
                }
                boolean close = "close".equalsIgnoreCase(headers.get("connection"));
                String head = "HTTP/1.1 " + reply.code + (reply.code == 200 ? " OK" : " Error") + "\r\nContent-Type: " + reply.type
                        + "\r\nContent-Length: " + reply.body.length + "\r\nConnection: " + (close ? "close" : "keep-alive") + "\r\n\r\n";
                out.write(head.getBytes(StandardCharsets.ISO_8859_1));
                if (!"HEAD".equals(method)) {
                    out.write(reply.body);
                }
                out.flush();
                if (close) {
                    return;
                }
            }
        } catch (SocketException e) {
            // client went away
        } catch (IOException e) {
            System.out.println("[server] connection: " + e);
        } finally {
            try {
                sock.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Splits k=v&k=v on & and the first =, then undoes the %XX escapes of each key and value. */
    private static void parseParams(String s, Map<String, String> into) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int e = pair.indexOf('=');
            into.put(decode(e < 0 ? pair : pair.substring(0, e)), e < 0 ? "" : decode(pair.substring(e + 1)));
        }
    }

    private static String decode(String s) {
        return new String(percentDecode(s), StandardCharsets.UTF_8);
    }

    /** Undoes %XX escapes a client may add to a URL; a stray % stays as it is, + stays +. */
    private static byte[] percentDecode(String s) {
        byte[] raw = s.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < raw.length; i++) {
            if (raw[i] == '%' && i + 2 < raw.length && Character.digit(raw[i + 1], 16) >= 0 && Character.digit(raw[i + 2], 16) >= 0) {
                out.write(Character.digit(raw[i + 1], 16) * 16 + Character.digit(raw[i + 2], 16));
                i += 2;
            } else {
                out.write(raw[i]);
            }
        }
        return out.toByteArray();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            buf.write(c);
        }
        if (c < 0 && buf.size() == 0) {
            return null;
        }
        String s = new String(buf.toByteArray(), StandardCharsets.UTF_8);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    /** Server-side TLS with the key "stub" of stub.keystore; default TLS provider, own key manager. */
    private static synchronized SSLSocketFactory tls() throws IOException {
        if (tls == null) {
            String file = System.getProperty("stub.keystore");
            if (file == null) {
                throw new IOException("system property stub.keystore is not set");
            }
            try (InputStream in = new FileInputStream(file)) {
                char[] pw = "changeit".toCharArray();
                KeyStore ks = KeyStore.getInstance("PKCS12");
                ks.load(in, pw);
                PrivateKey key = (PrivateKey) ks.getKey("stub", pw);
                Certificate[] c = ks.getCertificateChain("stub");
                X509Certificate[] chain = Arrays.copyOf(c, c.length, X509Certificate[].class);
                SSLContext ctx = SSLContext.getInstance("TLS");
                ctx.init(new KeyManager[]{new StubKeys(key, chain)}, null, null);
                tls = ctx.getSocketFactory();
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException("stub TLS setup failed", e);
            }
        }
        return tls;
    }

    /** Offers the one key for the key types it fits. */
    private static final class StubKeys extends X509ExtendedKeyManager {
        private final PrivateKey key;
        private final X509Certificate[] chain;

        StubKeys(PrivateKey key, X509Certificate[] chain) {
            this.key = key;
            this.chain = chain;
        }

        @Override
        public String[] getClientAliases(String keyType, Principal[] issuers) {
            return null;
        }

        @Override
        public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
            return null;
        }

        @Override
        public String[] getServerAliases(String keyType, Principal[] issuers) {
            return fits(keyType) ? new String[]{"stub"} : null;
        }

        @Override
        public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
            return fits(keyType) ? "stub" : null;
        }

        @Override
        public String chooseEngineServerAlias(String keyType, Principal[] issuers, javax.net.ssl.SSLEngine engine) {
            return fits(keyType) ? "stub" : null;
        }

        private boolean fits(String keyType) {
            String alg = key.getAlgorithm();
            return keyType == null || keyType.equals(alg) || keyType.endsWith("HE_" + alg);
        }

        @Override
        public X509Certificate[] getCertificateChain(String alias) {
            return chain;
        }

        @Override
        public PrivateKey getPrivateKey(String alias) {
            return key;
        }
    }
}

/*
 * Stand-in for the servers the SDK calls: the sign-in server (uss.example), the cloud auth server
 * (auth.example), the game center (games.example), the pay server's real-name check (pay.example)
 * and the ad server (vb.example). They are not rebuilt: this one small
 * in-process HTTP server answers the paths the SDK's jobs call, computing each answer from the
 * request and from the accounts, TGTs and tickets it keeps in memory. It is reached as the JVM's
 * HTTP proxy, so the addresses in the SDK stay as they are. The game center and the cloud auth
 * server answer only over TLS: the JVM's HTTPS proxy is a tunnel to the same handler behind a
 * certificate made for them at the first start, which the JVM is set to trust. Answers are JSON
 * objects; an error answer carries its "USS-..." code in "code".
 */
package com.lenovo.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer implements HttpHandler {
    public static final long TGT_TTL = 3600;
    public static final long ST_TTL = 86400;
    /** The account it holds from the start, for a person or an example to sign in with. */
    public static final String DEMO_ACCOUNT = "13800000000";
    public static final String DEMO_PASSWORD = "demo-pass";
    /** The key the SDK signs its code requests with (LenovoIdServerApi.getVerifyCode). */
    static final String SIGN_KEY = "YOUR_SIGN_KEY";
    /** The keys the SDK signs its ad-server requests with (AdvertiseServerApi). */
    static final String ADWORD_KEY = "<SDK_ADWORD_SIGN_KEY>";
    static final String MOBILE_ADWORD_KEY = "<MOBILE_ADWORD_SIGN_KEY>";
    public static final String SMS_GATEWAY = "10690000";
    public static final String CONFIRM_URL = "http://uss.example/authen/1.2/confirm";

    /** One account: its name, password, one-key password and user id. */
    static final class Account {
        final String name;
        String password;
        String oneKeyPassword;
        final String userId;

        Account(String name, String password, String userId) {
            this.name = name;
            this.password = password;
            this.userId = userId;
        }
    }

    /** A TGT or a ticket: whose it is, for which realm (tickets), and when it ends. */
    static final class Grant {
        final Account account;
        final String realm;
        final long end;

        Grant(Account account, String realm, long ttl) {
            this.account = account;
            this.realm = realm;
            this.end = now() + ttl;
        }

        boolean valid() {
            return now() < end;
        }
    }

    private final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    private final Map<String, Grant> tgts = new ConcurrentHashMap<String, Grant>();
    private final Map<String, Grant> tickets = new ConcurrentHashMap<String, Grant>();
    /** One-key tasks: the password the phone chose, and the account its SMS registered. */
    private final Map<String, String[]> oneKeyTasks = new ConcurrentHashMap<String, String[]>();
    /** The SMS sent to each phone, newest last, and the code each phone holds now. */
    private final Map<String, java.util.List<String>> outbox = new ConcurrentHashMap<String, java.util.List<String>>();
    private final Map<String, String> codes = new ConcurrentHashMap<String, String>();
    /** Real names by user id, and the "close" setting of the real-name form. */
    private final Map<String, String> realNames = new ConcurrentHashMap<String, String>();
    private volatile int realNameClose = 0;
    /** Adverts by "appid#adwordid", coin activities, coins given, activation codes, adverts shown. */
    private final Map<String, java.util.List<String[]>> adverts = new ConcurrentHashMap<String, java.util.List<String[]>>();
    private final Map<String, String> coinActivities = new ConcurrentHashMap<String, String>();
    private final Set<String> coinsGiven = java.util.Collections.synchronizedSet(new HashSet<String>());
    private final Map<String, String> activationCodes = new ConcurrentHashMap<String, String>();
    public final java.util.List<String> advertEvents = new java.util.concurrent.CopyOnWriteArrayList<String>();
    private final Set<String> confirmRealms = new HashSet<String>();
    private final Set<String> confirmed = new HashSet<String>();
    private final SecureRandom random = new SecureRandom();
    private final java.util.concurrent.atomic.AtomicInteger requests = new java.util.concurrent.atomic.AtomicInteger();
    private volatile boolean namelessAnswers = false;
    private HttpServer server;
    private HttpsServer tlsServer;
    private ServerSocket tunnel;
    private static SSLContext tls;

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    /** Starts on 127.0.0.1 and a free port, and makes it the JVM's HTTP proxy. */
    public static StandInServer start() throws IOException {
        StandInServer stub = new StandInServer();
        stub.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        stub.server.createContext("/", stub);
        stub.server.start();
        stub.tlsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        stub.tlsServer.setHttpsConfigurator(new HttpsConfigurator(tls()));
        stub.tlsServer.createContext("/", stub);
        stub.tlsServer.start();
        stub.tunnel = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
        daemon(stub::acceptTunnels);
        stub.addAccount(DEMO_ACCOUNT, DEMO_PASSWORD);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(stub.server.getAddress().getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(stub.tunnel.getLocalPort()));
        return stub;
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        server.stop(0);
        tlsServer.stop(0);
        try {
            tunnel.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /**
     * The TLS context of the game center and cloud auth names: a key and certificate that the JDK's
     * keytool makes once, trusted from then on by the JVM's HTTPS connections.
     */
    static synchronized SSLContext tls() throws IOException {
        if (tls != null) {
            return tls;
        }
        try {
            File store = File.createTempFile("stand-in", ".p12");
            store.delete();
            store.deleteOnExit();
            char[] pass = "stand-in".toCharArray();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keyalg", "EC", "-groupname", "secp256r1", "-alias", "stand-in", "-dname", "CN=stand-in",
                    "-ext", "san=dns:games.example,dns:auth.example", "-validity", "2", "-storetype", "PKCS12",
                    "-keystore", store.getPath(), "-storepass", new String(pass), "-keypass", new String(pass))
                    .redirectErrorStream(true).start();
            readAll(keytool.getInputStream());
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            FileInputStream in = new FileInputStream(store);
            keys.load(in, pass);
            in.close();
            KeyStore trusted = KeyStore.getInstance("PKCS12");
            trusted.load(null, null);
            trusted.setCertificateEntry("stand-in", keys.getCertificate("stand-in"));
            KeyManagerFactory km = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            km.init(keys, pass);
            TrustManagerFactory tm = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
            tm.init(trusted);
            tls = SSLContext.getInstance("TLS", "SunJSSE");
            tls.init(km.getKeyManagers(), tm.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
            return tls;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    static void daemon(Runnable work) {
        Thread thread = new Thread(work);
        thread.setDaemon(true);
        thread.start();
    }

    /** The HTTPS proxy: each CONNECT becomes a byte tunnel to the TLS side of this server. */
    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            try {
                final Socket client = tunnel.accept();
                daemon(() -> openTunnel(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void openTunnel(Socket client) {
        try {
            InputStream in = client.getInputStream();
            // The CONNECT request ends with an empty line; the client waits for the answer.
            for (int newlines = 0; newlines < 2;) {
                int b = in.read();
                if (b == -1) {
                    throw new IOException("closed before the request ended");
                }
                newlines = b == '\n' ? newlines + 1 : b == '\r' ? newlines : 0;
            }
            final Socket target = new Socket("127.0.0.1", tlsServer.getAddress().getPort());
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
            daemon(() -> pipe(target, client));
            pipe(client, target);
        } catch (IOException e) {
            try {
                client.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[4096];
            for (int len = in.read(buffer); len != -1; len = in.read(buffer)) {
                out.write(buffer, 0, len);
                out.flush();
            }
        } catch (IOException e) {
            // the other side closed
        }
        try {
            from.close();
            to.close();
        } catch (IOException e) {
            // closed already
        }
    }

    /** Adds an account and gives its user id. */
    public String addAccount(String name, String password) {
        String userId = String.valueOf(10000000 + accounts.size());
        accounts.put(name, new Account(name, password, userId));
        return userId;
    }

    /**
     * The SMS gateway: a one-key SMS from a phone's number registers that number (or finds its
     * account) for the task it names.
     */
    public void receiveSms(String from, String to, String text) {
        String[] task = text.startsWith("LID ") ? oneKeyTasks.get(text.substring(4)) : null;
        if (!SMS_GATEWAY.equals(to) || task == null) {
            return;
        }
        if (!accounts.containsKey(from)) {
            addAccount(from, Long.toHexString(random.nextLong()));
        }
        accounts.get(from).oneKeyPassword = task[0];
        task[1] = from;
    }

    /** The last SMS the server sent to the phone, or null. */
    public String lastSms(String phone) {
        java.util.List<String> sent = outbox.get(phone);
        return sent == null ? null : sent.get(sent.size() - 1);
    }

    private String sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        outbox.computeIfAbsent(phone, k -> new java.util.concurrent.CopyOnWriteArrayList<String>())
                .add("Your Account code is " + code);
        return code;
    }

    /** From now on, sign-in answers leave out the user name, as for an account that has none. */
    public void answerWithoutUserNames() {
        namelessAnswers = true;
    }

    /** The "close" setting the real-name check answers with: 1, the form cannot be dismissed. */
    public void setRealNameClose(int close) {
        realNameClose = close;
    }

    /** The real name recorded for the user id, or null. */
    public String realName(String userId) {
        return realNames.get(userId);
    }

    /** An advert the ad server holds for the app's screen (adwordid). */
    public void addAdvert(String appId, String adwordId, String id, String html) {
        adverts.computeIfAbsent(appId + "#" + adwordId, k -> new java.util.concurrent.CopyOnWriteArrayList<String[]>())
                .add(new String[] { id, html });
    }

    /** A coin activity that gives each user the amount once. */
    public void addCoinActivity(String activityId, String amount) {
        coinActivities.put(activityId, amount);
    }

    /** From now on, the user must confirm on a web page before a ticket for this realm. */
    public synchronized void requireConfirmation(String realm) {
        confirmRealms.add(realm);
    }

    /** A ticket for the account and realm, as another app of the user's would hold. */
    public String issueTicket(String name, String realm) {
        return newId("ST", tickets, new Grant(accounts.get(name), realm, ST_TTL));
    }

    /** How many requests it has answered. */
    public int requestCount() {
        return requests.get();
    }

    public boolean isTgtValid(String tgt) {
        Grant grant = tgts.get(tgt);
        return grant != null && grant.valid();
    }

    private String newId(String prefix, Map<String, Grant> into, Grant grant) {
        String id = prefix + "-" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        into.put(id, grant);
        return id;
    }

    /** An answer the handler sends: the status and the JSON body. */
    static final class Answer extends Exception {
        final int status;
        final String body;

        Answer(int status, String body) {
            super(null, null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    static Answer error(int status, String code) {
        return new Answer(status, "{\"code\":\"" + code + "\"}");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        Map<String, String> params = parse(uri.getRawQuery());
        params.putAll(parse(new String(readAll(exchange.getRequestBody()), "UTF-8")));
        int status = 200;
        String body;
        try {
            body = route(exchange, host, uri.getPath(), params).toString();
        } catch (Answer answer) {
            status = answer.status;
            body = answer.body;
        } catch (JSONException e) {
            status = 500;
            body = "{}";
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type",
                body.startsWith("<") ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    protected Object route(HttpExchange exchange, String host, String path, Map<String, String> p)
            throws Answer, JSONException {
        if (("games.example".equals(host) || "auth.example".equals(host)) && !(exchange instanceof HttpsExchange)) {
            throw error(403, "USS-0403");
        }
        if ("pay.example".equals(host)) {
            return pay(path, p);
        }
        if ("vb.example".equals(host)) {
            return ads(path, p);
        }
        if ("auth.example".equals(host) && path.equals("/lid/getTgtBySt")) {
            Grant ticket = ticket(p.get("st"), null);
            return new JSONObject().put("tgt", newId("TGT", tgts, new Grant(ticket.account, null, TGT_TTL)));
        }
        if ("games.example".equals(host) && path.equals("/business/game_sdk!getAppLink.action")) {
            ticket(p.get("token"), p.get("realm"));
            JSONArray urls = new JSONArray().put("http://games.example/app/" + p.get("pn") + "?since="
                    + p.get("lastTime"));
            return new JSONObject().put("urls", urls);
        }
        if (path.equals("/authen/1.2/tgt/user/get") || path.equals("/authen/1.2/tgt/user/get2")) {
            return login(p);
        }
        String name = p.containsKey("email") ? p.get("email") : p.get("msisdn");
        if (path.equals("/accounts/1.4/sendVerifyCode")) {
            if (name == null || !name.matches("1\\d{10}")) {
                return new JSONObject().put("result", "0135");
            }
            sendCode(name);
            return new JSONObject().put("result", "10000");
        }
        if (path.equals("/accounts/1.4/verifySendCode")) {
            return new JSONObject().put("result", codeMatches(name, p.get("code")) ? 0 : 140);
        }
        if (path.equals("/accounts/1.4/regLogin")) {
            if (!codeMatches(name, p.get("code"))) {
                throw error(401, "USS-0140");
            }
            codes.remove(name);
            if (!accounts.containsKey(name)) {
                addAccount(name, Long.toHexString(random.nextLong()));
            }
            return token(accounts.get(name));
        }
        if (path.equals("/accounts/1.5/sendSmsCode")) {
            String phone = p.get("phone");
            String expected = sha256(SIGN_KEY + phone + p.get("realm") + p.get("source") + p.get("type"));
            if (phone == null || !expected.equals(p.get("sign")) || !accounts.containsKey(phone)) {
                return new JSONObject().put("result", "0135");
            }
            sendCode(phone);
            return new JSONObject().put("result", "10000");
        }
        if (path.equals("/accounts/1.5/mpwd")) {
            if (!"POST".equals(exchange.getRequestMethod())) {
                throw error(405, "USS-0405");
            }
            String user = p.get("username");
            String password = p.get("newpassword");
            if (user == null || password == null || !accounts.containsKey(user)) {
                return new JSONObject().put("result", "0135");
            }
            if (!codeMatches(user, p.get("verifycode"))) {
                return new JSONObject().put("result", "0140");
            }
            if (password.length() < 6 || !password.matches(".*[A-Za-z].*")) {
                return new JSONObject().put("result", "0170");
            }
            codes.remove(user);
            accounts.get(user).password = password;
            return new JSONObject().put("result", "10000");
        }
        if (path.equals("/accounts/1.4/getUid")) {
            Account account = name == null ? null : accounts.get(name);
            return account == null ? new JSONObject().put("result", 103)
                    : new JSONObject().put("result", 0).put("uid", account.userId);
        }
        if (path.equals("/accounts/1.4/user/new/sms")) {
            if (p.get("imsi") == null || p.get("password") == null) {
                throw error(400, "USS-0160");
            }
            String taskId = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
            oneKeyTasks.put(taskId, new String[] { p.get("password"), null });
            return new JSONObject().put("taskid", taskId).put("number", SMS_GATEWAY).put("content", "LID " + taskId);
        }
        if (path.equals("/accounts/1.4/user/q/sms")) {
            String[] task = oneKeyTasks.get(String.valueOf(p.get("k")));
            if (task == null) {
                throw error(404, "USS-0161");
            }
            return task[1] == null ? new JSONObject() : new JSONObject().put("username", task[1]);
        }
        if (path.equals("/authen/1.2/tgt/renew")) {
            Grant old = tgt(p.get("lpsutgt"));
            tgts.remove(p.get("lpsutgt"));
            String tgt = newId("TGT", tgts, new Grant(old.account, null, TGT_TTL));
            return new JSONObject().put("tgt", tgt).put("ttl", TGT_TTL).put("userid", old.account.userId);
        }
        if (path.equals("/authen/1.2/st/getbycredential") || path.equals("/authen/1.2/st/get")) {
            Grant tgt = tgt(p.get("lpsutgt"));
            String realm = p.get("realm");
            synchronized (this) {
                if (confirmRealms.contains(realm) && !confirmed.contains(tgt.account.name + "#" + realm)) {
                    throw new Answer(403, new JSONObject().put("code", "USS-0701").put("url", CONFIRM_URL)
                            .toString());
                }
            }
            String st = newId("ST", tickets, new Grant(tgt.account, realm, ST_TTL));
            return new JSONObject().put("st", st).put("ttl", ST_TTL);
        }
        if (path.equals("/authen/1.2/confirm")) {
            return confirm(exchange, p);
        }
        if (path.equals("/verifyst/1.2/getuserinfo")) {
            Grant ticket = ticket(p.get("lpsust"), p.get("realm"));
            return new JSONObject().put("userid", ticket.account.userId).put("username", ticket.account.name);
        }
        if (path.equals("/authen/1.2/clientlogout")) {
            return new JSONObject().put("result", tgts.remove(p.get("lpsutgt")) == null ? 1 : 0);
        }
        if (path.equals("/authennoup/1.0/tgt/getbypass")) {
            Grant ticket = ticket(p.get("passvalue"), p.get("realm"));
            return token(ticket.account);
        }
        throw error(404, "USS-0404");
    }

    private Object pay(String path, Map<String, String> p) throws Answer, JSONException {
        if (path.equals("/mobile_charge_for_game_center.xhtml") && "getVerifiedConf".equals(p.get("c"))) {
            boolean known = realNames.containsKey(String.valueOf(p.get("userID")));
            return new JSONObject().put("code", known ? "0" : "1").put("close", realNameClose);
        }
        if (path.equals("/mobile_verify_real_identity.xhtml")) {
            Grant ticket = ticket(p.get("st"), p.get("realm"));
            String id = String.valueOf(p.get("idnumber"));
            if (p.get("realname") == null || !id.matches("\\d{17}[\\dXx]")) {
                return new JSONObject().put("code", "0").put("status", "0")
                        .put("message", "The ID card number is malformed");
            }
            realNames.put(ticket.account.userId, p.get("realname"));
            return new JSONObject().put("code", "1").put("status", "1").put("message", "ok");
        }
        if (path.equals("/mobile_query_real_identify.xhtml")) {
            String name = realNames.get(ticket(p.get("st"), p.get("realm")).account.userId);
            return new JSONObject().put("status", name == null ? "0" : "1").put("text", name == null ? "" : name);
        }
        throw error(404, "USS-0404");
    }

    private Object ads(String path, Map<String, String> p) throws Answer, JSONException {
        if (path.equals("/mobile_adword.xhtml")) {
            checkSign(p, ADWORD_KEY, "appid", "adwordtype", "adwordid", "screentype", "version", "userid");
            advertEvents.add("list:" + p.get("adwordid") + ":" + p.get("userid"));
            JSONArray list = new JSONArray();
            java.util.List<String[]> held = adverts.get(p.get("appid") + "#" + p.get("adwordid"));
            for (String[] advert : held == null ? new java.util.ArrayList<String[]>() : held) {
                list.put(new JSONObject().put("id", advert[0]).put("html", advert[1]));
            }
            return new JSONObject().put("list", list);
        }
        if (path.equals("/mobile_adword_one.xhtml")) {
            advertEvents.add(p.get("type") + ":" + p.get("noticeWordId"));
            return new JSONObject().put("result", 0);
        }
        if (path.equals("/vb_code_bind.xhtml")) {
            checkSign(p, MOBILE_ADWORD_KEY, "appid", "authName", "appAdwordId", "vbActivityId");
            String amount = coinActivities.get(String.valueOf(p.get("vbActivityId")));
            if (amount == null) {
                throw error(404, "NO_ACTIVITY");
            }
            if (!coinsGiven.add(p.get("authName") + "#" + p.get("vbActivityId"))) {
                return new JSONObject().put("code", "REPEAT");
            }
            return new JSONObject().put("vcoin", amount);
        }
        if (path.equals("/activation_code_bind.xhtml")) {
            checkSign(p, ADWORD_KEY, "authName", "appAdwordId");
            String code = activationCodes.computeIfAbsent(p.get("authName") + "#" + p.get("appAdwordId"),
                    k -> Long.toHexString(random.nextLong() & Long.MAX_VALUE).toUpperCase());
            return new JSONObject().put("activationCode", code);
        }
        throw error(404, "USS-0404");
    }

    /** The ad server's sign: the named parameters sorted as k=v&..., digested twice with the key. */
    private static void checkSign(Map<String, String> p, String key, String... fields) throws Answer {
        java.util.TreeMap<String, String> signed = new java.util.TreeMap<String, String>();
        for (String field : fields) {
            if (p.get(field) != null && !p.get(field).isEmpty()) {
                signed.put(field, p.get(field));
            }
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : signed.entrySet()) {
            text.append(text.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
        }
        if (!md5(md5(text + key) + key).equals(p.get("sign"))) {
            throw error(403, "SIGN");
        }
    }

    private boolean codeMatches(String phone, String code) {
        return phone != null && code != null && code.equals(codes.get(phone));
    }

    private JSONObject login(Map<String, String> p) throws Answer, JSONException {
        String name = p.containsKey("email") ? p.get("email") : p.get("msisdn");
        Account account = name == null ? null : accounts.get(name);
        if (account == null) {
            throw error(401, "USS-0111");
        }
        boolean oneKey = p.containsKey("onekpass");
        String expected = oneKey ? account.oneKeyPassword : account.password;
        if (expected == null || !expected.equals(p.get(oneKey ? "onekpass" : "password"))) {
            throw error(401, "USS-0101");
        }
        return token(account);
    }

    private JSONObject token(Account account) throws JSONException {
        String tgt = newId("TGT", tgts, new Grant(account, null, TGT_TTL));
        return new JSONObject().put("tgt", tgt).put("ttl", TGT_TTL).put("userid", account.userId)
                .put("username", namelessAnswers ? null : account.name);
    }

    /** The confirm page; its form, sent with confirm=1, gives a ticket on the URL it goes on to. */
    private Object confirm(HttpExchange exchange, Map<String, String> p) throws Answer {
        Grant tgt = tgt(p.get("ticket"));
        String realm = p.get("realm");
        if (!"1".equals(p.get("confirm"))) {
            return "<html><body><form method=\"post\" action=\"" + CONFIRM_URL + "\">"
                    + "<input type=\"hidden\" name=\"ticket\" value=\"" + p.get("ticket") + "\"/>"
                    + "<input type=\"hidden\" name=\"realm\" value=\"" + realm + "\"/>"
                    + "<input type=\"hidden\" name=\"confirm\" value=\"1\"/>"
                    + "<p>Allow " + p.get("app_name") + " to sign in?</p><button>Allow</button></form></body></html>";
        }
        synchronized (this) {
            confirmed.add(tgt.account.name + "#" + realm);
        }
        String st = newId("ST", tickets, new Grant(tgt.account, realm, ST_TTL));
        exchange.getResponseHeaders().set("Location", CONFIRM_URL + "/done?lpsust=" + st + "&ttl=" + ST_TTL);
        throw new Answer(302, "");
    }

    private Grant tgt(String tgt) throws Answer {
        Grant grant = tgt == null ? null : tgts.get(tgt);
        if (grant == null || !grant.valid()) {
            throw error(401, "USS-0120");
        }
        return grant;
    }

    /** A valid ticket, for the realm when one is named. */
    private Grant ticket(String st, String realm) throws Answer {
        Grant grant = st == null ? null : tickets.get(st);
        if (grant == null || !grant.valid() || (realm != null && !realm.equals(grant.realm))) {
            throw error(401, "USS-0121");
        }
        return grant;
    }

    static String sha256(String text) {
        return hex("SHA-256", text);
    }

    static String md5(String text) {
        return hex("MD5", text);
    }

    static String hex(String algorithm, String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }
}

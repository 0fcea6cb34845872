// Stand-in for the game's server (puzzleshop, pchamp, pchallenge, bonus, pay, config2, srv.txt) on loopback.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app reaches it through its own setting: pref current_url_2 = {@link #puzzleshopUrl()}
 * (Championship/Challenge swap "puzzleshop" for "pchamp"/"pchallenge"); CrossBonus.mBonusURL and
 * mPayURL = {@link #bonusUrl()} and {@link #payUrl()}. Commands arrive as GET queries (e=...);
 * replies are plain text, DBUtil.encrypt'ed text, zips, or files. Failures answer HTTP 404, which
 * every caller in the app takes as its own failure path.
 */
public final class PuzzleServer {

    private final HttpServer http;
    private final ExecutorService pool;
    private final MagazineStore store;
    private final GameState state;

    private PuzzleServer(HttpServer http, ExecutorService pool, File dataDir) {
        this.http = http;
        this.pool = pool;
        this.store = new MagazineStore(dataDir);
        this.state = new GameState(store);
    }

    /** Starts on 127.0.0.1; port 0 takes a free one. */
    public static PuzzleServer start(int port, File dataDir) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "PuzzleServer");
            t.setDaemon(true);
            return t;
        });
        PuzzleServer s = new PuzzleServer(http, pool, dataDir);
        http.createContext("/", s::handle);
        http.setExecutor(pool);
        http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Moves the server's clock by millis (championship dates, match days, game times); a test moves it back. */
    public void shiftClock(long millis) {
        state.shiftClock(millis);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** e.g. http://127.0.0.1:PORT/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The value for pref current_url_2 (DBUtil.getDownloadUrl); the app appends the query. */
    public String puzzleshopUrl() {
        return baseUrl() + "puzzleshop.aspx?";
    }

    /** The value for CrossBonus.mBonusURL (bonus points and the config2 mirror). */
    public String bonusUrl() {
        return baseUrl() + "bonus.aspx?";
    }

    /** The value for CrossBonus.mPayURL (YooKassa payments: always unpaid here). */
    public String payUrl() {
        return baseUrl() + "pay.aspx?";
    }

    /** java stubs.server.PuzzleServer [port [dataDir]]: serves until the process ends. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File data = new File(args.length > 1 ? args[1] : "stubs/server-data");
        PuzzleServer s = start(port, data);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("PuzzleServer serving " + data.getAbsolutePath() + " at " + s.puzzleshopUrl());
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- HTTP

    private static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private static Reply text(String s) {
        return s == null ? notFound() : new Reply(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    /** A text the app passes to DBUtil.decrypt; null (nothing to say) is a 404. */
    private static Reply enc(String s) {
        return s == null ? notFound() : text(ServerCrypto.encrypt(s));
    }

    private static Reply bytes(byte[] b, String type) {
        return b == null ? notFound() : new Reply(200, type, b);
    }

    private static Reply notFound() {
        return new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String path = ex.getRequestURI().getRawPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            switch (name) {
                case "puzzleshop.aspx":
                    r = shop(q);
                    break;
                case "pchamp.aspx":
                    r = champ(q);
                    break;
                case "pchallenge.aspx":
                    r = challenge(q);
                    break;
                case "bonus.aspx":
                    r = bonus(q);
                    break;
                case "pay.aspx":
                    r = pay(q);
                    break;
                case "config2.json.64":
                    r = text(config2());
                    break;
                case "srv.txt":
                    r = text(puzzleshopUrl());
                    break;
                default:
                    r = notFound();
            }
        } catch (Exception e) {
            r = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(r.body);
        }
    }

    /**
     * The app sends Base64 values unescaped (okhttp addEncodedQueryParameter), so '+' stays '+';
     * only %XX escapes are decoded (UTF-8).
     */
    static Map<String, String> query(String raw) {
        Map<String, String> res = new HashMap<>();
        if (raw == null) {
            return res;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            res.putIfAbsent(unescape(k), unescape(v));
        }
        return res;
    }

    private static String unescape(String s) {
        if (s.indexOf('%') < 0) {
            return s;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length()) {
                try {
                    out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                    i += 2;
                    continue;
                } catch (NumberFormatException ignored) {
                }
            }
            out.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    /** The d parameter decrypted and split on commas (empty fields kept), or null. */
    private static String[] fields(String d) {
        String plain = ServerCrypto.decrypt(d);
        return plain == null ? null : plain.split(",", -1);
    }

    private static int intParam(Map<String, String> q, String key) {
        try {
            return Integer.parseInt(q.get(key).trim());
        } catch (Exception e) {
            return Integer.MIN_VALUE;
        }
    }

    private static String lang(Map<String, String> q) {
        String l = q.get("l");
        return l == null || l.isEmpty() ? "ru" : l;
    }

    // ---------------------------------------------------------------- puzzleshop

    private Reply shop(Map<String, String> q) throws IOException {
        String e = q.getOrDefault("e", "");
        String l = lang(q);
        switch (e) {
            case "v":
                return text(puzzleshopUrl());
            case "sync2":
                state.seen(fields(q.get("d")), l, q.get("p"));
                return text("" + store.version(l, false));
            case "champsync":
                state.seen(fields(q.get("d")), l, null);
                return text("" + store.version(l, true));
            case "dl3":
            case "dlchamp": {
                int f = intParam(q, "f");
                return f == Integer.MIN_VALUE ? notFound() : bytes(store.catalogZip(l, e.equals("dlchamp"), f), "application/zip");
            }
            case "dm": {
                MagazineStore.Mag m = store.find(intParam(q, "f"));
                return m == null ? notFound() : bytes(store.magazineZip(m), "application/zip");
            }
            case "cvr":
                return bytes(store.resource(q.get("c")), contentType(q.get("c")));
            case "nmagname":
                return text(newestName(l));
            case "scr2": {
                String r = state.score(fields(q.get("d")));
                return r == null ? text("-1") : enc(r);
            }
            case "bs":
                return text(state.bonus(q.get("b"), q.get("i"), q.get("v"), q.get("d")));
            case "sbs":
                return text("4".equals(q.get("b")) ? state.prizeAnswer(q.get("i"), q.get("v"), q.get("d")) : "-1");
            case "smsc":
                return text(state.prizeCount(q.get("d")));
            case "uin2":
                return text(state.userInfo(fields(q.get("d"))));
            case "tm":
                return enc("" + state.now());
            case "push":
                return text(state.push(q.get("hash"), l));
            case "schedule":
                return text(schedule(q.getOrDefault("lang", l)));
            case "cpurchase": {
                String[] d = fields(q.get("d"));
                return text(d == null || d.length < 2 ? "-1" : state.record(d[0], "cpurchase:" + d[1]));
            }
            case "buy_magazine":
                return text(store.find(intParam(q, "id")) == null ? "-1" : state.record(q.get("u"), "buy_magazine:" + q.get("id") + ":" + q.get("pId")));
            case "phints":
                state.hints(fields(q.get("d")));
                return text("ok");
            case "resolvename":
                return text(state.resolveName(q.get("email")));
            default:
                return notFound();
        }
    }

    private static String contentType(String path) {
        String p = path == null ? "" : path.toLowerCase(Locale.ROOT);
        if (p.endsWith(".png")) {
            return "image/png";
        } else if (p.endsWith(".jpg") || p.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (p.endsWith(".xml") || p.endsWith(".info")) {
            return "text/xml; charset=utf-8";
        }
        return "application/octet-stream";
    }

    /** nmagname: the name of the newest regular magazine of the language. */
    private String newestName(String lang) {
        MagazineStore.Mag best = null;
        for (MagazineStore.Mag m : store.catalog(lang, false)) {
            if (best == null || m.date.after(best.date) || (m.date.equals(best.date) && m.id > best.id)) {
                best = m;
            }
        }
        return best == null ? "" : best.name();
    }

    /** schedule: this month's issues of the language as an HTML fragment, or nothing. */
    private String schedule(String lang) {
        Calendar now = Calendar.getInstance();
        List<MagazineStore.Mag> list = new ArrayList<>();
        for (MagazineStore.Mag m : store.all()) {
            Calendar c = Calendar.getInstance();
            c.setTime(m.date);
            if (m.lang.equals(lang) && c.get(Calendar.YEAR) == now.get(Calendar.YEAR) && c.get(Calendar.MONTH) == now.get(Calendar.MONTH)) {
                list.add(m);
            }
        }
        list.sort((a, b) -> a.date.equals(b.date) ? a.id - b.id : a.date.compareTo(b.date));
        SimpleDateFormat f = new SimpleDateFormat("dd.MM");
        StringBuilder sb = new StringBuilder();
        for (MagazineStore.Mag m : list) {
            sb.append(sb.length() > 0 ? "<br/>" : "").append(f.format(m.date)).append(" - ").append(m.name().replace("<", "&lt;"));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- pchamp

    private Reply champ(Map<String, String> q) throws IOException {
        String e = q.getOrDefault("e", "");
        String[] d = fields(q.get("d"));
        if (d != null) {
            state.setLang(d[0], q.get("l"));
        }
        switch (e) {
            case "cnote":
                return text(state.champNote(d));
            case "champregister":
                return text(state.champRegister(d));
            case "ctempreg":
                return text(state.tempRegister(d));
            case "champinfo":
                return enc(state.champInfo(d));
            case "champgames":
                return enc(state.history(d));
            case "nextgame":
                return enc(state.nextGame(d, false));
            case "rankz":
                return text(ServerCrypto.compressBase64(state.rankTable(d)));
            case "userrank": {
                String r = state.champUserRank(d);
                return r == null ? text("-1") : enc(r);
            }
            case "champstat":
                return enc(state.champStat(d));
            case "champstatfinal":
                return enc(state.champStatFinal(d));
            case "userstats":
                return enc(state.userStats(d));
            case "startgame":
                return text(state.startGame(d));
            case "endgame":
                return text(state.endGame(d, false));
            case "plog": {
                String plain = ServerCrypto.decrypt(q.get("d"));
                return text(state.playLog(plain == null ? null : plain.split("~", -1)));
            }
            case "gpuzchmp": {
                MagazineStore.GameFolder g = state.gameFolder(d);
                byte[] zip = g == null ? null : store.gameZip(g);
                return zip == null ? notFound() : bytes(ServerCrypto.obfuscate(zip), "application/octet-stream");
            }
            default:
                return notFound();
        }
    }

    // ---------------------------------------------------------------- pchallenge

    private Reply challenge(Map<String, String> q) {
        String e = q.getOrDefault("e", "");
        String[] d = fields(q.get("d"));
        if (d != null) {
            state.setLang(d[0], q.get("l"));
        }
        switch (e) {
            case "queueinfo":
                return enc(state.queueInfo(d));
            case "queueregister":
                return enc(state.queueRegister(d));
            case "leavequeue":
                return enc(state.leaveQueue(d));
            case "challengegames":
                return enc(state.history(d));
            case "nextgame":
                return enc(state.nextGame(d, true));
            case "userrank": {
                String r = state.duelUserRank(d);
                return r == null ? text("0") : enc(r);
            }
            case "endgame":
                return text(state.endGame(d, true));
            default:
                return notFound();
        }
    }

    // ---------------------------------------------------------------- bonus, pay, config2

    private Reply bonus(Map<String, String> q) throws IOException {
        String action = q.getOrDefault("action", "");
        switch (action) {
            case "start":
                return text(state.crossBonus(q.get("code"), q.get("app"), false));
            case "consume":
                return text(state.crossBonus(q.get("code"), q.get("app"), true));
            case "spent":
                return text(state.crossSpent(q.get("code"), q.get("app"), q.get("time")));
            case "config2":
                return text(config2());
            default:
                return notFound();
        }
    }

    /**
     * RemoteConfig.readConfigFromServer: Base64 of [length + gzip JSON]. The JSON is
     * <dataDir>/config2.json with "{base}" replaced by {@link #baseUrl()}; without that file it
     * names this server (server_ip, cross_game_bonus_url).
     */
    private String config2() throws IOException {
        File f = new File(store.root(), "config2.json");
        String json = f.isFile()
                ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replace("{base}", baseUrl())
                : "{\"server_ip\":\"" + puzzleshopUrl() + "\",\"cross_game_bonus_url\":\"" + bonusUrl() + "\"}";
        return ServerCrypto.compressBase64(json);
    }

    /** pay.aspx (YooKassa, Billing.processYooKassaResult/yookassaCheckComplete): nothing is ever paid here. */
    private Reply pay(Map<String, String> q) {
        String e = q.getOrDefault("e", "");
        if (!e.equals("yoo") && !e.equals("yoo_status")) {
            return notFound();
        }
        String id = e.equals("yoo_status") && q.get("id") != null ? q.get("id").replace("\"", "") : "";
        return new Reply(200, "application/json; charset=utf-8", ("{\"status\":\"canceled\",\"error\":\"\",\"id\":\"" + id
                + "\",\"confirmation_url\":\"\",\"reason\":\"payment_unavailable\"}").getBytes(StandardCharsets.UTF_8));
    }
}

// Stand-in for the game's server: what it keeps in memory (players, scores, championships, duels).
package stubs.server;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Every answer is computed here from the request and from what the server was sent before. All
 * methods run under the object's lock. Texts that the app decrypts are returned plain here; the
 * caller encrypts them.
 */
final class GameState {

    static final int GAME_QUEUE_TYPE_IMIDIATELY = 0x01;
    static final int GAME_QUEUE_TYPE_TOSS = 0x02;
    static final int GAME_PAY_TYPE_FREE = 0x01;
    /** The bet of a paid duel (Challenge.GAME_PAY_TYPE_10_COINS). */
    static final int PAID_BET = 10;
    /** Toss queues are drawn at every multiple of this period. */
    static final int TOSS_SECONDS = 60;
    /** Hints a subscriber gets once per new issue (bs, b=1). */
    static final int SUBSCRIBER_BONUS_HINTS = 5;
    /** Coins for a right prize answer (sbs) when its object has no "prize" attribute. */
    static final int SMS_PRIZE_DEFAULT = 10;
    /** Championship score of a win and of a draw. */
    static final int WIN_POINTS = 3, DRAW_POINTS = 1;
    static final int ELO_START = 1200, ELO_K = 32;
    /** Cross-promotion: one bonus point per this many seconds played in the other apps. */
    static final int BONUS_SECONDS_PER_POINT = 600;

    static final class Player {
        final String hash;
        String playerId = "";
        String name = "";
        String account = "";
        String lang = "ru";
        String token = "";
        boolean subscribed, emailKnown, infoKnown;
        int age, sex, giftsUsed, hints = -1;
        double elo = ELO_START;
        int games, wins, losses, draws, winRow, bestWinRow;
        final Set<Integer> bonusMagazines = new HashSet<>();
        final Set<String> prizeAnswers = new HashSet<>();
        final List<String> purchases = new ArrayList<>();
        final List<String> playLogs = new ArrayList<>();
        final LinkedList<String> inbox = new LinkedList<>();

        Player(String hash) {
            this.hash = hash;
        }

    }

    /** One championship or duel game between two sides; side 1 is empty until someone joins. */
    static final class Match {
        int id, magId, gameId, flag, bet;
        boolean duel, done;
        long created;
        final String[] hash = new String[2];
        final int[] state = new int[2];
        final long[] start = new long[2];
        final int[] time = new int[2];
        final double[] delta = new double[2];
        final Set<String> notified = new HashSet<>();

        int side(String h) {
            return h.equals(hash[0]) ? 0 : h.equals(hash[1]) ? 1 : -1;
        }
    }

    static final class QueueEntry {
        String hash;
        int magId, games, pay, type;
        long since;
    }

    private final MagazineStore store;
    private final Map<String, Player> players = new HashMap<>();
    /** Championship id to the hashes of its members, in registration order. */
    private final Map<Integer, LinkedHashMap<String, Long>> members = new HashMap<>();
    private final List<Match> matches = new ArrayList<>();
    private final List<QueueEntry> queue = new ArrayList<>();
    /** "magazine/element" to hash to {raw, score}. */
    private final Map<String, Map<String, int[]>> scores = new HashMap<>();
    /** Cross-promotion code to app to seconds, and points consumed. */
    private final Map<String, Map<String, Long>> spent = new HashMap<>();
    private final Map<String, Integer> consumed = new HashMap<>();
    private int nextMatchId = 1;
    /** Added to the system time: the server's clock, moved by tests (championship dates, days, game times). */
    private volatile long clockShift;

    GameState(MagazineStore store) {
        this.store = store;
    }

    long now() {
        return System.currentTimeMillis() + clockShift;
    }

    void shiftClock(long millis) {
        clockShift += millis;
    }

    // ---------------------------------------------------------------- players

    synchronized Player player(String hash) {
        if (hash == null || hash.isEmpty()) {
            return null;
        }
        return players.computeIfAbsent(hash, Player::new);
    }

    /** sync2/champsync: d = ",lhash,playerId". */
    synchronized void seen(String[] d, String lang, String subscribed) {
        if (d == null || d.length < 2) {
            return;
        }
        Player p = player(d[1]);
        if (p == null) {
            return;
        }
        if (d.length > 2 && !d[2].isEmpty()) {
            p.playerId = clean(d[2]);
        }
        if (lang != null) {
            p.lang = lang;
        }
        if (subscribed != null) {
            p.subscribed = "1".equals(subscribed);
        }
    }

    /** Keeps the player's language (for push texts); an unknown hash stays unknown. */
    synchronized void setLang(String hash, String lang) {
        Player p = hash == null ? null : players.get(hash);
        if (p != null && lang != null && !lang.isEmpty()) {
            p.lang = lang;
        }
    }

    /** uin2: "emailNew,infoNew" (1 when this call recorded it). */
    synchronized String userInfo(String[] d) {
        Player p = d == null ? null : player(d[0]);
        if (p == null) {
            return "-1";
        }
        String account = d.length > 1 ? d[1].trim() : "";
        String name = d.length > 2 ? clean(d[2]).trim() : "";
        int email = 0, info = 0;
        if (!name.isEmpty()) {
            p.name = name;
        }
        if (!account.isEmpty() && !p.emailKnown) {
            p.account = account;
            p.emailKnown = true;
            email = 1;
        }
        try {
            int age = Integer.parseInt(d[3].trim());
            int sex = Integer.parseInt(d[4].trim());
            if (!p.infoKnown) {
                p.age = age;
                p.sex = sex;
                p.infoKnown = true;
                info = 1;
            }
        } catch (Exception ignored) {
        }
        return email + "," + info;
    }

    /** resolvename: the name recorded with that account, or nothing. */
    synchronized String resolveName(String email) {
        for (Player p : players.values()) {
            if (email != null && email.equalsIgnoreCase(p.account)) {
                return p.name;
            }
        }
        return "";
    }

    /** push: the oldest undelivered message as "<id>~text" in the asking app's language, or nothing. */
    synchronized String push(String hash, String lang) {
        Player p = players.get(hash);
        if (p == null || p.inbox.isEmpty()) {
            return "";
        }
        String id = p.inbox.removeFirst();
        boolean ru = "ru".equals(lang);
        if ("1".equals(id)) {
            return "1~" + (ru ? "Соперник для дуэли найден" : "An opponent for your duel has been found");
        }
        return "2~" + (ru ? "Результат игры готов" : "Your game result is ready");
    }

    // ---------------------------------------------------------------- shop

    /**
     * scr2: d = hash,magazine,element,time,raw. The score is the share (percent) of the players who
     * sent this element with a raw score not above this one. A repeat answers ok=1 and the stored
     * values, which the app does not count again. A player with no leaderboard score yet sends
     * raw "null", counted as 0.
     */
    synchronized String score(String[] d) {
        if (d == null || d.length < 5 || player(d[0]) == null) {
            return null;
        }
        int raw;
        try {
            raw = "null".equals(d[4].trim()) ? 0 : Integer.parseInt(d[4].trim());
        } catch (NumberFormatException e) {
            return null;
        }
        Map<String, int[]> byPlayer = scores.computeIfAbsent(d[1] + "/" + d[2], k -> new HashMap<>());
        int[] old = byPlayer.get(d[0]);
        if (old != null) {
            return "1|" + old[1] + "|" + old[0];
        }
        int[] mine = {raw, 0};
        byPlayer.put(d[0], mine);
        int notAbove = 0;
        for (int[] r : byPlayer.values()) {
            if (r[0] <= raw) {
                notAbove++;
            }
        }
        mine[1] = Math.round(100f * notAbove / byPlayer.size());
        return now() + "|" + mine[1] + "|" + raw;
    }

    /** bs: b=1 subscriber hints for an issue (once), b=2 gifts used (v=1 uses one more). */
    synchronized String bonus(String b, String i, String v, String hash) {
        Player p = player(hash);
        if (p == null) {
            return "0";
        }
        if ("1".equals(b)) {
            int mag;
            try {
                mag = Integer.parseInt(i);
            } catch (NumberFormatException e) {
                return "0";
            }
            if (!p.subscribed || store.find(mag) == null || !p.bonusMagazines.add(mag)) {
                return "0";
            }
            return "" + SUBSCRIBER_BONUS_HINTS;
        } else if ("2".equals(b)) {
            if ("1".equals(v)) {
                p.giftsUsed++;
            }
            return "" + p.giftsUsed;
        }
        return "0";
    }

    /**
     * sbs (b=4): i = magazine_element, v = the answer. -1 wrong; else the coins, once per player
     * (0 on a repeat): the object's "prize" attribute or SMS_PRIZE_DEFAULT.
     */
    synchronized String prizeAnswer(String i, String v, String hash) {
        Player p = player(hash);
        if (p == null || i == null || !i.contains("_") || v == null) {
            return "-1";
        }
        String[] parts = i.split("_", 2);
        MagazineStore.Mag m;
        try {
            m = store.find(Integer.parseInt(parts[0]));
        } catch (NumberFormatException e) {
            return "-1";
        }
        Map<String, String> obj = m == null ? null : store.objectAttributes(m, parts[1]);
        String answer = obj == null ? null : obj.get("answer");
        if (answer == null || !normalize(answer).equals(normalize(v))) {
            return "-1";
        }
        if (!p.prizeAnswers.add(i)) {
            return "0";
        }
        try {
            return "" + Integer.parseInt(obj.get("prize").trim());
        } catch (Exception e) {
            return "" + SMS_PRIZE_DEFAULT;
        }
    }

    /** smsc: how many prize answers this player got right. */
    synchronized String prizeCount(String hash) {
        Player p = players.get(hash);
        return "" + (p == null ? 0 : p.prizeAnswers.size());
    }

    /** cpurchase / buy_magazine / phints / plog: recorded; "ok" when the request was readable. */
    synchronized String record(String hash, String what) {
        Player p = player(hash);
        if (p == null) {
            return "-1";
        }
        p.purchases.add(what);
        return "ok";
    }

    synchronized void hints(String[] d) {
        Player p = d == null ? null : player(d[0]);
        if (p != null && d.length > 1) {
            try {
                p.hints = Integer.parseInt(d[1].trim());
            } catch (NumberFormatException ignored) {
            }
        }
    }

    synchronized String playLog(String[] d) {
        Player p = d == null ? null : player(d[0]);
        if (p == null) {
            return "-1";
        }
        p.playLogs.add(String.join("~", d));
        return "1";
    }

    /** bonus.aspx spent: the seconds played in an app by this e-mail hash. */
    synchronized String crossSpent(String code, String app, String time) {
        if (code == null || code.isEmpty() || app == null) {
            return "0";
        }
        long secs;
        try {
            secs = Long.parseLong(time.trim());
        } catch (Exception e) {
            return "0";
        }
        spent.computeIfAbsent(code, k -> new HashMap<>()).merge(app, Math.max(0, secs), Long::sum);
        return "1";
    }

    /**
     * bonus.aspx start/consume: the points (one digit) earned by playing the other apps, not yet
     * consumed; consume takes them.
     */
    synchronized String crossBonus(String code, String app, boolean consume) {
        if (code == null || code.isEmpty()) {
            return "0";
        }
        long others = 0;
        for (Map.Entry<String, Long> e : spent.getOrDefault(code, new HashMap<>()).entrySet()) {
            if (!e.getKey().equals(app)) {
                others += e.getValue();
            }
        }
        int points = (int) Math.max(0, Math.min(9, others / BONUS_SECONDS_PER_POINT - consumed.getOrDefault(code, 0)));
        if (consume) {
            consumed.merge(code, points, Integer::sum);
        }
        return "" + points;
    }

    // ---------------------------------------------------------------- championship

    private static Date champStart(MagazineStore.Mag m) {
        return m.dateAttr("champ_start", m.date);
    }

    private static Date champEnd(MagazineStore.Mag m) {
        return m.dateAttr("champ_end", new Date(champStart(m).getTime() + 30L * 24 * 3600 * 1000));
    }

    private static boolean running(MagazineStore.Mag m, long now) {
        return now > champStart(m).getTime() && now < champEnd(m).getTime();
    }

    private MagazineStore.Mag champ(String id) {
        try {
            MagazineStore.Mag m = store.find(Integer.parseInt(id.trim()));
            return m != null && MagazineStore.isOnline(m.id) ? m : null;
        } catch (Exception e) {
            return null;
        }
    }

    private LinkedHashMap<String, Long> membersOf(int magId) {
        return members.computeIfAbsent(magId, k -> new LinkedHashMap<>());
    }

    /** champinfo: "title,start,end,members,registered" with dates as ddMMyyyy. */
    synchronized String champInfo(String[] d) {
        MagazineStore.Mag m = d == null || d.length < 2 ? null : champ(d[1]);
        if (m == null || player(d[0]) == null) {
            return null;
        }
        SimpleDateFormat f = new SimpleDateFormat("ddMMyyyy");
        return clean(m.name()) + "," + f.format(champStart(m)) + "," + f.format(champEnd(m)) + ","
                + membersOf(m.id).size() + "," + (membersOf(m.id).containsKey(d[0]) ? 1 : 0);
    }

    /**
     * champregister: -1 no player/championship, -3 already registered, nothing when registration
     * has closed (the app refunds), else the coins charged on top of the app's own price: 0.
     */
    synchronized String champRegister(String[] d) {
        MagazineStore.Mag m = d == null || d.length < 2 ? null : champ(d[1]);
        Player p = d == null ? null : player(d[0]);
        if (m == null || p == null) {
            return "-1";
        }
        if (membersOf(m.id).containsKey(p.hash)) {
            return "-3";
        }
        if (now() >= champStart(m).getTime()) {
            return "";
        }
        membersOf(m.id).put(p.hash, now());
        if (d.length > 2 && !d[2].isEmpty()) {
            p.token = d[2];
        }
        return "0";
    }

    synchronized String tempRegister(String[] d) {
        Player p = d == null ? null : player(d[0]);
        if (p == null) {
            return "-1";
        }
        if (d.length > 1) {
            p.token = d[1];
        }
        return "1";
    }

    private List<Match> matchesOf(String hash, int magId) {
        List<Match> res = new ArrayList<>();
        for (Match x : matches) {
            if (x.magId == magId && x.side(hash) >= 0) {
                res.add(x);
            }
        }
        return res;
    }

    /** The first game the player has not finished here, else his latest game. */
    private Match current(String hash, int magId) {
        List<Match> list = matchesOf(hash, magId);
        for (Match x : list) {
            if (x.state[x.side(hash)] != 2) {
                return x;
            }
        }
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    private static boolean sameDay(long a, long b) {
        return day(a).equals(day(b));
    }

    private static LocalDate day(long t) {
        return new Date(t).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /**
     * A member of a running championship gets one game a day: he joins the oldest game that waits
     * for a second player, or opens a new one on the next puzzle of the magazine's games/ folders.
     */
    private void matchmake(MagazineStore.Mag m, String hash) {
        long now = now();
        if (!membersOf(m.id).containsKey(hash) || !running(m, now)) {
            return;
        }
        for (Match x : matchesOf(hash, m.id)) {
            if (!x.done && x.state[x.side(hash)] != 2 || sameDay(x.created, now)) {
                return;
            }
        }
        for (Match x : matches) {
            if (x.magId == m.id && x.hash[1] == null && !x.hash[0].equals(hash)) {
                x.hash[1] = hash;
                return;
            }
        }
        List<MagazineStore.GameFolder> pool = store.games(m);
        if (pool.isEmpty()) {
            return;
        }
        int n = 0;
        for (Match x : matches) {
            if (x.magId == m.id) {
                n++;
            }
        }
        Match x = newMatch(m.id, pool.get(n % pool.size()));
        x.hash[0] = hash;
    }

    private Match newMatch(int magId, MagazineStore.GameFolder g) {
        Match x = new Match();
        x.id = nextMatchId++;
        x.magId = magId;
        x.gameId = g.id;
        x.flag = g.flag;
        x.created = now();
        matches.add(x);
        return x;
    }

    /** Members by place: score, then Elo, then less time. */
    private List<String> standings(int magId) {
        List<String> res = new ArrayList<>(membersOf(magId).keySet());
        res.sort((a, b) -> {
            int[] sa = champStats(a, magId), sb = champStats(b, magId);
            if (sa[0] != sb[0]) {
                return sb[0] - sa[0];
            }
            int e = Double.compare(players.get(b).elo, players.get(a).elo);
            return e != 0 ? e : sa[5] - sb[5];
        });
        return res;
    }

    /** {score, games, wins, losses, draws, total time} of a member in one championship. */
    private int[] champStats(String hash, int magId) {
        int[] s = new int[6];
        for (Match x : matchesOf(hash, magId)) {
            int me = x.side(hash);
            if (x.state[me] == 2) {
                s[5] += x.time[me];
            }
            if (!x.done) {
                continue;
            }
            s[1]++;
            int r = result(x, me);
            if (r > 0) {
                s[2]++;
                s[0] += WIN_POINTS;
            } else if (r < 0) {
                s[3]++;
            } else {
                s[4]++;
                s[0] += DRAW_POINTS;
            }
        }
        return s;
    }

    /** 1 win, 0 draw, -1 loss of a finished match: the shorter time wins. */
    private static int result(Match x, int me) {
        return Integer.compare(x.time[1 - me], x.time[me]);
    }

    private int place(String hash, int magId) {
        return standings(magId).indexOf(hash) + 1;
    }

    /**
     * The 11 achievement counts of ChampionatRankTable.UserRank.setAchievements: places 1-3 in
     * finished championships, [3..5] not computed (no rule in the app), 5 and 10 wins in a row, days
     * with the day's best time, championships with the best time, 100 wins.
     */
    private int[] achievements(String hash) {
        int[] a = new int[11];
        long now = now();
        for (Map.Entry<Integer, LinkedHashMap<String, Long>> e : members.entrySet()) {
            MagazineStore.Mag m = store.find(e.getKey());
            if (m == null || !e.getValue().containsKey(hash)) {
                continue;
            }
            int pl = place(hash, m.id);
            if (now > champEnd(m).getTime() && pl >= 1 && pl <= 3 && champStats(hash, m.id)[1] > 0) {
                a[pl - 1]++;
            }
            Map<LocalDate, Object[]> bestOfDay = new HashMap<>();
            Object[] best = null;
            for (Match x : matches) {
                if (x.magId != m.id) {
                    continue;
                }
                for (int s = 0; s < 2; s++) {
                    if (x.hash[s] == null || x.state[s] != 2) {
                        continue;
                    }
                    Object[] c = {x.hash[s], x.time[s]};
                    Object[] b = bestOfDay.get(day(x.created));
                    if (b == null || (Integer) b[1] > x.time[s]) {
                        bestOfDay.put(day(x.created), c);
                    }
                    if (best == null || (Integer) best[1] > x.time[s]) {
                        best = c;
                    }
                }
            }
            for (Object[] b : bestOfDay.values()) {
                if (hash.equals(b[0])) {
                    a[8]++;
                }
            }
            if (best != null && hash.equals(best[0])) {
                a[9]++;
            }
        }
        Player p = players.get(hash);
        a[6] = p.bestWinRow >= 5 ? 1 : 0;
        a[7] = p.bestWinRow >= 10 ? 1 : 0;
        a[10] = p.wins >= 100 ? 1 : 0;
        return a;
    }

    private static String join(int[] a) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < a.length; i++) {
            sb.append(i > 0 ? "," : "").append(a[i]);
        }
        return sb.toString();
    }

    private String nameOf(String hash) {
        Player p = hash == null ? null : players.get(hash);
        if (p == null) {
            return "";
        }
        return !p.name.isEmpty() ? p.name : p.playerId;
    }

    /** rankz: the table, one member a line (22 columns), or "0" with no members. */
    synchronized String rankTable(String[] d) {
        MagazineStore.Mag m = d == null || d.length < 2 ? null : champ(d[1]);
        if (m == null) {
            return "0";
        }
        List<String> st = standings(m.id);
        if (st.isEmpty()) {
            return "0";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < st.size(); i++) {
            String h = st.get(i);
            Player p = players.get(h);
            int[] s = champStats(h, m.id);
            sb.append(i > 0 ? "~" : "").append(p.playerId).append(',').append(s[0]).append(',').append(s[1]).append(',')
                    .append(s[2]).append(',').append(s[3]).append(',').append(s[4]).append(',').append(i + 1).append(',')
                    .append(join(achievements(h))).append(',').append(p.name).append(',').append(p.name).append(',')
                    .append(Math.round(p.elo)).append(',').append(s[5]);
        }
        return sb.toString();
    }

    /** userrank (pchamp): 20 columns for the player, or -1 when not a member. */
    synchronized String champUserRank(String[] d) {
        MagazineStore.Mag m = d == null || d.length < 2 ? null : champ(d[1]);
        if (m == null || !membersOf(m.id).containsKey(d[0])) {
            return null;
        }
        int[] s = champStats(d[0], m.id);
        return place(d[0], m.id) + "," + s[1] + "," + s[2] + "," + s[3] + "," + s[4] + "," + s[0] + ","
                + membersOf(m.id).size() + "," + Math.round(players.get(d[0]).elo) + "," + join(achievements(d[0])) + "," + s[5];
    }

    /** champgames / challengegames: the finished games, newest first, or -1. */
    synchronized String history(String[] d) {
        MagazineStore.Mag m = d == null || d.length < 2 ? null : champ(d[1]);
        if (m == null || player(d[0]) == null) {
            return "-1";
        }
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yy");
        StringBuilder sb = new StringBuilder();
        List<Match> list = matchesOf(d[0], m.id);
        for (int i = list.size() - 1; i >= 0; i--) {
            Match x = list.get(i);
            if (!x.done) {
                continue;
            }
            int me = x.side(d[0]), op = 1 - me;
            int r = result(x, me);
            Player o = players.get(x.hash[op]);
            sb.append(sb.length() > 0 ? "~" : "").append(o.playerId).append(',').append(x.time[me]).append(',')
                    .append(x.time[op]).append(',').append(r > 0 ? 1 : 0).append(',').append(r == 0 ? 1 : 0).append(',')
                    .append(f.format(new Date(x.created))).append(',').append(fmt(x.delta[me])).append(',')
                    .append(fmt(x.delta[op])).append(',').append(o.name);
        }
        return sb.length() > 0 ? sb.toString() : "-1";
    }

    /**
     * nextgame: the player's current game in DuelSession's constructor order (ChampionatGames
     * reads 15 fields, ChallengeGames 17): place, Elo, opponent id, opponent name, opponent place,
     * opponent Elo, date, my state, opponent state, my time, opponent time, win flag, draw flag,
     * game number (sent back by gpuzchmp/startgame/endgame), seconds already played, [game flag,
     * bet]. -1 when there is none.
     */
    synchronized String nextGame(String[] d, boolean duel) {
        MagazineStore.Mag m = d == null || d.length < 2 ? null : champ(d[1]);
        if (m == null || player(d[0]) == null) {
            return "-1";
        }
        if (duel) {
            pairQueue(m);
        } else {
            matchmake(m, d[0]);
        }
        Match x = current(d[0], m.id);
        if (x == null) {
            return "-1";
        }
        int me = x.side(d[0]), op = 1 - me;
        Player p = players.get(d[0]);
        Player o = x.hash[op] == null ? null : players.get(x.hash[op]);
        long now = now();
        int elapsed = x.state[me] == 1 ? (int) ((now - x.start[me]) / 1000) : x.state[me] == 2 ? x.time[me] : 0;
        int r = x.done ? result(x, me) : -1;
        int myPlace = duel ? duelPlace(d[0]) : place(d[0], m.id);
        int opPlace = o == null ? 0 : duel ? duelPlace(o.hash) : place(o.hash, m.id);
        String csv = myPlace + "," + Math.round(p.elo) + "," + (o == null ? "" : o.playerId) + "," + (o == null ? "" : o.name)
                + "," + opPlace + "," + (o == null ? 0 : Math.round(o.elo)) + ","
                + new SimpleDateFormat("dd/MM/yy").format(new Date(x.created)) + "," + x.state[me] + ","
                + (o == null ? 0 : x.state[op]) + "," + x.time[me] + "," + x.time[op] + "," + (x.done && r > 0 ? 1 : 0)
                + "," + (x.done && r == 0 ? 1 : 0) + "," + x.id + "," + elapsed;
        return duel ? csv + "," + x.flag + "," + x.bet : csv;
    }

    /** Place by Elo among the players who finished a duel or a championship game. */
    private int duelPlace(String hash) {
        double elo = players.get(hash).elo;
        int place = 1;
        for (Player p : players.values()) {
            if (p.games > 0 && p.elo > elo) {
                place++;
            }
        }
        return place;
    }

    /** champstat: the 14 live figures of ChampionatStatistic. */
    synchronized String champStat(String[] d) {
        MagazineStore.Mag m = d == null || d.length < 2 ? null : champ(d[1]);
        if (m == null || player(d[0]) == null) {
            return null;
        }
        long now = now();
        LocalDate today = day(now);
        int mine = 0, mineToday = 0, total = 0, totalToday = 0, totalYesterday = 0;
        List<Object[]> todayTimes = new ArrayList<>();
        for (Match x : matches) {
            if (x.magId != m.id) {
                continue;
            }
            LocalDate dd = day(x.created);
            int me = x.side(d[0]);
            if (me >= 0 && x.state[me] == 2) {
                mine++;
                if (dd.equals(today)) {
                    mineToday++;
                }
            }
            for (int s = 0; s < 2; s++) {
                if (x.hash[s] != null && x.state[s] == 2 && dd.equals(today)) {
                    todayTimes.add(new Object[]{nameOf(x.hash[s]), x.time[s]});
                }
            }
            if (x.done) {
                total++;
                if (dd.equals(today)) {
                    totalToday++;
                } else if (dd.equals(today.minusDays(1))) {
                    totalYesterday++;
                }
            }
        }
        todayTimes.sort((a, b) -> (Integer) a[1] - (Integer) b[1]);
        StringBuilder top = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            Object[] t = i < todayTimes.size() ? todayTimes.get(i) : new Object[]{"", 0};
            top.append(clean((String) t[0])).append(',').append(t[1]).append(',');
        }
        // the app reads an int: past about 68 years the seconds stay at Integer.MAX_VALUE
        int endIn = (int) Math.min(Integer.MAX_VALUE, (champEnd(m).getTime() - now) / 1000);
        return place(d[0], m.id) + "," + m.intAttr("prize", 0) + "," + endIn + "," + mine + "," + mineToday + ","
                + top + total + "," + totalToday + "," + totalYesterday;
    }

    /** champstatfinal: place, score, games, winner, my best time, places 1-3, "name;time~...". */
    synchronized String champStatFinal(String[] d) {
        MagazineStore.Mag m = d == null || d.length < 2 ? null : champ(d[1]);
        if (m == null || player(d[0]) == null || membersOf(m.id).isEmpty()) {
            return "-1";
        }
        List<String> st = standings(m.id);
        int[] s = membersOf(m.id).containsKey(d[0]) ? champStats(d[0], m.id) : new int[6];
        int best = 0;
        for (Match x : matchesOf(d[0], m.id)) {
            int me = x.side(d[0]);
            if (x.state[me] == 2 && (best == 0 || x.time[me] < best)) {
                best = x.time[me];
            }
        }
        int[] a = achievements(d[0]);
        StringBuilder ranks = new StringBuilder();
        for (String h : st) {
            String n = clean(nameOf(h)).replace(";", " ");
            ranks.append(ranks.length() > 0 ? "~" : "").append(n.isEmpty() ? "-" : n).append(';').append(champStats(h, m.id)[5]);
        }
        return place(d[0], m.id) + "," + s[0] + "," + s[1] + "," + clean(nameOf(st.get(0))) + "," + best + ","
                + a[0] + "," + a[1] + "," + a[2] + "," + ranks;
    }

    /** userstats: -1 unknown player, -2 never played online, else elo,place,games,wins,losses,draws,winRows. */
    synchronized String userStats(String[] d) {
        Player p = d == null ? null : players.get(d[0]);
        if (p == null) {
            return "-1";
        }
        boolean online = p.games > 0;
        for (LinkedHashMap<String, Long> mm : members.values()) {
            online |= mm.containsKey(p.hash);
        }
        for (Match x : matches) {
            online |= x.side(p.hash) >= 0;
        }
        if (!online) {
            return "-2";
        }
        return String.format(Locale.ROOT, "%.2f", p.elo) + "," + duelPlace(p.hash) + "," + p.games + "," + p.wins + ","
                + p.losses + "," + p.draws + "," + p.bestWinRow;
    }

    /**
     * cnote: news of the player's championship games, each told once: 1 a new game, 2 the
     * opponent finished and waits, 3 both finished, 4 the opponent is playing; else 0.
     */
    synchronized String champNote(String[] d) {
        if (d == null || player(d[0]) == null) {
            return "0";
        }
        for (Map.Entry<Integer, LinkedHashMap<String, Long>> e : members.entrySet()) {
            MagazineStore.Mag m = store.find(e.getKey());
            if (m == null || !e.getValue().containsKey(d[0])) {
                continue;
            }
            matchmake(m, d[0]);
            Match x = current(d[0], m.id);
            if (x == null) {
                continue;
            }
            int me = x.side(d[0]), op = 1 - me;
            String code = x.done ? "3" : x.hash[op] != null && x.state[op] == 2 && x.state[me] == 0 ? "2"
                    : x.hash[op] != null && x.state[op] == 1 ? "4" : x.state[me] == 0 ? "1" : null;
            if (code != null && x.notified.add(d[0] + ":" + code)) {
                return code;
            }
        }
        return "0";
    }

    private Match match(String[] d) {
        if (d == null || d.length < 3) {
            return null;
        }
        try {
            int id = Integer.parseInt(d[2].trim());
            int mag = Integer.parseInt(d[1].trim());
            for (Match x : matches) {
                if (x.id == id && x.magId == mag && x.side(d[0]) >= 0) {
                    return x;
                }
            }
        } catch (NumberFormatException ignored) {
        }
        return null;
    }

    /** gpuzchmp: the puzzle folder of the player's game, or null. */
    synchronized MagazineStore.GameFolder gameFolder(String[] d) {
        Match x = match(d);
        if (x == null) {
            return null;
        }
        for (MagazineStore.GameFolder g : store.games(store.find(x.magId))) {
            if (g.id == x.gameId) {
                return g;
            }
        }
        return null;
    }

    /** startgame: the player's clock starts (or goes on); answers the seconds already played. */
    synchronized String startGame(String[] d) {
        Match x = match(d);
        if (x == null) {
            return "";
        }
        setLang(d[0], d.length > 3 ? d[3] : null);
        int me = x.side(d[0]);
        long now = now();
        if (x.state[me] == 0) {
            x.state[me] = 1;
            x.start[me] = now;
        }
        return "" + (x.state[me] == 1 ? (now - x.start[me]) / 1000 : x.time[me]);
    }

    /**
     * endgame: the player's time is taken (seconds, at least 1) and answered; a repeat answers the
     * same time. Challenge: -1 no such game, -2 the game was never started.
     */
    synchronized String endGame(String[] d, boolean duel) {
        Match x = match(d);
        if (x == null) {
            return duel ? "-1" : "";
        }
        int me = x.side(d[0]);
        if (x.state[me] == 0) {
            return duel ? "-2" : "";
        }
        if (x.state[me] == 1) {
            x.time[me] = (int) Math.max(1, (now() - x.start[me]) / 1000);
            x.state[me] = 2;
            if (x.hash[1 - me] != null && x.state[1 - me] == 2) {
                finish(x);
            }
        }
        return "" + x.time[me];
    }

    /** Both sides have played: Elo, counts and win rows move; both players are told. */
    private void finish(Match x) {
        x.done = true;
        Player a = players.get(x.hash[0]), b = players.get(x.hash[1]);
        int r = result(x, 0);
        double sa = r > 0 ? 1 : r < 0 ? 0 : 0.5;
        double ea = 1 / (1 + Math.pow(10, (b.elo - a.elo) / 400));
        x.delta[0] = Math.round(ELO_K * (sa - ea) * 10) / 10.0;
        x.delta[1] = -x.delta[0];
        a.elo += x.delta[0];
        b.elo += x.delta[1];
        count(a, r);
        count(b, -r);
        for (Player p : new Player[]{a, b}) {
            p.inbox.add("2");
        }
    }

    private static void count(Player p, int r) {
        p.games++;
        if (r > 0) {
            p.wins++;
            p.winRow++;
            p.bestWinRow = Math.max(p.bestWinRow, p.winRow);
        } else {
            p.winRow = 0;
            if (r < 0) {
                p.losses++;
            } else {
                p.draws++;
            }
        }
    }

    // ---------------------------------------------------------------- duels

    private QueueEntry queued(String hash, int magId) {
        for (QueueEntry q : queue) {
            if (q.hash.equals(hash) && q.magId == magId) {
                return q;
            }
        }
        return null;
    }

    private boolean hasOpenDuel(String hash, int magId) {
        for (Match x : matchesOf(hash, magId)) {
            if (!x.done) {
                return true;
            }
        }
        return false;
    }

    private static long lastToss(long now) {
        return now / (TOSS_SECONDS * 1000L) * (TOSS_SECONDS * 1000L);
    }

    private int availableFlags(MagazineStore.Mag m) {
        int f = 0;
        for (MagazineStore.GameFolder g : store.games(m)) {
            f |= g.flag;
        }
        return f;
    }

    /**
     * Pairs the queue of a duel magazine: an immediate entry at once, a toss entry at the first
     * toss after it queued; two entries fit when they share a game that has a puzzle and a pay type.
     */
    private void pairQueue(MagazineStore.Mag m) {
        long toss = lastToss(now());
        int avail = availableFlags(m);
        for (int i = 0; i < queue.size(); i++) {
            QueueEntry a = queue.get(i);
            if (a.magId != m.id || !ready(a, toss)) {
                continue;
            }
            for (int j = 0; j < queue.size(); j++) {
                QueueEntry b = queue.get(j);
                if (j == i || b.magId != m.id || !ready(b, toss) || b.hash.equals(a.hash)) {
                    continue;
                }
                int games = a.games & b.games & avail;
                int pay = a.pay & b.pay;
                if (games == 0 || pay == 0) {
                    continue;
                }
                int flag = Integer.lowestOneBit(games);
                List<MagazineStore.GameFolder> fit = new ArrayList<>();
                for (MagazineStore.GameFolder g : store.games(m)) {
                    if ((g.flag & flag) != 0) {
                        fit.add(g);
                    }
                }
                Match x = newMatch(m.id, fit.get(matches.size() % fit.size()));
                x.duel = true;
                x.flag = flag;
                x.bet = (pay & GAME_PAY_TYPE_FREE) != 0 ? 0 : PAID_BET;
                x.hash[0] = a.hash;
                x.hash[1] = b.hash;
                queue.remove(a);
                queue.remove(b);
                for (String h : x.hash) {
                    Player p = players.get(h);
                    p.inbox.add("1");
                }
                i = -1;
                break;
            }
        }
    }

    private static boolean ready(QueueEntry q, long lastToss) {
        return (q.type & GAME_QUEUE_TYPE_IMIDIATELY) != 0 || ((q.type & GAME_QUEUE_TYPE_TOSS) != 0 && q.since < lastToss);
    }

    private int[] criteria(String[] d) {
        try {
            return new int[]{Integer.parseInt(d[2].trim()), Integer.parseInt(d[3].trim()), Integer.parseInt(d[4].trim())};
        } catch (Exception e) {
            return null;
        }
    }

    /** queueinfo: players, fitting players, seconds to the toss, in queue, has a game, queue flags. */
    synchronized String queueInfo(String[] d) {
        MagazineStore.Mag m = d == null || d.length < 2 ? null : champ(d[1]);
        int[] c = d == null ? null : criteria(d);
        if (m == null || c == null || player(d[0]) == null) {
            return null;
        }
        pairQueue(m);
        long now = now();
        QueueEntry mine = queued(d[0], m.id);
        int players = 0, fit = 0;
        for (QueueEntry q : queue) {
            if (q.magId != m.id) {
                continue;
            }
            players++;
            if (!q.hash.equals(d[0]) && (q.games & c[0]) != 0 && (q.pay & c[1]) != 0) {
                fit++;
            }
        }
        int flags = mine != null ? mine.type : c[2];
        int left = (flags & GAME_QUEUE_TYPE_TOSS) != 0 ? (int) ((lastToss(now) + TOSS_SECONDS * 1000L - now + 999) / 1000) : 0;
        return players + "," + fit + "," + left + "," + (mine != null ? 1 : 0) + "," + (hasOpenDuel(d[0], m.id) ? 1 : 0) + "," + flags;
    }

    /** queueregister: -2 no player, -3 already queued, -5 a game is still open, else 1. */
    synchronized String queueRegister(String[] d) {
        MagazineStore.Mag m = d == null || d.length < 2 ? null : champ(d[1]);
        int[] c = d == null ? null : criteria(d);
        if (m == null || c == null || player(d[0]) == null) {
            return "-2";
        }
        if (queued(d[0], m.id) != null) {
            return "-3";
        }
        if (hasOpenDuel(d[0], m.id)) {
            return "-5";
        }
        QueueEntry q = new QueueEntry();
        q.hash = d[0];
        q.magId = m.id;
        q.games = c[0];
        q.pay = c[1];
        q.type = c[2];
        q.since = now();
        queue.add(q);
        pairQueue(m);
        return "1";
    }

    /** leavequeue: -2 no player, -3 a game was already made, else 1 (left) or 0 (was not queued). */
    synchronized String leaveQueue(String[] d) {
        MagazineStore.Mag m = d == null || d.length < 2 ? null : champ(d[1]);
        if (m == null || player(d[0]) == null) {
            return "-2";
        }
        pairQueue(m);
        QueueEntry q = queued(d[0], m.id);
        if (q == null && hasOpenDuel(d[0], m.id)) {
            return "-3";
        }
        return queue.remove(q) ? "1" : "0";
    }

    /** userrank (pchallenge): games,wins,losses,draws,elo of the player's duels here, or 0. */
    synchronized String duelUserRank(String[] d) {
        MagazineStore.Mag m = d == null || d.length < 2 ? null : champ(d[1]);
        Player p = d == null ? null : players.get(d[0]);
        if (m == null || p == null) {
            return null;
        }
        int[] s = champStats(d[0], m.id);
        if (s[1] == 0) {
            return null;
        }
        return s[1] + "," + s[2] + "," + s[3] + "," + s[4] + "," + String.format(Locale.ROOT, "%.1f", p.elo);
    }

    // ---------------------------------------------------------------- helpers

    /** Names travel inside comma/tilde lists: those characters become spaces. */
    static String clean(String s) {
        return s == null ? "" : s.replaceAll("[,~|\\r\\n]", " ");
    }

    private static String fmt(double v) {
        return String.format(Locale.ROOT, "%.1f", v);
    }

    private static String normalize(String s) {
        return s.trim().toUpperCase(Locale.ROOT).replace('Ё', 'Е');
    }
}

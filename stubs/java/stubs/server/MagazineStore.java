// Stand-in for the game's server: its magazine store, read from plain folders.
package stubs.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The data folder: {@code <root>/<lang>/<magazineId>/} holds magazine.xml (the full magazine, whose
 * root attributes are the catalog entry), the puzzle files and the cover; an optional magazine.info
 * replaces the generated catalog entry; an optional del.info asks the app to delete its copy; an
 * optional games/<n>/ folder set holds the championship/duel puzzles (server-only), else the shared
 * pool <root>/match/<name>/ does. Zips are built on request; nothing is cached but the parsed root
 * attributes.
 */
final class MagazineStore {

    /** Ids the app treats as championships (MagazineInfo.isChampionat) and duels (isChallenge). */
    static boolean isOnline(int id) {
        return id >= 2000 && id <= 11000;
    }

    static final class Mag {
        int id;
        String lang;
        File dir;
        Map<String, String> attrs;
        Date date;

        String name() {
            String n = attrs.get("name");
            return n != null ? n : "";
        }

        int intAttr(String key, int def) {
            try {
                return Integer.parseInt(attrs.get(key).trim());
            } catch (Exception e) {
                return def;
            }
        }

        Date dateAttr(String key, Date def) {
            String v = attrs.get(key);
            if (v != null) {
                try {
                    return new SimpleDateFormat("dd.MM.yy").parse(v);
                } catch (ParseException ignored) {
                }
            }
            return def;
        }
    }

    /** One championship/duel puzzle: games/<id>/ with one *.xml layout and the puzzle files. */
    static final class GameFolder {
        int id;
        int flag;
        File dir;
    }

    /** Challenge.GAME_* flag of an object type, for game folders whose xml gives no flag. */
    private static final Map<String, Integer> TYPE_FLAGS = new HashMap<>();

    static {
        TYPE_FLAGS.put("sudoku", 0x01);
        TYPE_FLAGS.put("sudokuchain", 0x08);
        TYPE_FLAGS.put("unequal", 0x20);
        TYPE_FLAGS.put("nofour", 0x40);
        TYPE_FLAGS.put("battleships", 0x80);
        TYPE_FLAGS.put("kakuro", 0x0100);
        TYPE_FLAGS.put("bridges", 0x0200);
        TYPE_FLAGS.put("nonogram", 0x0400);
        TYPE_FLAGS.put("nanogram", 0x0400);
        TYPE_FLAGS.put("fillapix", 0x1000);
        TYPE_FLAGS.put("wordsearch", 0x2000);
        TYPE_FLAGS.put("fillword", 0x4000);
        TYPE_FLAGS.put("fitword", 0x8000);
        TYPE_FLAGS.put("crossword", 0x010000);
        TYPE_FLAGS.put("puzzleword", 0x020000);
        TYPE_FLAGS.put("scanword", 0x040000);
    }

    private final File root;
    private final Map<String, Object[]> attrCache = new HashMap<>();

    MagazineStore(File root) {
        this.root = root;
    }

    File root() {
        return root;
    }

    /** Every magazine of every language folder, by id. */
    synchronized List<Mag> all() {
        List<Mag> res = new ArrayList<>();
        File[] langs = root.listFiles(File::isDirectory);
        if (langs == null) {
            return res;
        }
        for (File lang : langs) {
            File[] dirs = lang.listFiles(File::isDirectory);
            if (dirs == null) {
                continue;
            }
            for (File dir : dirs) {
                int id;
                try {
                    id = Integer.parseInt(dir.getName());
                } catch (NumberFormatException e) {
                    continue;
                }
                File info = new File(dir, "magazine.info");
                File xml = new File(dir, "magazine.xml");
                File src = info.isFile() ? info : xml.isFile() ? xml : null;
                if (src == null) {
                    continue;
                }
                Map<String, String> attrs = rootAttributes(src);
                if (attrs == null) {
                    continue;
                }
                Mag m = new Mag();
                m.id = id;
                m.lang = lang.getName();
                m.dir = dir;
                m.attrs = attrs;
                m.date = m.dateAttr("date", new Date(0));
                res.add(m);
            }
        }
        res.sort(Comparator.comparingInt(m -> m.id));
        return res;
    }

    Mag find(int id) {
        for (Mag m : all()) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }

    /** The catalog of a language, by id: regular magazines, or championships and duels. */
    List<Mag> catalog(String lang, boolean online) {
        List<Mag> res = new ArrayList<>();
        for (Mag m : all()) {
            if (m.lang.equals(lang) && isOnline(m.id) == online) {
                res.add(m);
            }
        }
        return res;
    }

    /** The catalog version: one step per catalog entry, so entry n is the n-th magazine by id. */
    int version(String lang, boolean online) {
        return catalog(lang, online).size();
    }

    /**
     * dl3/dlchamp: f=0 the whole list, f=n the n-th entry (pack of version n), f=-year the entries
     * dated that year (the oldest set, 2014, also takes the years before). Null when f is out of range.
     */
    byte[] catalogZip(String lang, boolean online, int f) throws IOException {
        List<Mag> list = catalog(lang, online);
        List<Mag> sel = new ArrayList<>();
        if (f == 0) {
            sel.addAll(list);
        } else if (f > 0) {
            if (f > list.size()) {
                return null;
            }
            sel.add(list.get(f - 1));
        } else {
            int year = -f;
            for (Mag m : list) {
                Calendar c = Calendar.getInstance();
                c.setTime(m.date);
                int y = c.get(Calendar.YEAR);
                if (y == year || (year == 2014 && y < 2014)) {
                    sel.add(m);
                }
            }
        }
        Map<String, byte[]> entries = new LinkedHashMap<>();
        for (Mag m : sel) {
            entries.put(m.id + "/magazine.xml", catalogEntry(m));
            File del = new File(m.dir, "del.info");
            if (del.isFile()) {
                entries.put(m.id + "/del.info", Files.readAllBytes(del.toPath()));
            }
        }
        return ServerCrypto.zip(entries);
    }

    /** The catalog entry: magazine.info as it is, else the root element of magazine.xml alone. */
    byte[] catalogEntry(Mag m) throws IOException {
        File info = new File(m.dir, "magazine.info");
        if (info.isFile()) {
            return Files.readAllBytes(info.toPath());
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<magazine");
        for (Map.Entry<String, String> e : m.attrs.entrySet()) {
            sb.append(' ').append(e.getKey()).append("=\"").append(escape(e.getValue())).append('"');
        }
        sb.append("/>\n");
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** dm: the magazine folder's files (subfolders kept), minus the server-only ones. */
    byte[] magazineZip(Mag m) throws IOException {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        File xml = new File(m.dir, "magazine.xml");
        if (!xml.isFile()) {
            return null;
        }
        entries.put("magazine.xml", Files.readAllBytes(xml.toPath()));
        addFiles(entries, m.dir, "", true);
        return ServerCrypto.zip(entries);
    }

    private void addFiles(Map<String, byte[]> entries, File dir, String prefix, boolean top) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        java.util.Arrays.sort(files);
        for (File f : files) {
            String n = f.getName();
            if (top && (n.equals("magazine.xml") || n.equals("magazine.info") || n.equals("del.info") || n.equals("games"))) {
                continue;
            }
            if (f.isDirectory()) {
                addFiles(entries, f, prefix + n + "/", false);
            } else {
                entries.put(prefix + n, Files.readAllBytes(f.toPath()));
            }
        }
    }

    /**
     * cvr: c=<id>/<path>. <id>/magazine.xml answers the catalog entry (the app stores it as
     * magazine.info); other paths answer the file. Null when there is no such file.
     */
    byte[] resource(String path) throws IOException {
        if (path == null) {
            return null;
        }
        String[] parts = path.split("/", 2);
        if (parts.length != 2) {
            return null;
        }
        Mag m;
        try {
            m = find(Integer.parseInt(parts[0]));
        } catch (NumberFormatException e) {
            return null;
        }
        if (m == null) {
            return null;
        }
        if (parts[1].equals("magazine.xml") || parts[1].equals("magazine.info")) {
            return catalogEntry(m);
        }
        File f = new File(m.dir, parts[1]);
        String base = m.dir.getCanonicalPath() + File.separator;
        String canonical = f.getCanonicalPath();
        if (!canonical.startsWith(base) || !f.isFile() || canonical.startsWith(base + "games" + File.separator)) {
            return null;
        }
        return Files.readAllBytes(f.toPath());
    }

    /**
     * The puzzles of a championship or duel magazine: its games/<n>/ folders (id n), else the
     * shared pool <root>/match/<name>/ (id = position by name, from 1).
     */
    List<GameFolder> games(Mag m) {
        List<GameFolder> res = new ArrayList<>();
        File[] dirs = new File(m.dir, "games").listFiles(File::isDirectory);
        boolean shared = dirs == null || dirs.length == 0;
        if (shared) {
            dirs = new File(root, "match").listFiles(File::isDirectory);
        }
        if (dirs == null) {
            return res;
        }
        java.util.Arrays.sort(dirs);
        for (int i = 0; i < dirs.length; i++) {
            File dir = dirs[i];
            try {
                GameFolder g = new GameFolder();
                g.id = shared ? i + 1 : Integer.parseInt(dir.getName());
                g.dir = dir;
                File xml = layout(dir);
                if (xml == null) {
                    continue;
                }
                Map<String, String> a = layoutAttributes(xml);
                String flag = a != null ? a.get("flag") : null;
                String type = a != null ? a.get("#object") : null;
                if (flag != null) {
                    g.flag = Integer.decode(flag.trim());
                } else if (type != null && TYPE_FLAGS.containsKey(type.toLowerCase())) {
                    g.flag = TYPE_FLAGS.get(type.toLowerCase());
                }
                res.add(g);
            } catch (NumberFormatException ignored) {
            }
        }
        res.sort(Comparator.comparingInt(g -> g.id));
        return res;
    }

    /** gpuzchmp: the game folder's files, flat, as the zip PuzzleWrapper reads. */
    byte[] gameZip(GameFolder g) throws IOException {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        File[] files = g.dir.listFiles(File::isFile);
        if (files == null) {
            return null;
        }
        java.util.Arrays.sort(files);
        for (File f : files) {
            entries.put(f.getName(), Files.readAllBytes(f.toPath()));
        }
        return ServerCrypto.zip(entries);
    }

    private static File layout(File dir) {
        File[] xmls = dir.listFiles((d, n) -> n.endsWith("xml"));
        return xmls == null || xmls.length == 0 ? null : xmls[0];
    }

    /**
     * The attributes of an `object` element with the given id in magazine.xml (for sbs), or null.
     */
    Map<String, String> objectAttributes(Mag m, String objectId) {
        File xml = new File(m.dir, "magazine.xml");
        if (!xml.isFile()) {
            return null;
        }
        final Map<String, String>[] found = new Map[1];
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(xml, new DefaultHandler() {
                @Override
                public void startElement(String uri, String local, String qName, Attributes atts) throws SAXException {
                    if ("object".equals(qName) && objectId.equals(atts.getValue("id"))) {
                        found[0] = toMap(atts);
                        throw new SAXException(STOP);
                    }
                }
            });
        } catch (Exception ignored) {
        }
        return found[0];
    }

    private static final String STOP = "stop";

    /** The root element's attributes, in file order; null when the file is not XML. */
    private Map<String, String> rootAttributes(File f) {
        return head(f, false);
    }

    /**
     * As rootAttributes, plus "#object": the type of the first object element (the root itself
     * or one inside it), read from a game folder's layout.
     */
    private Map<String, String> layoutAttributes(File f) {
        return head(f, true);
    }

    private Map<String, String> head(File f, boolean untilObject) {
        String key = f.getPath() + (untilObject ? "#o" : "");
        Object[] cached = attrCache.get(key);
        if (cached != null && (Long) cached[0] == f.lastModified()) {
            @SuppressWarnings("unchecked")
            Map<String, String> m = (Map<String, String>) cached[1];
            return m;
        }
        final Map<String, String> res = new LinkedHashMap<>();
        final boolean[] rootSeen = {false};
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(f, new DefaultHandler() {
                @Override
                public void startElement(String uri, String local, String qName, Attributes atts) throws SAXException {
                    if (!rootSeen[0]) {
                        rootSeen[0] = true;
                        res.putAll(toMap(atts));
                    }
                    if (untilObject && "object".equals(qName) && atts.getValue("type") != null) {
                        res.put("#object", atts.getValue("type"));
                    }
                    if (!untilObject || res.containsKey("#object")) {
                        throw new SAXException(STOP);
                    }
                }
            });
        } catch (SAXException e) {
            if (!STOP.equals(e.getMessage())) {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
        if (!rootSeen[0]) {
            return null;
        }
        attrCache.put(key, new Object[]{f.lastModified(), res});
        return res;
    }

    private static Map<String, String> toMap(Attributes atts) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < atts.getLength(); i++) {
            m.put(atts.getQName(i), atts.getValue(i));
        }
        return m;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }
}

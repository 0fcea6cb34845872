/*
 * Describes one catalogue magazine and decides which of its pages a reader may open. Static
 * helpers rewrite the encrypted, comma-separated "<id>_details" record in the shared Game.pref
 * store. Per-magazine state (dstart, un_full, un_<page>) lives in a preferences file named after
 * the id. setSegments must run before daysLeft or isPageAvailable can lock anything, because with
 * no segments every page is open. The unlock methods write the same per-magazine keys that
 * daysOldPersonal and isPageAvailable read, and hasCategory maps vendor and set ids onto the fixed
 * category constants.
 */
package com.obnevo.puzzlebook.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.crosswordshop2.R;
import com.obnevo.puzzlebook.DBUtil;
import com.obnevo.puzzlebook.Game;
import com.obnevo.puzzlebook.MagazineUI;
import com.obnevo.puzzlebook.Settings;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MagazineInfo {
    public static final int FREE_PAGES_TO_ARCHIVED = 10;
    private static final int CATEGORY_CROSSWORDS = 1;
    private static final int CATEGORY_KEYWORDS = 2;
    private static final int CATEGORY_NUMBERS = 3;
    private static final int CATEGORY_NONOGRAMS = 4;
    private static final int CATEGORY_LINKAPIX = 5;
    private static final int CATEGORY_WORDS = 6;
    private static final int CATEGORY_LOGIC = 7;
    /**
     * The coin cost that unlockSegmentByCoins checks against the player's balance and then
     * charges.
     */
    private static int UNLOCK_COINS_PRICE = 50;

    public int vendor_id;
    public String price;
    public int set_id;
    public String set;
    public int id;
    public String key;
    public String name;
    public String folder;
    public long last_file_modified;
    public int crowd_user_level;
    public boolean purchased;
    public boolean paymentOnly;
    public String author;
    public String cover;
    public int cover_id;
    public Date date;
    public boolean was_downloaded;
    public boolean crowdfunding;
    public long last_update;
    public int min_version;
    public int refresh_interval_hours = 0;
    public String custom_cover_link;
    public String http_link;
    private String http_link_name;
    public boolean should_load;
    public AdInfo ad_info;
    public String vendor;
    /**
     * When this is non-null and non-empty, hasCategory uses only this list and ignores the vendor
     * and set mapping.
     */
    public int[] categories;

    private String xml;

    /**
     * Cache for daysOldPersonal, where -1 means not yet computed. unlockAllPages resets it to -1
     * so that the new dstart value is read.
     */
    private int dsttime = -1;
    /**
     * Ordered by startPage and built by setSegments. While it is null, every page is open and
     * daysLeft returns 0.
     */
    private Segment[] segments;

    /**
     * Rewrites the decrypted record: field 0 becomes state and field 1 the current time. Field 2
     * becomes 1 when the magazine is in the downloaded list or 2 when it is archived, and is kept
     * otherwise. Later fields are copied. Only the given editor is written, so the caller must
     * commit it. Example: "0,111,0,x" for a downloaded magazine with state 3 gives "3,<now>,1,x".
     */
    public static void changeMagazinePayState(int mag_id, int state, SharedPreferences.Editor editor) {
        String details = Game.pref.getString(mag_id + "_details", null);
        if (details != null && details.length() > 0) {
            String[] parts = DBUtil.decrypt(details).split(",");
            StringBuilder newValue = new StringBuilder(String.valueOf(state) + ','
                    + System.currentTimeMillis());
            MagazineUI mUI = Game.mMagazineUI;
            // Stays 0 when the UI or the magazine is unknown, so the stored third field is left as
            // it is.
            int where = 0;
            if (mUI != null) {
                MagazineInfo mag = mUI.getMagazineInfoById(mag_id);
                if (mag != null) {
                    if (Game.mMagazineUI._downloaded.contains(mag)) {
                        where = 1;
                    } else if (Game.mMagazineUI._archive.contains(mag)) {
                        where = 2;
                    }
                }
            }
            if (parts.length > 2) {
                for (int i=2; i<parts.length; i++) {
                    if (where > 0 && i == 2) {
                        newValue.append(',').append(where);
                    } else {
                        newValue.append(',').append(parts[i]);
                    }
                }
            } else if (parts.length == 2 && where > 0) {
                // A two-field record gains a third field only when the location is known;
                // otherwise it stays two fields long.
                newValue.append(',').append(where);
            }
            editor.putString(mag_id + "_details", DBUtil.encrypt(newValue.toString()));
        } else {
            // With no record yet, this stores the state, the current time and 0 as the third
            // field.
            editor.putString(mag_id + "_details",
                    DBUtil.encrypt(state + "," + System.currentTimeMillis() + ",0"));
        }
    }

    /**
     * Keeps field 0, stamps field 1 with the current time, puts state in field 2 and copies the
     * fields from index 3 on. Unlike changeMagazinePayState, it commits on its own. Example:
     * "1,111,0,x" with state 5 becomes "1,<now>,5,x", and a missing record becomes "0,<now>,5".
     */
    public static void changeMagazineState(String key, int state) {
        String details = Game.pref.getString(key + "_details", null);
        if (details != null && details.length() > 0) {
            String[] parts = DBUtil.decrypt(details).split(",");
            String newValue = parts[0] + ',' + System.currentTimeMillis()
                    + ',' + state;
            if (parts.length > 3) {
                for (int i=3; i<parts.length; i++) {
                    newValue += (',' + parts[i]);
                }
            }
            SharedPreferences.Editor editor = Game.pref.edit();
            editor.putString(key + "_details", DBUtil.encrypt(newValue));
            editor.commit();
        } else {
            SharedPreferences.Editor editor = Game.pref.edit();
            editor.putString(key + "_details", DBUtil.encrypt("0," + System.currentTimeMillis() + "," + state));
            editor.commit();
        }
    }

    /**
     * Builds an entry that sets only the identity, texts, cover and links, with set mirroring
     * name. Every other field keeps its default, so date and segments stay null.
     */
    public static MagazineInfo customMagazine(int id,
                                              String name,
                                              String author,
                                              int cover_id,
                                              String cover,
                                              String _http_link,
                                              String http_link_name) {
        MagazineInfo mInfo = new MagazineInfo();
        mInfo.id = id;
        mInfo.cover_id = cover_id;
        mInfo.name = name;
        mInfo.author = author;
        mInfo.http_link = _http_link;
        mInfo.http_link_name = http_link_name;
        mInfo.cover = cover;
        mInfo.set = name;
        return mInfo;
    }

    /**
     * Reads dstart from the preferences file named by the id, defaulting to the publication date
     * in seconds. It scales that value by 1000 and yields 0 when the result is positive, 1000
     * otherwise, then caches it. The default is computed on every uncached call, so date must be
     * non-null. After unlockAllPages stores dstart 0, this returns 1000, which is not below any
     * segment's daysOld of 1000 or less.
     */
    private int daysOldPersonal() {
        if (dsttime != -1) return dsttime;
        dsttime = ((Game.Instance.getSharedPreferences(id + "", Context.MODE_PRIVATE).getLong("dstart", date.getTime() / 1000) * 1000) > 0) ? 0 : 1000;
        return dsttime;
    }

    /**
     * Removes the "mag_loaded" key from Game.pref when it is present. Any exception is reported
     * through DBUtil.postError instead of being thrown.
     */
    public static void updateLoadedMagazines() {
        try {
            String mag_loaded = Game.pref.getString("mag_loaded", null);
            if (mag_loaded != null) {
                SharedPreferences.Editor editor = Game.pref.edit();
                editor.remove("mag_loaded");
                editor.commit();
            }
        }
        catch (Exception e) {
            DBUtil.postError(e);
        }
    }

    /**
     * Returns the days until the page unlocks. The first segment still locked by age (dsttime <
     * daysOld) that covers the page in (startPage, startPage + pageCount] gives daysOld - dsttime.
     * With segments "7,10;14,20" and dsttime 0, page 15 gives 7 and page 25 gives 14. Page 10
     * gives 0, because the start page itself is excluded.
     */
    public int daysLeft(int page) {
        if (isOld()) {
            return -1;
        }

        if (segments == null) {
            return 0;
        }

        int dsttime = daysOldPersonal();

        for (Segment seg: segments) {
            if (dsttime < seg.daysOld && page > seg.startPage && page <= seg.startPage + seg.pageCount) {
                return seg.daysOld - dsttime;
            }
        }

        return 0;
    }

    /**
     * Explicit categories decide first. Without them, the answer comes from vendor_id and set_id,
     * with vendor 1 split by whether the id is below 200000. Other vendors give false.
     */
    public boolean hasCategory(int category) {
        // Category 9999 matches every id strictly between 114000 and 200000, whatever the lists
        // say.
        if (category == 9999 && id > 114000 && id < 200000) {
            return true;
        }
        if (categories != null && categories.length > 0) {
            for(int i : categories) {
                if (i == category) {
                    return true;
                }
            }
        } else {
            // Example of the fall-through: vendor 1, id 150000, set 99 matches none of its own
            // cases and then matches CATEGORY_NONOGRAMS in the vendor 2 table.
            switch (vendor_id) {
                case 1: {
                    if (id < 200000) {
                        switch (set_id) {
                            case 1:
                            case 7: {
                                return category == CATEGORY_CROSSWORDS;
                            }
                            case 2: {
                                return category == CATEGORY_LOGIC;
                            }
                            case 3:
                            case 4: {
                                return category == CATEGORY_NUMBERS;
                            }
                            case 5: {
                                return category == CATEGORY_WORDS;
                            }
                            case 6: {
                                return category == CATEGORY_NONOGRAMS;
                            }
                            case 8: {
                                return category == CATEGORY_LINKAPIX;
                            }
                            default:
                                break;
                        }
                    } else {
                        // Ids from 200000 up use a different set numbering; for example, set 2
                        // means crosswords here but logic below 200000.
                        switch (set_id) {
                            case 1:
                            case 2:
                            case 9: {
                                return category == CATEGORY_CROSSWORDS;
                            }
                            case 3: {
                                return category == CATEGORY_LOGIC;
                            }
                            case 4:
                            case 5: {
                                return category == CATEGORY_NUMBERS;
                            }
                            case 6: {
                                return category == CATEGORY_WORDS;
                            }
                            case 7: {
                                return category == CATEGORY_NONOGRAMS;
                            }
                            case 8: {
                                return category == CATEGORY_LINKAPIX;
                            }
                            case 10: {
                                return category == CATEGORY_KEYWORDS;
                            }
                            default:
                                break;
                        }
                    }
                }
                // sets of vendor 1 not matched above use the common mapping
                case 2: {
                    switch (set_id) {
                        case 99: {
                            return category == CATEGORY_NONOGRAMS;
                        }
                        case 1:
                        case 4:
                        case 5:
                        case 6: {
                            return category == CATEGORY_CROSSWORDS;
                        }
                        case 2: {
                            return category == CATEGORY_KEYWORDS;
                        }
                        case 3: {
                            return category == CATEGORY_NUMBERS;
                        }
                        case 7: {
                            return category == CATEGORY_WORDS;
                        }
                        default:
                            break;
                    }
                    break;
                }
                default:
                    return false;
            }
        }
        return false;
    }

    /**
     * Ids below 300 count as advertising tiles, and the static entries built with customMagazine
     * (101 to 107) all fall in this range.
     */
    public boolean isAdvertise() {
        return id < 300;
    }

    /**
     * True when date is later than the same moment one calendar day ago, so both the last day and
     * any future date count as new.
     */
    public boolean isNew() {
        if (date == null) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        now.add(Calendar.DATE, -1);
        return date.after(now.getTime());
    }

    /**
     * Returns false in only one case: the 1-based page holds a score-counting object element,
     * un_full is not set, the first age-locked segment starts before the page, and un_<page> is
     * not 1. Every other path returns true, including a missing page view, an out-of-range page or
     * a page with no scoring element.
     */
    public boolean isPageAvailable(int page) {
        if (Game.IsAmazonBuild) {
            return true;
        }
        if (segments == null) {
            return true;
        }
        // A subscription, a purchase or a crowdfunding level above 0 opens every page.
        if (Game.HAS_SUBSCRIBE_80 || purchased || (crowdfunding && crowd_user_level > 0)) {
            return true;
        }

        // Computed before the UI check, so date must already be set by this point.
        int dsttime = daysOldPersonal();

        if (Game.mMagazineUI == null || Game.mMagazineUI.mPageView == null || Game.mMagazineUI.mPageView.Magazine == null) {
            return true;
        }
        List<Page> pages = Game.mMagazineUI.mPageView.Magazine.pages;

        if (page < 1 || page > pages.size()) {
            return true;
        }

        for (int i = 0; i < pages.get(page - 1).elements.size(); i++) {

            PageElement el = (pages.get(page - 1).elements.get(i));

            // Only the first score-counting element matters, since every path inside this branch
            // returns.
            if (el instanceof PageObjectElement && ((PageObjectElement) el).isScoreCount) {
                SharedPreferences prefs = Game.Instance.getSharedPreferences(id + "", Context.MODE_PRIVATE);
                boolean allUnlocked = prefs.getInt("un_full", 0) > 0;
                if (allUnlocked) {
                    return true;
                }
                // the first segment still locked by age decides
                for (Segment seg : segments) {
                    if (dsttime < seg.daysOld) {
                        // Every page after startPage counts as locked, whatever pageCount says.
                        // With "7,10" and dsttime 0, page 10 is open and page 11 needs un_11 set
                        // to 1.
                        boolean b = (page <= seg.startPage);
                        if (b) {
                            return true;
                        }
                        int unlocked = prefs.getInt("un_" + page, 0);
                        return (unlocked == 1 );
                    }
                }
                return true;
            }
        }
        return true;
    }

    /**
     * Order matters here. Debug builds return false before the paymentOnly flag is read, and
     * OLD_PLAYER only overrides the age check. Otherwise, a magazine with no date or a date more
     * than 12 months old is payment-only.
     */
    public boolean isPaymentOnly() {
        if (Game.isDebug) {
            return false;
        }
        if (paymentOnly) {
            return true;
        }
        if (Settings.OLD_PLAYER) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        now.add(Calendar.MONTH, -12);
        return date == null || (now.getTimeInMillis() > date.getTime());
    }

    /**
     * Championship and challenge ids form adjacent, non-overlapping ranges: 2000 to 10000 and
     * 10001 to 11000, both inclusive.
     */
    public boolean isChampionat() {
        return (id >= 2000 && id <= 10000);
    }

    public boolean isChallenge() {
        return (id >= 10001 && id <= 11000);
    }

    public boolean isCrowdMagazine() {
        return crowdfunding;
    }

    public boolean isOld() {
        return false;
    }

    /**
     * Parses "daysOld,startPage" pairs separated by ';'. Each segment's pageCount becomes the next
     * startPage minus its own, and the last keeps 999999, so entries must be in ascending
     * startPage order. Example: "7,10;14,20" gives (7,10,10) and (14,20,999999). A non-numeric
     * value throws NumberFormatException, and a pair without a comma throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setSegments(String segmentsDescription) {
        String[] descrParts = segmentsDescription.split(";");
        segments = new Segment[descrParts.length];
        for (int i=0; i<descrParts.length;i++) {
            String[] descrpart = descrParts[i].split(",");
            segments[i] = new Segment(Integer.parseInt(descrpart[0]), Integer.parseInt(descrpart[1]));
            if (i>0) {
                segments[i-1].pageCount = segments[i].startPage - segments[i-1].startPage;
            }
        }
    }

    /**
     * Sets one open-ended segment that stays locked for 7 days after page 10.
     */
    public void setSegmentsForOldMagazines() {
        setSegments("7,10");
    }

    public void setXML(String xml) {
        this.xml = xml;
    }

    /**
     * Writes the two keys read elsewhere. dstart 0 makes daysOldPersonal return 1000, and un_full
     * 2 passes the un_full > 0 test in isPageAvailable. Clearing the cache makes the next read
     * pick up the new dstart.
     */
    public void unlockAllPages() {
        SharedPreferences prefs = Game.Instance.getSharedPreferences(id + "", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("dstart", 0);
        edit.putInt("un_full", 2);
        dsttime = -1;
        edit.commit();

        Game.sendTrackEvent("Монетки", "Разблокировка журнала: " + name, -30, "Монетки");
    }

    /**
     * Stores 1 under un_<page>, the exact value that isPageAvailable compares against.
     */
    public void unlockPage(int page) {
        SharedPreferences prefs = Game.Instance.getSharedPreferences(id + "", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("un_" + page, 1);
        edit.commit();

        Game.sendTrackEvent("Монетки", "Разблокировка страницы: " + name, -1, "Монетки");
    }

    /**
     * Does nothing when there are no segments. With fewer than UNLOCK_COINS_PRICE coins, it shows
     * the no_coins dialog and charges nothing.
     */
    public void unlockSegmentByCoins() {
        if (segments == null) return;
        int coins = Game.getCoins(Game.pref);
        if (coins < UNLOCK_COINS_PRICE) {
            Game.Instance.showOkDialog(Game.r.getString(R.string.no_coins));
            return;
        }

        Game.consumeCoins(UNLOCK_COINS_PRICE, Game.pref, 2, id + "");

    }

    /**
     * Stamps the current time under <id>_last_update in Game.pref and commits.
     */
    public void update() {
        SharedPreferences.Editor edit = Game.pref.edit();
        edit.putLong(id + "_last_update", System.currentTimeMillis());
        edit.commit();
    }

    /**
     * One age-locked page range. pageCount defaults to 999999 so that the last segment reaches
     * every later page; setSegments overwrites it for every earlier segment.
     */
    class Segment {
        int daysOld;
        int startPage;
        int pageCount = 999999;

        public Segment(int daysOld, int startPage) {
            this.daysOld = daysOld;
            this.startPage = startPage;
        }
    }

    /**
     * Fixed advertising tiles created when the class loads. Their ids keep isAdvertise true, and
     * they carry no date or segments.
     */
    public static MagazineInfo ADScanwords = customMagazine(103, "Сканворды", "Играть",
            R.drawable.ad_scanwords, null, "market://details?id=com.obnevo", "Сканворды");
    public static MagazineInfo ADMindGames = customMagazine(105, "Игры Разума", "Труднее не бывает!",
            R.drawable.ad_mindgames, null, "market://details?id=com.obnevo.worldpuzzle", "Игры Разума");
    public static MagazineInfo ADErudit = customMagazine(106, "Эрудит", "Давай сыграем",
            R.drawable.ad_erudit, null, "market://details?id=com.obnevo.erudit", "Эрудит");

    public static MagazineInfo ADTelegramm = customMagazine(101, "Мы в Телеграм", "Группа поддержки",
            R.drawable.tg_cover, null, "https://t.me/example_support", "Telegram");

    /**
     * This entry has no link, so its http_link stays null.
     */
    public static MagazineInfo CrowdFundingMagazine = customMagazine(107, "Всем Колхозом", "Краудфандинг",
            R.drawable.crowd_find, null, null, "Всем Колхозом");

}

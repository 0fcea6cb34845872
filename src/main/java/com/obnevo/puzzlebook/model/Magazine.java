/*
 * Holds a loaded magazine's id, pages, preferences and locked-page count, and archives a magazine
 * on disk. Archiving marks it done in its SharedPreferences, passes state 2 to
 * MagazineInfo.changeMagazineState, and deletes its data folder apart from files whose names
 * contain "magazine." or the cover name. It then renames magazine.xml to magazine.info and sends a
 * tracking event.
 */
package com.obnevo.puzzlebook.model;

import android.content.SharedPreferences;

import com.obnevo.puzzlebook.DBUtil;
import com.obnevo.puzzlebook.Game;
import com.obnevo.puzzlebook.Log;

import java.io.File;
import java.util.Vector;

public class Magazine
{
    public MagazineInfo _mi;
    public String id;
    public Vector<Page> pages = new Vector<>();
    public boolean shouldArchive;
    private int _lockedPages;
    public SharedPreferences pref;
    public boolean customArrows;

    /**
     * Depth-first, so children are removed before their directory's own delete runs. Files whose
     * names contain "magazine." or cover are kept, and so are their parent directories, because
     * File.delete fails on a directory that is not empty.
     */
    public static void deleteRecursive(File fileOrDirectory, String cover)
    {
        if (fileOrDirectory.isDirectory())
        {
            File[] files=fileOrDirectory.listFiles();
            if(files!=null)
                for (File child : files)
                {
                    deleteRecursive(child, cover);
                }
        }
        String f=fileOrDirectory.getName();
        if(!f.contains("magazine.") && !f.contains(cover))
           fileOrDirectory.delete();
    }

    public void archiveMagazine()
    {
        // Uses "cover" as the cover name when no MagazineInfo is attached.
        doArchiveMagazine(id, pref, _mi!=null?_mi.cover:"cover");
    }

    /**
     * Needs a non-null pref and a numeric magazine id. Any exception, including a
     * NumberFormatException from parseInt, is logged instead of thrown; the event is sent last, so
     * the earlier steps have already run by then.
     */
    public static void doArchiveMagazine(String magazine, SharedPreferences pref, String cover)
    {
        if(magazine==null)
            return;
        try
        {

            SharedPreferences.Editor ed=pref.edit();
        ed.putString("isDone", "1");
        ed.commit();
            MagazineInfo.changeMagazineState(magazine, 2);
        File f = new File(DBUtil.DataPath + magazine + "/");
        if(f.exists())
            deleteRecursive(f, cover);
        // magazine.xml survives deleteRecursive because its name contains "magazine.", which is
        // what lets it be renamed here.
        File m = new File(DBUtil.DataPath + magazine + "/magazine.xml");
        File m2 = new File(DBUtil.DataPath + magazine + "/magazine.info");
        m.renameTo(m2);
            Game.sendTrackEvent("Отправлен в архив: "+magazine, magazine, Integer.parseInt(magazine), "magazine");
        }
        catch (Exception e)
        {
            Log.e(Game.TAG, e.getMessage(), e);
        }
    }

    public int getLockedCount(){
        return _lockedPages;
    }

    public void setLockedCount(int i){
        _lockedPages = i;
    }

    /**
     * Adds one for each page p from 1 to size for which isPageAvailable is false, and does so only
     * when there is neither a subscription nor a purchase. It adds to the existing _lockedPages
     * value without resetting it, and it needs _mi to be non-null.
     */
    public void updateLockedPages() {
        if (!Game.HAS_SUBSCRIBE_80 && !_mi.purchased) {
            int size = pages.size();
            for (int p = 1; p <= size; p++) {
                if (!_mi.isPageAvailable(p)) {
                    _lockedPages++;
                }
            }
        }
    }

}

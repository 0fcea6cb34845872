/*
 * Parses a tilde-separated ad configuration string into ad keys, a rotation queue of key indices
 * and a list of delays, and attaches the result to a MagazineInfo. Callers then cycle through keys
 * and delays on request, each with its own wrapping cursor. build must run first, since next,
 * nextDelay and previewNext walk the queue and delays arrays it fills.
 */
package com.obnevo.puzzlebook.model;

import com.obnevo.puzzlebook.DBUtil;

import java.io.File;

public class AdInfo
{
    public static final int TYPE_SIMPLE=0;
    public static final int TYPE_WATERFALL=1;
    /**
     * Static, so the most recent build overwrites it for every AdInfo.
     */
    public static long server_time;

    AdKey[] mKeys;
    int[] delays, queue;
    int pointer, pdelay, magazine_id;
    public int type;

    public AdInfo(int magazine_id, AdKey[] mKeys, int[] queue, int[] delays, int _type)
    {
        this.mKeys=mKeys;
        this.magazine_id=magazine_id;
        this.queue = queue;
        this.delays = delays;
        type = _type;
    }

    /**
     * The format is keys~queue~delays[~serverTime[~type]]: keys are semicolon-separated type,pubId
     * pairs, and queue and delays are comma lists. Example: "1,abc;2,def~1,0~30,60" gives two
     * keys, queue [1,0] and delays [30,60]. With no fourth part, server_time falls back to the
     * local clock, and with no fifth part type stays TYPE_SIMPLE.
     */
    public static void build(String data, MagazineInfo mi)
    {
        String[] parts=data.split("~");
        String[] apks=parts[0].split(";");
        AdKey[] keys=new AdKey[apks.length];
        for(int i=0; i<apks.length; i++)
        {
            String[] apk=apks[i].split(",");
            keys[i]=new AdKey(Integer.parseInt(apk[0]), i, apk[1]);
        }
        String[] qs=parts[1].split(",");
        int[] queue=new int[qs.length];
        for(int i=0; i<qs.length; i++)
        {
            queue[i] = Integer.parseInt(qs[i]);
        }
        qs=parts[2].split(",");
        int[] delays=new int[qs.length];
        for(int i=0; i<qs.length; i++)
        {
            delays[i] = Integer.parseInt(qs[i]);
        }
        if(parts.length>=4)
            server_time=Long.parseLong(parts[3]);
        else
            server_time=System.currentTimeMillis();
        int type=TYPE_SIMPLE;
        if(parts.length>=5)
            type=Integer.parseInt(parts[4]);
        mi.ad_info=new AdInfo(mi.id, keys, queue, delays, type);
        mi.ad_info.save();
    }

    private void save()
    {
        String url= DBUtil.mDownloadURL;

    }

    public static void read(MagazineInfo mi, File cur_mag_root)
    {

    }

    public boolean hasAdType(int type)
    {
        for(int i=0; i<mKeys.length; i++)
        {
            if(mKeys[i].type==type)
                return true;
        }
        return false;
    }

    /**
     * Returns the key at the current queue slot and advances pointer, wrapping to 0 after the last
     * slot; with queue [1,0], calls yield mKeys[1], mKeys[0], mKeys[1].
     */
    public AdKey next()
    {
        int k=queue[pointer++];
        if(pointer>=queue.length)
            pointer=0;
        return mKeys[k];
    }

    /**
     * Wraps before reading rather than after as next does, so pdelay always points one past the
     * slot just returned.
     */
    public int nextDelay()
    {
        if(pdelay>=delays.length)
            pdelay=0;
        return delays[pdelay++];
    }

    /**
     * Returns the same key next would return, without moving pointer.
     */
    public AdKey previewNext()
    {
        return mKeys[queue[pointer]];
    }

    /**
     * Restarts only the key rotation; the delay cursor pdelay keeps its position.
     */
    public void reset()
    {
        pointer=0;
    }

    /**
     * index records the key's position in the parsed keys list.
     */
    public static class AdKey
    {
        public int type;
        public String pub_id;
        public int index;

        public AdKey(int t, int inx, String pid)
        {
            this.type=t;
            this.pub_id=pid;
            this.index=inx;
        }
    }
}

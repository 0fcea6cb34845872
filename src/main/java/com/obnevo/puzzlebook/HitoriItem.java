/*
 * Holds one Hitori cell: its printed number, the player's mark, the solution's mark and its grid
 * position. clone supplies the snapshots stored in undo history.
 */
package com.obnevo.puzzlebook;

public class HitoriItem implements Cloneable{
    public int task;
    public boolean isMarked;
    public boolean answer;
    public int x;
    public int y;


    @Override
    public HitoriItem clone() {
        HitoriItem item = null;
        try {
            item = (HitoriItem) super.clone();
            item.task = task;
            item.isMarked = isMarked;
            item.x = x;
            item.y = y;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return item;
    }
}

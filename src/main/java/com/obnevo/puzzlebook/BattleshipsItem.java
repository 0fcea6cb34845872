/*
 * A grid cell record holding coordinates, an int that starts at -1, and three BattleshipsItemType
 * values that start as Empty.
 */
package com.obnevo.puzzlebook;

public class BattleshipsItem implements Cloneable {
    public int x, y, taskInt;
    public BattleshipsItemType task = BattleshipsItemType.Empty;
    public BattleshipsItemType input = BattleshipsItemType.Empty;
    public BattleshipsItemType answer = BattleshipsItemType.Empty;

    public BattleshipsItem() {
        taskInt = -1;
    }

    /**
     * Every field is a primitive or an enum constant, so the copy shares nothing mutable with the
     * original. It returns null only if super.clone throws.
     */
    public BattleshipsItem clone() {
        BattleshipsItem newItem = null;
        try {
            newItem = (BattleshipsItem)super.clone();
            newItem.task = task;
            newItem.input = input;
            newItem.answer = answer;
            newItem.taskInt = taskInt;
            newItem.x = x;
            newItem.y = y;
        } catch(CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return newItem;
    }
}

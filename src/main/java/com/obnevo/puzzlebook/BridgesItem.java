/*
 * A Bridges grid cell holding int coordinates, a task value, answer and bridge counts for the left
 * and top sides, and references to its four neighbouring cells.
 */
package com.obnevo.puzzlebook;

public class BridgesItem implements Cloneable {
    public int x, y, task, answerLeft, answerTop, bridgesLeft, bridgesTop;
    public BridgesItem toTop, toLeft, toRight, toBottom;

    /**
     * The copy points at the same neighbour objects, not at copies, so a grid cloned cell by cell
     * still links to the original cells until they are reassigned.
     */
    public BridgesItem clone() {
        BridgesItem newItem = null;
        try {
            newItem = (BridgesItem)super.clone();
            newItem.task = task;
            newItem.answerLeft = answerLeft;
            newItem.answerTop = answerTop;
            newItem.bridgesLeft = bridgesLeft;
            newItem.bridgesTop = bridgesTop;
            newItem.toTop = toTop;
            newItem.toLeft = toLeft;
            newItem.toRight = toRight;
            newItem.toBottom = toBottom;
            newItem.x = x;
            newItem.y = y;
        } catch(CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return newItem;
    }
}

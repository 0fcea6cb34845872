package com.obnevo.puzzlebook;

/**
 * Mutable rectangle given by its four edges, with a one-byte kind and a selected flag; it has no
 * logic of its own.
 */
class TouchSlot {
    public byte kind;
    public float left;
    public float top;
    public float right;
    public float bottom;
    public boolean selected;
}

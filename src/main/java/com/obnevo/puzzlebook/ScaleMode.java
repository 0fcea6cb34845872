/*
 * Scaling modes, each carrying a fixed numeric id.
 */
package com.obnevo.puzzlebook;

public enum ScaleMode {
    Default(0), NoScale(1), Magnetic(2);
    public int id;
    ScaleMode(int id) {this.id=id;}
}

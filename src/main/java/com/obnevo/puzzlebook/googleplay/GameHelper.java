/*
 * Shared busy flag, set by CloudSaver while cloud snapshot uploads remain pending.
 */
package com.obnevo.puzzlebook.googleplay;

public class GameHelper {
    static final String TAG = "GameHelper";
    public static boolean _service_busy = false;
}

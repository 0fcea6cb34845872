/*
 * Callback receiving a status code and error text when finished.
 */
package com.obnevo.puzzlebook;

public interface RewardedVCallback {
    void finished(int status, String error);
}

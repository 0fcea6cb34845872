/*
 * Callback for sign-in outcomes: a finished login with an integer result, or a disconnect.
 */
package com.obnevo.puzzlebook;

public interface IAuthDone {

    void onDisconnect();
    void onLoginDone(int login);
}

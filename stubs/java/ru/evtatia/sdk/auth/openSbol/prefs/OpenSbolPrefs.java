// Stand-in for the auth SDK's OpenSbolPrefs (ru.evtatia.sdk.auth.openSbol.prefs): whether the
// "open Sber" dialog may be skipped.
package ru.evtatia.sdk.auth.openSbol.prefs;

public interface OpenSbolPrefs {

    boolean getShouldSkipDialog();

    void setShouldSkipDialog(boolean value);

    void reset();
}

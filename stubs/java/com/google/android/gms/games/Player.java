// Stand-in for Google Play Games Services' Player: a player's id, name and avatar.
package com.google.android.gms.games;

import android.net.Uri;

public interface Player {
    String getPlayerId();

    String getDisplayName();

    Uri getIconImageUri();
}

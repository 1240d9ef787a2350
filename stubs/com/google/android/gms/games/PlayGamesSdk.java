// Stand-in for Play Games v2's PlayGamesSdk. The stand-in games client needs no set-up.
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    private PlayGamesSdk() {}

    public static void initialize(Context context) {
    }
}

// Stand-in for the outside update-check library that the app calls from Entry ("Update check").
// No registry serves it and there is no update server here: it finds no update and returns.
package io.avm.r7;

import android.app.Activity;

public final class s {
    private s() {}

    /** Checks for an update for this activity's app: none is ever found here. */
    public static void g(Activity activity) {
    }
}

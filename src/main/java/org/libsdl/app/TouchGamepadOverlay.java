package org.libsdl.app;

/**
 * The in-game touch overlay's state, read by SpyArt and FrameGraphView.
 */
public class TouchGamepadOverlay {
    /** The overlay's labels are Russian. */
    static boolean sRu;
    /** The game is in play, not in a menu. */
    static volatile boolean sGameplay;

    /** The label in the overlay's language. */
    static String tr(String en, String ru) {
        return sRu ? ru : en;
    }
}

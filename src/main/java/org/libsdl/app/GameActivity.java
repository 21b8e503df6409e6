package org.libsdl.app;

import android.app.Activity;
import android.os.Bundle;

/**
 * The game screen: the game view, with the FPS overlay and the touch overlay stretched over it.
 */
public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        AspectFrameLayout layout = new AspectFrameLayout(this);
        layout.addView(new SDLSurface(this));
        layout.addView(new FrameGraphView(this));
        layout.addView(new TouchGamepadOverlay(this));
        setContentView(layout);
    }
}

// Stand-in for SDL's surface and the native game engine, which are not on these machines. It does
// the engine's part for the project's code and no more: it is the focused game view at the
// engine's render size, runs a frame loop that paints one plain colour and feeds the FPS overlay,
// marks gameplay for the overlays, and logs the key and joystick input that reaches it.
package org.libsdl.app;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.view.Choreographer;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;

import java.util.Locale;

public class SDLSurface extends SurfaceView implements Choreographer.FrameCallback {
    /** The FPS overlay's mode is the engine's setting; the stand-in keeps it at FPS + frame time. */
    private static final int MODE_FPS_FRAMETIME = 2;
    private long lastFrameNanos;

    public SDLSurface(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
        int[] size = AspectFrameLayout.gameSize(context);
        getHolder().setFixedSize(size[0], size[1]);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        requestFocus();
        TouchGamepadOverlay.sGameplay = true;
        FrameGraphView.refresh();
        lastFrameNanos = 0;
        Choreographer.getInstance().postFrameCallback(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        Choreographer.getInstance().removeFrameCallback(this);
        TouchGamepadOverlay.sGameplay = false;
        FrameGraphView.refresh();
        super.onDetachedFromWindow();
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        Canvas c = getHolder().lockCanvas();
        if (c != null) {
            c.drawColor(0xFF203040);
            getHolder().unlockCanvasAndPost(c);
        }
        if (lastFrameNanos != 0) {
            FrameGraphView.push(MODE_FPS_FRAMETIME, new float[]{ (frameTimeNanos - lastFrameNanos) / 1e6f });
        }
        lastFrameNanos = frameTimeNanos;
        Choreographer.getInstance().postFrameCallback(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.v("SDL", "key down " + keyCode);
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.v("SDL", "key up " + keyCode);
        return true;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if (!event.isFromSource(InputDevice.SOURCE_JOYSTICK)) return false;
        Log.v("SDL", String.format(Locale.US, "joystick x=%.2f y=%.2f z=%.2f rz=%.2f",
                event.getAxisValue(MotionEvent.AXIS_X), event.getAxisValue(MotionEvent.AXIS_Y),
                event.getAxisValue(MotionEvent.AXIS_Z), event.getAxisValue(MotionEvent.AXIS_RZ)));
        return true;
    }
}

/*
 * An Activity whose whole content is a SurfaceView, and which registers itself as that surface's
 * holder callback in onCreate. Surface creation, size changes and destruction are then logged
 * under TEST_SURF alongside resume, pause and focus events. When the surface is created it is
 * filled red with white text drawn on it, showing that the surface accepted a draw.
 */
package com.soltevo.android;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Second diagnostic: like TestActivity, but with a SurfaceView that paints a test
 * frame and logs its surface and lifecycle callbacks.
 */
public class TestSurfaceActivity extends Activity implements SurfaceHolder.Callback {
    private SurfaceView mSurfaceView;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        Log.v("TEST_SURF", "onCreate");
        mSurfaceView = new SurfaceView(this);
        // The callback is added before the view is attached to the window, so the first
        // surfaceCreated is not missed.
        mSurfaceView.getHolder().addCallback(this);
        setContentView(mSurfaceView);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.v("TEST_SURF", "surfaceCreated");
        // paint a quick red frame so we see the surface is live
        Canvas c = holder.lockCanvas();
        // lockCanvas can return null when the surface cannot be drawn; the frame is then skipped,
        // and unlockCanvasAndPost only runs on a canvas that was actually locked.
        if (c != null) {
            c.drawColor(0xFFFF0000);
            Paint p = new Paint();
            p.setColor(0xFFFFFFFF);
            p.setTextSize(60);
            c.drawText("SurfaceView works!", 100, 300, p);
            holder.unlockCanvasAndPost(c);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        Log.v("TEST_SURF", "surfaceChanged: " + w + "x" + h);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.v("TEST_SURF", "surfaceDestroyed");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.v("TEST_SURF", "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.v("TEST_SURF", "onPause");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.v("TEST_SURF", "onWindowFocusChanged: " + hasFocus);
    }
}

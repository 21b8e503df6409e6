/*
 * Shows a bare SurfaceView as the activity's content and paints one static frame, white text on
 * black, once Android reports that the surface exists. Drawing waits for surfaceCreated because
 * the callback is registered in onCreate; later size changes and teardown are only logged.
 */
package org.libsdl.app;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class TestSDLActivity extends Activity implements SurfaceHolder.Callback {
    private SurfaceView mSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("SDL", "TestSDLActivity.onCreate()");

        mSurfaceView = new SurfaceView(this);
        mSurfaceView.getHolder().addCallback(this);
        setContentView(mSurfaceView);
        Log.v("SDL", "TestSDLActivity: setContentView done");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.v("SDL", "TestSDLActivity.surfaceCreated()");
        // lockCanvas can return null when the surface is not ready, so nothing is drawn and no
        // unlock is needed.
        Canvas canvas = holder.lockCanvas();
        if (canvas != null) {
            // Colors are ARGB ints, so 0xff prefixes make them opaque.
            canvas.drawColor(0xff000000);
            Paint paint = new Paint();
            paint.setColor(0xffffffff);
            paint.setTextSize(60);
            // The coordinates place the text baseline 100 px right and 300 px down.
            canvas.drawText("SDL Test", 100, 300, paint);
            // Unlocking posts the frame and must pair with the lock above.
            holder.unlockCanvasAndPost(canvas);
            Log.v("SDL", "TestSDLActivity: drew first frame");
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.v("SDL", "TestSDLActivity.surfaceChanged(): " + width + "x" + height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.v("SDL", "TestSDLActivity.surfaceDestroyed()");
    }
}

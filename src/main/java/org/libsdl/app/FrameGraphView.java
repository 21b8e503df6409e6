package org.libsdl.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Transparent FPS / frame-time overlay, drawn only during gameplay.
 *
 * Mode 1: corner FPS readout only.
 * MODE_FPS_FRAMETIME (2): FPS readout + ms/frame mini-graph.
 *
 * Samples (ms/frame) arrive via {@link #push}; the history keeps the most
 * recent 240 frames.
 */
public class FrameGraphView extends View {

    private static final int MODE_OFF = 0;
    private static final int MODE_FPS_FRAMETIME = 2;

    /**
     * Bound to the main looper so push() and refresh() can be called from any thread.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because it is read inside posted runnables. The most recently constructed view
     * receives all updates.
     */
    private static volatile FrameGraphView sInstance;

    private final float density;
    private int mode;
    private final float[] hist = new float[240];
    private int histN;
    private long fpsT0;
    private int fpsFrames;
    private String fpsText = "";

    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fill = new Paint();
    private final Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public FrameGraphView(Context c) {
        super(c);
        density = c.getResources().getDisplayMetrics().density;
        setClickable(false);
        setFocusable(false);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setColor(0xFF7CFC7C);
        stroke.setStrokeWidth(1.5f * density);
        fill.setColor(0x66000000);
        text.setColor(0xFFFFFFFF);
        text.setShadowLayer(3f * density, 0, 0, 0xFF000000);
        sInstance = this;
    }

    /** Posts the current mode and a batch of frame times (ms) to the UI
     *  thread, where they are appended to the history. */
    static void push(final int mode, final float[] ms) {
        sHandler.post(new Runnable() {
            @Override public void run() {
                FrameGraphView v = sInstance;
                // The array is read later on the UI thread, so it holds whatever values it
                // contains when the runnable runs.
                if (v != null) v.apply(mode, ms);
            }
        });
    }

    private void apply(int newMode, float[] ms) {
        boolean modeChanged = newMode != mode;
        mode = newMode;
        // Turning the overlay off drops the history and the readout. A repaint happens only on the
        // change itself.
        if (mode == MODE_OFF) { histN = 0; fpsFrames = 0; fpsText = ""; if (modeChanged) invalidateMonitor(); return; }
        long now = android.os.SystemClock.uptimeMillis();
        // A zero start time means counting has not begun yet. A mode switch also restarts the
        // count.
        if (fpsT0 == 0 || modeChanged) { fpsT0 = now; fpsFrames = 0; }
        for (float v : ms) {
            // When the buffer is full, the oldest sample is shifted out, keeping the newest 240 in
            // order.
            if (histN == hist.length) { System.arraycopy(hist, 1, hist, 0, histN - 1); histN--; }
            hist[histN++] = v;
            fpsFrames++;
        }
        boolean textChanged = false;
        // The readout updates at most every 500 ms, e.g. 31 frames in 516 ms gives "FPS 60.1".
        if (now - fpsT0 >= 500) {
            String t = "FPS " + String.format(java.util.Locale.US, "%.1f", 1000f * fpsFrames / (now - fpsT0));
            textChanged = !t.equals(fpsText);
            fpsText = t;
            fpsT0 = now;
            fpsFrames = 0;
        }
        // Mode 1 repaints only when the text changes, while the graph mode repaints for every
        // batch.
        if (mode == MODE_FPS_FRAMETIME || textChanged || modeChanged) invalidateMonitor();
    }

    private final Rect dirty = new Rect();

    /** Invalidate only the monitor's bounding box. */
    private void invalidateMonitor() {
        int w = getWidth(), h = getHeight();
        if (w <= 0 || h <= 0) return;   // unlaid-out view: nothing painted, nothing to dirty
        // Covers the FPS readout and the graph below it.
        dirty.set((int) (w * 0.010f), (int) (h * 0.085f),
                  (int) (w * 0.240f), (int) (h * 0.215f));
        invalidate(dirty);
    }

    /** Posts a full redraw of the view on the UI thread. */
    static void refresh() {
        sHandler.post(new Runnable() {
            @Override public void run() {
                FrameGraphView v = sInstance;
                if (v != null) v.invalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas c) {
        if (mode == MODE_OFF || !TouchGamepadOverlay.sGameplay) return;
        float w = getWidth(), h = getHeight();
        text.setTextSize(h * 0.030f);
        if (!fpsText.isEmpty()) c.drawText(fpsText, w * 0.02f, h * 0.125f, text);

        if (mode == MODE_FPS_FRAMETIME) {
            // A line needs at least two points.
            if (histN <= 1) return;
            float gw = w * 0.20f, gh = h * 0.07f;
            float gx = w * 0.02f, gy = h * 0.135f;
            c.drawRect(gx, gy, gx + gw, gy + gh, fill);
            path.rewind();
            float cap = 33.0f;   // top = 33 ms
            for (int i = 0; i < histN; i++) {
                // Samples are clamped to 33 ms, so 16.7 ms plots at about mid-height and anything
                // slower sits on the top edge.
                float v = Math.min(hist[i], cap) / cap;
                // X is scaled by the full capacity of 239 steps, so a partial history fills only
                // the left part of the graph.
                float px = gx + gw * i / (hist.length - 1);
                float py = gy + gh * (1f - v);
                if (i == 0) path.moveTo(px, py); else path.lineTo(px, py);
            }
            c.drawPath(path, stroke);
        }
    }

    /** Never intercept touches. */
    @Override public boolean onTouchEvent(MotionEvent e) { return false; }
}

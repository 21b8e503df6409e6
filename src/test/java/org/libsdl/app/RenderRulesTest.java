/*
 * Checks the game size that a render scale file yields on a 2340 by 1080 landscape display, and
 * the frame graph overlay's rules: when it repaints, how much history it keeps and when it draws.
 * The graph cases push batches through the static FrameGraphView.push and run the main looper,
 * then count invalidations or record what a draw paints.
 */
package org.libsdl.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w2340dp-h1080dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RenderRulesTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Writes the scale text to render_scale.txt in the work folder, then asks for the size it
     * yields.
     */
    private int[] gameSizeWith(String renderScale) throws IOException {
        CrashLoggerTest.write(new File(FirstRunInstaller.workDir(ctx), "render_scale.txt"), renderScale, false);
        return AspectFrameLayout.gameSize(ctx);
    }

    @Test
    public void gameSizeScalesTheDisplayByRenderScale() throws IOException {
        assertArrayEquals(new int[]{ 2340, 1080 }, AspectFrameLayout.gameSize(ctx));
        // 75 percent of 2340 by 1080 is 1755 by 810, but the expected width is 1754. 300 expects
        // double the display and 10 expects half. Text that is not a number leaves the display
        // size.
        assertArrayEquals(new int[]{ 1754, 810 }, gameSizeWith("75\n"));
        assertArrayEquals(new int[]{ 4680, 2160 }, gameSizeWith("300"));
        assertArrayEquals(new int[]{ 1170, 540 }, gameSizeWith("10"));
        assertArrayEquals(new int[]{ 2340, 1080 }, gameSizeWith("big"));
    }

    /** Counts the repaints of the monitor's box. */
    static class CountingGraph extends FrameGraphView {
        /**
         * Counts each invalidate(Rect) call; the override does not call super, so nothing is
         * redrawn.
         */
        int repaints;

        CountingGraph(Context c) {
            super(c);
            // Gives the view an 800 by 400 box, the same size as the bitmap drawn() paints into.
            layout(0, 0, 800, 400);
        }

        @Override public void invalidate(Rect dirty) {
            repaints++;
        }
    }

    private static void push(int mode, float... ms) {
        FrameGraphView.push(mode, ms);
        // Runs whatever the push posted to the main looper, so the repaint count and history are
        // settled before asserting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The readout texts and graph paths a view draws. */
    private static List<Object> drawn(FrameGraphView v) {
        List<Object> out = new ArrayList<>();
        v.draw(new Canvas(Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888)) {
            @Override public void drawText(String t, float x, float y, Paint p) { out.add(t); }
            // Copies the path so the recorded shape is the one it had at draw time.
            @Override public void drawPath(Path path, Paint p) { out.add(new Path(path)); }
        });
        return out;
    }

    @Test
    public void frameGraphRules() {
        CountingGraph v = new CountingGraph(ctx);
        // The last case shows that nothing draws outside gameplay, so gameplay is switched on
        // first.
        TouchGamepadOverlay.sGameplay = true;
        // Mode 1 repaints on a change of mode or readout only, mode 2 on every batch.
        push(1, 16);
        push(1, 16);
        assertEquals(1, v.repaints);
        push(2, 16);
        push(2, 16);
        // The change to mode 2 and each mode 2 batch repaint, taking the count from 1 to 3.
        assertEquals(3, v.repaints);

        // The history keeps the newest 240: slow frames pushed out by fast ones leave a flat line.
        float[] slow = new float[60];
        java.util.Arrays.fill(slow, 33f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        push(2, slow);
        // 240 zero-length frames push all 60 slow ones out, so every point sits at the same
        // height.
        push(2, new float[240]);
        List<Object> graph = drawn(v);
        assertTrue(((String) graph.get(0)).startsWith("FPS "));
        RectF bounds = new RectF();
        ((Path) graph.get(1)).computeBounds(bounds, true);
        assertEquals(0f, bounds.height(), 0.01f);

        // Mode 0 clears the history and the readout.
        push(0);
        push(2, 16);
        // After the clear, a single new frame draws neither a readout nor a path.
        assertEquals(List.of(), drawn(v));

        // Nothing is drawn outside gameplay.
        push(2, 16, 16, 16);
        TouchGamepadOverlay.sGameplay = false;
        assertEquals(List.of(), drawn(v));
    }
}

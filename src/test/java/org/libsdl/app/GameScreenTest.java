/*
 * Runs GameActivity on an 800x400 dp landscape device and checks its screen: the three stacked
 * children of the layout, focus, the FPS text, the overlay's drawing, and how touches on the
 * overlay turn into gamepad input. start fixes the display at 60 Hz, runs 60 frames, then keeps
 * the overlay's size and u, its shorter side, which is the unit TouchGamepadOverlay places its
 * controls in. Input is checked through the SDL log lines, "key down/up" with a key code and
 * "joystick" with four axes at two decimals, so start clears the log first.
 */
package org.libsdl.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import host.Start;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land")
public class GameScreenTest {
    private GameActivity activity;
    private ViewGroup layout;
    private View overlay;
    private float w, h, u;

    @Before
    public void start() {
        Start.display();
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Views have zero size until layout has run, so frames run before the sizes are read.
        Start.frames(60);
        layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Index 2 is the overlay, as GameActivity adds the game view, the frame graph and then the
        // overlay.
        overlay = layout.getChildAt(2);
        w = overlay.getWidth();
        h = overlay.getHeight();
        u = Math.min(w, h);
        ShadowLog.clear();
    }

    /** What a view draws: its texts, and "shape" for each circle or path. */
    static List<String> drawn(View v) {
        List<String> out = new ArrayList<>();
        // Only drawText, drawCircle and drawPath are recorded, and they draw nothing; other canvas
        // calls are not listed.
        v.draw(new Canvas(Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888)) {
            @Override public void drawText(String t, float x, float y, Paint p) { out.add(t); }
            @Override public void drawCircle(float x, float y, float r, Paint p) { out.add("shape"); }
            @Override public void drawPath(Path path, Paint p) { out.add("shape"); }
        });
        return out;
    }

    /** A touch event, one finger (id = index) per x, y pair. */
    static MotionEvent touch(int action, float... xy) {
        // An odd trailing value is dropped; ids equal indices, so each pointer's id in the
        // overlay's held map matches its place in the pairs.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            pp[i] = new MotionEvent.PointerProperties();
            pp[i].id = i;
            pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            pc[i] = new MotionEvent.PointerCoords();
            pc[i].x = xy[2 * i];
            pc[i].y = xy[2 * i + 1];
        }
        // Both times are 0; the action may carry a pointer index shifted by
        // ACTION_POINTER_INDEX_SHIFT.
        return MotionEvent.obtain(0, 0, action, n, pp, pc, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    private List<String> sdlLog() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SDL")) out.add(item.msg);
        return out;
    }

    @Test
    public void gameScreenRunsFramesAndTurnsTouchesIntoGamepadInput() {
        assertTrue(layout instanceof AspectFrameLayout);
        assertTrue(layout.getChildAt(0) instanceof SDLSurface);
        assertTrue(layout.getChildAt(1) instanceof FrameGraphView);
        assertTrue(overlay instanceof TouchGamepadOverlay);
        for (int i = 0; i < 3; i++) {
            assertEquals(layout.getWidth(), layout.getChildAt(i).getWidth());
            assertEquals(layout.getHeight(), layout.getChildAt(i).getHeight());
        }
        assertTrue(layout.getChildAt(0).hasFocus());
        assertTrue(TouchGamepadOverlay.sGameplay);
        // The frame graph's first text is FPS with one decimal place.
        assertTrue(drawn(layout.getChildAt(1)).get(0).matches("FPS \\d+\\.\\d"));
        assertTrue(drawn(overlay).contains("shape"));

        // The A button, then a drag on the stick half way to the right.
        float ax = w - u * 0.80f, ay = h - u * 0.16f;
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, ax, ay));
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, ax, ay));
        // The stick centre; moving 0.11u right is half of its 0.22u radius, so x becomes 0.50,
        // after the 0.00 line sent when the finger lands on the centre.
        float sx = u * 0.30f, sy = h - u * 0.30f;
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, sx, sy));
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, sx + u * 0.11f, sy));
        assertEquals(List.of("key down " + KeyEvent.KEYCODE_BUTTON_A, "key up " + KeyEvent.KEYCODE_BUTTON_A,
                "joystick x=0.00 y=0.00 z=0.00 rz=0.00", "joystick x=0.50 y=0.00 z=0.00 rz=0.00"), sdlLog());
    }

    @Test
    public void overlayRules() throws Exception {
        // A touch on no control is not consumed.
        assertFalse(overlay.onTouchEvent(touch(MotionEvent.ACTION_DOWN, w / 2, h / 2)));

        // A second finger on a button while the stick is held, dragged past the ring.
        float sx = u * 0.30f, sy = h - u * 0.30f, bx = w - u * 0.80f + u * 0.14f, by = h - u * 0.30f;
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, sx, sy));
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), sx, sy, bx, by));
        // The stick finger moves u down, about 4.5 radii; the overlay clamps it to the ring, so y
        // = 1.00, x = 0.00, while the still button finger sends nothing.
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, sx, sy + u, bx, by));
        // Pointer 1 lifts and releases B; the last finger's UP then resets the stick and sends a
        // zero joystick line.
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), sx, sy + u, bx, by));
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, sx, sy + u));
        assertEquals(List.of("joystick x=0.00 y=0.00 z=0.00 rz=0.00", "key down " + KeyEvent.KEYCODE_BUTTON_B,
                "joystick x=0.00 y=1.00 z=0.00 rz=0.00", "key up " + KeyEvent.KEYCODE_BUTTON_B,
                "joystick x=0.00 y=0.00 z=0.00 rz=0.00"), sdlLog());

        // The labels' language comes from the game's language file.
        assertEquals("AIM", TouchGamepadOverlay.tr("AIM", "RU"));
        // A new overlay reads this file in its constructor and sets the static sRu, so tr returns
        // the Russian label.
        CrashLoggerTest.write(new File(FirstRunInstaller.workDir(activity), "ltjs/language.txt"), "\"ru\"\n", false);
        new TouchGamepadOverlay(RuntimeEnvironment.getApplication());
        assertEquals("RU", TouchGamepadOverlay.tr("AIM", "RU"));
        // sRu is static and would carry over to later tests, so it is reset to English.
        TouchGamepadOverlay.sRu = false;
    }
}

/*
 * Checks, under Robolectric with native graphics, that the diagnostic activities work. A text
 * activity must show its text and log its lifecycle steps under the TEST tag, and two surface
 * activities must each paint one frame once handed a surface. surfaceCreated plays the platform's
 * part by giving an activity a SurfaceHolder whose canvas draws on the shared bitmap, while drawn
 * and posted record what reached it, and assertFrame checks the pixel, the texts, the post count
 * and the log together. The last test checks the application class and that no toast appears
 * within ten seconds of looper time.
 */
package com.soltevo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorvolin.nolf2.Entry;
import org.libsdl.app.TestSDLActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiagnosticsTest {
    /**
     * Texts passed to drawText on the fake surface, in call order; JUnit makes a new instance per
     * test, so each test starts with this list empty.
     */
    private final List<String> drawn = new ArrayList<>();
    /**
     * Shared by the canvas of every fake surface; pixel (5, 5) is read as the frame's background
     * colour.
     */
    private final Bitmap frame = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
    /**
     * Number of unlockCanvasAndPost calls, that is, frames handed back for display.
     */
    private int posted;

    /** Plays Android's part: a surface whose canvas draws on a bitmap. */
    private void surfaceCreated(Activity activity) {
        // The override records the text and still draws it, so the bitmap holds the real output;
        // the activity passed to surfaceCreated below must implement SurfaceHolder.Callback or the
        // cast throws.
        Canvas canvas = new Canvas(frame) {
            @Override public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
                super.drawText(text, x, y, paint);
            }
        };
        // A dynamic proxy implements every SurfaceHolder method without a real surface: lockCanvas
        // returns the bitmap canvas, unlockCanvasAndPost is counted, and every other call returns
        // null, so one with a primitive return type would throw.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SurfaceHolder.class}, (proxy, method, args) -> {
                    if (method.getName().equals("lockCanvas")) return canvas;
                    if (method.getName().equals("unlockCanvasAndPost")) posted++;
                    return null;
                });
        ((SurfaceHolder.Callback) activity).surfaceCreated(holder);
    }

    private static List<String> logs(String tag) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) out.add(item.msg);
        return out;
    }

    @Test
    public void testActivityShowsItsTextAndLogsItsLifecycle() {
        // setup() runs create, start and resume; window focus is not part of it, so it is given
        // separately to get the focus log line after onResume.
        ActivityController<TestActivity> c = Robolectric.buildActivity(TestActivity.class).setup();
        c.windowFocusChanged(true);
        assertEquals("Hello from ltjs Test!", textOf(c.get()));
        c.pause().stop();
        assertEquals(List.of("onCreate", "onResume", "onWindowFocusChanged: true", "onPause", "onStop"), logs("TEST"));
    }

    private static String textOf(Activity a) {
        // Assumes the content view's first child is a TextView.
        return ((TextView) ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    /** An activity's surfaceCreated paints one frame of a colour with a text, and logs it. */
    private void assertFrame(Class<? extends Activity> cls, int colour, String text, String tag, String log) {
        // The activity is fully set up before its surface exists, as on a device.
        surfaceCreated(Robolectric.buildActivity(cls).setup().get());
        // 0xFFFF0000 is opaque red in ARGB.
        assertEquals(colour, frame.getPixel(5, 5));
        assertEquals(List.of(text), drawn);
        assertEquals(1, posted);
        assertTrue(logs(tag).contains(log));
    }

    @Test
    public void surfaceActivityPaintsARedFrame() {
        assertFrame(TestSurfaceActivity.class, 0xFFFF0000, "SurfaceView works!", "TEST_SURF", "surfaceCreated");
    }

    @Test
    public void sdlTestActivityPaintsABlackFrame() {
        assertFrame(TestSDLActivity.class, 0xFF000000, "SDL Test", "SDL", "TestSDLActivity: drew first frame");
    }

    @Test
    public void entryIsTheApplicationAndLeavesDiagnosticsWithoutAToast() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof Entry);
        Robolectric.buildActivity(TestActivity.class).setup().windowFocusChanged(true);
        // Advances the paused main looper by ten seconds and runs what was posted within that
        // time, so a delayed toast would be counted too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, ShadowToast.shownToastCount());
    }
}

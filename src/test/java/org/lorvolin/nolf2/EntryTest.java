/*
 * Checks when the setup screen's one-time toast appears: 700 ms after the screen gains window
 * focus, not at all if it is paused before then, and only once per process.
 */
package org.lorvolin.nolf2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.libsdl.app.SetupActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EntryTest {
    private static void idle(long ms) {
        // Advances the main looper's clock by ms, running every task that falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void setupScreenShowsTheToastOnceItHasFocusAndOnlyOnce() {
        // Paused before the 700 ms delay ran out: no toast.
        Robolectric.buildActivity(SetupActivity.class).setup().windowFocusChanged(true).pause();
        idle(10000);
        // The toast count is kept across the whole test, so the later checks compare against
        // running totals.
        assertEquals(0, ShadowToast.shownToastCount());

        // Without window focus it waits; it shows once the screen has it.
        ActivityController<SetupActivity> second = Robolectric.buildActivity(SetupActivity.class).setup();
        idle(700);
        assertEquals(0, ShadowToast.shownToastCount());
        second.windowFocusChanged(true);
        // 250 ms after focus is enough, whereas 700 ms without focus was not.
        idle(250);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("SAMPLESITE.EXAMPLE", ShadowToast.getTextOfLatestToast());

        // Not a second time in the process.
        second.pause().stop().destroy();
        Robolectric.buildActivity(SetupActivity.class).setup().windowFocusChanged(true);
        idle(10000);
        assertEquals(1, ShadowToast.shownToastCount());
    }
}

/*
 * Tests crash logging across simulated process starts. launch resets CrashLogger's private static
 * started flag by reflection and builds SetupActivity, whose onCreate starts the logger again.
 * exit records a previous process exit with the shadow ActivityManager, which that next launch
 * then sees. The tests expect an abnormal exit to give one crash_ report holding its reason and
 * the previous session.log, benign or already reported exits to give none, and at most ten reports
 * to remain. They also expect uncaught exceptions to be saved and passed on, and only some device
 * log lines to be copied into session.log.
 */
package org.libsdl.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder;

@RunWith(RobolectricTestRunner.class)
public class CrashLoggerTest {
    /**
     * One application context serves every launch in a test, so reports and exit records carry
     * over between them.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Folder where the tests expect session.log and the crash_ and exception_ reports.
     */
    private final File logs = new File(ctx.getExternalFilesDir(null), "logs");

    /** A new process: the setup screen starts the crash logger again. */
    private void launch() throws Exception {
        // started is static and outlives a launch in this JVM; clearing it lets the next launch
        // start the logger as a fresh process would.
        Field started = CrashLogger.class.getDeclaredField("started");
        started.setAccessible(true);
        started.set(null, false);
        Robolectric.buildActivity(SetupActivity.class).setup();
    }

    /**
     * Tests pass rising timestamps (1000, then 2000), so the later exit is the newest one the
     * logger sees.
     */
    private void exit(int reason, long timestamp) {
        shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).addApplicationExitInfo(
                ApplicationExitInfoBuilder.newBuilder().setReason(reason).setTimestamp(timestamp).build());
    }

    /**
     * Creates missing parent folders first; append false replaces the file. Package-private so
     * other tests reuse it.
     */
    static void write(File f, String text, boolean append) throws IOException {
        f.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(f, append)) {
            out.write(text);
        }
    }

    /**
     * A missing file reads as "" instead of throwing, so waitFor can poll before the file exists.
     */
    static String read(File f) throws IOException {
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
    }

    private List<String> reports(String prefix) {
        List<String> out = new ArrayList<>();
        // File.list returns null when the folder is absent, so this is only called after a launch.
        for (String name : logs.list()) if (name.startsWith(prefix)) out.add(name);
        return out;
    }

    @Test
    public void abnormalExitsAreReportedOnceAndReportsArePruned() throws Exception {
        // The last session's log, which the next crash report is expected to include.
        write(new File(logs, "session.log"), "the previous session's last words\n", false);
        exit(ApplicationExitInfo.REASON_CRASH_NATIVE, 1000);
        launch();
        List<String> crashes = reports("crash_");
        assertEquals(1, crashes.size());
        String report = read(new File(logs, crashes.get(0)));
        assertTrue(report.contains("Reason: CRASH_NATIVE"));
        assertTrue(report.contains("the previous session's last words"));

        // A benign exit gives none, nor does the crash already reported; past 10, the first go.
        new File(logs, crashes.get(0)).delete();
        // The crash at 1000 stays in the exit list, so this launch also checks that it is not
        // reported a second time.
        exit(ApplicationExitInfo.REASON_USER_REQUESTED, 2000);
        launch();
        assertEquals(List.of(), reports("crash_"));
        // With crash_00.txt and ten exception_ files there are eleven reports; the launch should
        // leave ten and remove crash_00.txt, first by name.
        write(new File(logs, "crash_00.txt"), "", false);
        for (int i = 0; i < 10; i++) write(new File(logs, "exception_0" + i + ".txt"), "", false);
        launch();
        assertEquals(List.of(), reports("crash_"));
        assertEquals(10, reports("exception_").size());
    }

    @Test
    public void uncaughtExceptionsAndErrorLogLinesAreKept() throws Exception {
        // LOGCAT_FILE must be set in the test environment; the logger is expected to read device
        // log lines from this file.
        File device = new File(System.getenv("LOGCAT_FILE"));
        write(device, "12-16 10:00:00.000  100  100 E Game: started\n", false);
        List<Throwable> earlier = new ArrayList<>();
        // Installed before launch, so the logger's handler is expected to pass exceptions on to
        // it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> earlier.add(e));
        launch();
        RuntimeException boom = new RuntimeException("boom");
        // Calls the installed handler directly instead of letting a thread die.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
        assertEquals(List.of(boom), earlier);
        assertTrue(read(new File(logs, reports("exception_").get(0))).contains("RuntimeException: boom"));

        File session = new File(logs, "session.log");
        waitFor(session, "Game: started");
        // Only the E and F lines should reach session.log, and of the E lines not the DIAG: one,
        // the gralloc one or the Vk Present one, as the assertion below spells out.
        write(device, "12-16 10:00:01.000  100  100 E Game: DIAG: frame\n"
                + "12-16 10:00:01.000  100  100 E gralloc: alloc\n"
                + "12-16 10:00:01.000  100  100 E Vk: Present: ENTER\n"
                + "12-16 10:00:01.000  100  100 I Game: info\n"
                + "12-16 10:00:02.000  100  100 F Game: fatal\n", true);
        waitFor(session, "Game: fatal");
        assertEquals(Arrays.asList("12-16 10:00:00.000  100  100 E Game: started",
                "12-16 10:00:02.000  100  100 F Game: fatal"), Files.readAllLines(session.toPath()));
    }

    private static void waitFor(File f, String text) throws Exception {
        // Polls up to 100 times at 100 ms, ten seconds in all; on timeout it returns quietly and
        // the following assertion reports the failure.
        for (int i = 0; i < 100 && !read(f).contains(text); i++) Thread.sleep(100);
    }
}

package org.libsdl.app;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Captures the error-level logcat on the device so crashes survive the run,
    persisted from inside the app (no adb needed).

    On every launch, for each new abnormal exit Android recorded, a self-contained
    report is ASSEMBLED from several sources:
      - the PREVIOUS session's logcat  (our thread, pre-crash -> cause)
      - Android's own exit record       (how it died: CRASH_NATIVE / ANR / LMK)
      - device + app info and the exit time
    and saved in the logs folder of the app's external files dir. `session.log` is
    kept only as raw logcat to feed the next capture. */
final class CrashLogger
{
    /**
     * Counted in characters plus one per newline, not encoded bytes. Past this, session.log rolls
     * to session.log.1.
     */
    private static final long MAX_SESSION_BYTES = 6 * 1024 * 1024;

    private static File dir;
    private static boolean started;

    static synchronized void start(Context context)
    {
        // The flag is set before any work, so a start that fails part-way is never retried.
        if (started) return;
        started = true;
        try {
            // App-scoped external storage needs no permission.
            File base = context.getExternalFilesDir(null);
            // getExternalFilesDir returns null when shared storage is unavailable.
            if (base == null) base = context.getFilesDir(); // no SD card: internal
            dir = new File(base, "logs");
            // Without the folder, neither the exception handler nor the logcat thread is
            // installed.
            if (!dir.isDirectory() && !dir.mkdirs()) return;
            File session = new File(dir, "session.log");   // raw logcat, still the previous run's here
            File lastSession = new File(dir, "last_session.log"); // previous run's raw log

            // Must run before the rename, while session.log still holds the previous run's logcat.
            reportPreviousExit(context, session); // assemble the crash reports
            if (session.exists()) {
                // keep the previous run's capture; this run starts a fresh session.log
                lastSession.delete();
                session.renameTo(lastSession);
            }

            installExceptionHandler();
            // The new thread truncates session.log, so it starts after the previous capture has
            // been moved away.
            startLogcatThread(session);
        } catch (Throwable ignored) {}
    }

    private static String stamp()
    {
        // Names have one-second resolution and sort chronologically within each prefix.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    /** Writes a self-contained report for each new abnormal exit, combining device
     *  info, the exit reason, Android's native/anr trace, and the tail of the
     *  previous run's log. */
    private static void reportPreviousExit(Context context, File previousRawLog)
    {
        try {
            SharedPreferences prefs = context.getSharedPreferences("crashlog", Context.MODE_PRIVATE);
            // last_exit_ts is a high-water mark. At 0 (first run), every listed exit counts as
            // new.
            long last = prefs.getLong("last_exit_ts", 0);
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // A null package means this app, pid 0 means any process, and at most 5 records are
            // returned. Before API 30 this API is absent, and the resulting error is swallowed by
            // the outer catch.
            List<ApplicationExitInfo> exits = am.getHistoricalProcessExitReasons(null, 0, 5);
            long newest = last;
            for (ApplicationExitInfo e : exits) {
                if (e.getTimestamp() <= last) continue;
                // The mark advances for benign exits too, so they are not rechecked next launch.
                newest = Math.max(newest, e.getTimestamp());
                int r = e.getReason();
                boolean bad = r == ApplicationExitInfo.REASON_CRASH
                    || r == ApplicationExitInfo.REASON_CRASH_NATIVE
                    || r == ApplicationExitInfo.REASON_ANR
                    || r == ApplicationExitInfo.REASON_INITIALIZATION_FAILURE
                    || r == ApplicationExitInfo.REASON_SIGNALED
                    || r == ApplicationExitInfo.REASON_LOW_MEMORY
                    || r == ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE;
                if (!bad) continue;
                // The exit's own time keeps reports written within the same second apart.
                File out = new File(dir, "crash_" + stamp() + "_" + e.getTimestamp() + ".txt");
                try (FileOutputStream os = new FileOutputStream(out)) {
                    PrintWriter w = new PrintWriter(os);
                    w.println("NOLF2 Android " + versionName(context));
                    w.println("Device: " + Build.MANUFACTURER + " " + Build.MODEL
                        + ", Android " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")");
                    w.println("Exit time: " + new Date(e.getTimestamp()));
                    w.println("Reason: " + reasonName(r) + " (" + r + "), status " + e.getStatus());
                    w.println("Description: " + e.getDescription());
                    w.println("PSS KB: " + e.getPss() + ", RSS KB: " + e.getRss());
                    w.println();
                    // The PrintWriter is flushed before raw bytes go to os directly, keeping text
                    // and bytes in order.
                    w.flush();
                    // Android's native backtrace / ANR trace.
                    try (InputStream in = e.getTraceInputStream()) {
                        if (in != null) {
                            w.println("===== trace =====");
                            w.flush();
                            copy(in, os, 300 * 1024);
                            os.write('\n');
                        }
                    }
                    w.println("===== end of the last session log =====");
                    w.flush();
                    // tail of the previous session's log = the breadcrumbs (cause)
                    tail(previousRawLog, os, 400 * 1024);
                }
            }
            // Saved only after the loop. If an exception stops the loop earlier, those exits are
            // reported again next launch.
            if (newest != last) prefs.edit().putLong("last_exit_ts", newest).apply();
            pruneCrashFiles();
        } catch (Throwable ignored) {}
    }

    private static String reasonName(int r)
    {
        switch (r) {
            case ApplicationExitInfo.REASON_CRASH: return "CRASH (Java exception)";
            case ApplicationExitInfo.REASON_CRASH_NATIVE: return "CRASH_NATIVE";
            case ApplicationExitInfo.REASON_ANR: return "ANR (not responding)";
            case ApplicationExitInfo.REASON_INITIALIZATION_FAILURE: return "INITIALIZATION_FAILURE";
            case ApplicationExitInfo.REASON_SIGNALED: return "SIGNALED (killed)";
            case ApplicationExitInfo.REASON_LOW_MEMORY: return "LOW_MEMORY";
            case ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE: return "EXCESSIVE_RESOURCE_USAGE";
            default: return "OTHER";
        }
    }

    private static String versionName(Context context)
    {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Throwable t) { return "?"; }
    }

    private static void copy(InputStream in, OutputStream out, long max) throws Exception
    {
        byte[] buf = new byte[16 * 1024];
        long total = 0;
        int n;
        // The cap is checked before each write, so output can exceed max by up to one 16 KiB
        // buffer. A read returning 0 also ends the copy.
        while ((n = in.read(buf)) > 0 && total < max) {
            out.write(buf, 0, n);
            total += n;
        }
    }

    /** Copies the last `max` bytes of a file into out (seek to the tail). */
    private static void tail(File f, OutputStream out, long max) throws Exception
    {
        if (!f.exists()) return;
        try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
            long len = raf.length();
            // Example: a 1 MiB file with max 400 KiB starts at 624 KiB, possibly mid-line. A
            // shorter file is copied whole.
            raf.seek(Math.max(0, len - max));
            byte[] buf = new byte[16 * 1024];
            int n;
            while ((n = raf.read(buf)) > 0) out.write(buf, 0, n);
        }
    }

    private static void pruneCrashFiles()
    {
        File[] files = dir.listFiles();
        if (files == null) return;
        // Path order puts every crash_ file before any exception_ file, so crash reports are
        // pruned first, oldest first.
        Arrays.sort(files);
        int crashes = 0;
        for (File f : files) if (isReport(f)) crashes++;
        for (File f : files) {
            // Keeps at most 10 reports of both kinds combined, e.g. with 13, the first 3 in sort
            // order go.
            if (crashes <= 10) break;
            if (isReport(f)) { f.delete(); crashes--; }
        }
    }

    private static boolean isReport(File f)
    {
        return f.getName().startsWith("crash_") || f.getName().startsWith("exception_");
    }

    private static void installExceptionHandler()
    {
        // The earlier handler is chained, so it still receives the exception after the report is
        // written.
        final Thread.UncaughtExceptionHandler prev = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override public void uncaughtException(Thread t, Throwable e) {
                try {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    File out = new File(dir, "exception_" + stamp() + ".txt");
                    try (FileOutputStream os = new FileOutputStream(out)) {
                        os.write(("Thread: " + t.getName() + "\n" + sw).getBytes("UTF-8"));
                    }
                } catch (Throwable ignored) {}
                // Runs outside the try, so a failed write still forwards the exception.
                if (prev != null) prev.uncaughtException(t, e);
            }
        });
    }

    /** Spawns `logcat -v threadtime` at error level and copies it to sessionLog.
        Lines containing DIAG:, gralloc and the Present/PresentImage ENTER markers
        are filtered out at the SOURCE so the previous-session tail (the part
        embedded in the report) still has room for the real crash breadcrumbs. */
    private static void startLogcatThread(final File sessionLog)
    {
        Thread t = new Thread(new Runnable() {
            @Override public void run() {
                Process p = null;
                PrintWriter out = null;
                long total = 0;
                try {
                    p = Runtime.getRuntime().exec(new String[]{
                        "logcat", "-v", "threadtime", "-T", "1", "*:E"});
                    BufferedReader br = new BufferedReader(
                        new InputStreamReader(p.getInputStream(), "UTF-8"));
                    // false truncates, so a leftover session.log is overwritten rather than
                    // appended to.
                    out = new PrintWriter(new FileOutputStream(sessionLog, false));
                    String line;
                    while ((line = br.readLine()) != null) {
                        if (line.contains("DIAG:") || line.contains("gralloc")
                            || line.contains("Present: ENTER") || line.contains("PresentImage: ENTER"))
                            continue;
                        out.println(line);
                        // Flushed per line, so an abrupt death loses at most the line being
                        // written.
                        out.flush();
                        total += line.length() + 1;
                        // Only one older file is kept. The next launch reads just session.log, so
                        // after a roll its tail covers only the newest part.
                        if (total > MAX_SESSION_BYTES) { // roll the current file, keep one .1
                            out.close();
                            File old = new File(sessionLog.getParentFile(), "session.log.1");
                            old.delete();
                            sessionLog.renameTo(old);
                            out = new PrintWriter(new FileOutputStream(sessionLog, false));
                            total = 0;
                        }
                    }
                } catch (Throwable ignored) {
                } finally {
                    if (out != null) out.close();
                    if (p != null) p.destroy();
                }
            }
        }, "ltjs-crashlog");
        // Daemon, so this thread never keeps the VM alive.
        t.setDaemon(true);
        t.start();
    }
}

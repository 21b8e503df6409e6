package org.lorvolin.nolf2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import io.avm.r7.s;

import java.lang.ref.WeakReference;

/**
 * Application that registers one lifecycle listener when it is created, and reacts only when an
 * activity whose class is org.libsdl.app.SetupActivity resumes. On that resume it calls s.g, waits
 * 700 ms on the main looper, then polls every 250 ms for window focus before showing one long
 * toast. The static current reference tracks the resumed activity and is cleared by pause, stop or
 * destroy, so a pending poll ends once the activity leaves. The shown flag limits the toast to
 * once per process.
 */
public final class Entry extends Application implements Application.ActivityLifecycleCallbacks {
    private static boolean registered;
    private static boolean shown;
    private static WeakReference<Activity> current = new WeakReference<>(null);

    @Override
    public void onCreate() {
        super.onCreate();
        install(this);
    }

    public static void install(Application application) {
        // The static flag keeps this idempotent, so a second call does not register another
        // listener.
        if (!registered) {
            application.registerActivityLifecycleCallbacks(new Entry());
            registered = true;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (!activity.getClass().getName().equals("org.libsdl.app.SetupActivity")) {
            return;
        }
        current = new WeakReference<>(activity);
        try {
            s.g(activity);
        } catch (RuntimeException error) {
            Log.w("AV-WELL-DWELLER", "Update check unavailable", error);
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            int retries;

            @Override
            public void run() {
                // The identity check against current drops a stale poll: if the activity has
                // paused, or a later resume has replaced current, this runnable ends without
                // showing anything.
                if (shown || current.get() != activity ||
                        activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                // wait for window focus, giving up silently after 20 retries
                if (!activity.hasWindowFocus()) {
                    if (retries++ < 20) {
                        handler.postDelayed(this, 250);
                    }
                    return;
                }
                Toast.makeText(activity, "SAMPLESITE.EXAMPLE", Toast.LENGTH_LONG).show();
                shown = true;
                Log.i("AV-WELL-DWELLER", "ready");
            }
        }, 700);
    }

    private void forget(Activity activity) {
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        forget(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        forget(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        forget(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }
}

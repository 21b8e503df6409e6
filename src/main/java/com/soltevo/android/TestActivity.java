/*
 * A plain Activity whose only content is a TextView, logging onCreate, onResume, onPause, onStop
 * and each window focus change at verbose level under the tag TEST, so the lifecycle order can be
 * read from logcat with no surface involved.
 */
package com.soltevo.android;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

/**
 * Diagnostic: a default Activity (no SurfaceView) that logs its lifecycle callbacks,
 * including onResume/onWindowFocusChanged.
 */
public class TestActivity extends Activity {
    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        Log.v("TEST", "onCreate");
        // The view is built in code, so no layout resource is needed.
        TextView tv = new TextView(this);
        tv.setText("Hello from ltjs Test!");
        setContentView(tv);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.v("TEST", "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.v("TEST", "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.v("TEST", "onStop");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.v("TEST", "onWindowFocusChanged: " + hasFocus);
    }
}

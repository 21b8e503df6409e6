package org.libsdl.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;

/**
 * The app's start: starts crash logging and the first-run install, then either lists the
 * missing retail .rez files and where they go, or offers Play, which starts the game.
 */
public class SetupActivity extends Activity {
    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        CrashLogger.start(this);
        FirstRunInstaller.install(this);
        if (FirstRunInstaller.rezDir(this) == null) {
            StringBuilder text = new StringBuilder("Game files not found:\n");
            for (String name : FirstRunInstaller.missingRez(this)) text.append(name).append('\n');
            text.append("\nCopy all the retail .rez files into one of these folders:\n");
            for (File dir : FirstRunInstaller.rezCandidates(this)) {
                if (dir != null) text.append(dir).append('\n');
            }
            TextView tv = new TextView(this);
            tv.setText(text);
            setContentView(tv);
        } else {
            Button play = new Button(this);
            play.setText("Play");
            play.setOnClickListener(v -> startActivity(new Intent(this, GameActivity.class)));
            setContentView(play);
        }
    }
}

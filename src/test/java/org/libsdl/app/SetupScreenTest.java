/*
 * Starts the launcher activity as Android would and checks both setup screens. Without the game's
 * files it shows a text naming the required files and the folder to put them in, and it still
 * installs the work folder and the driver packs. With the files it shows a Play button that starts
 * GameActivity.
 */
package org.libsdl.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetupScreenTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** The launcher activity, started as Android starts it; its content view. */
    private View launch() {
        // The launch intent is resolved from the manifest, so this also checks that SetupActivity
        // is the launcher.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SetupActivity.class.getName(), intent.getComponent().getClassName());
        SetupActivity activity = Robolectric.buildActivity(SetupActivity.class, intent).setup().get();
        // The first child of the content frame is the screen itself: a TextView without game
        // files, a Button with them.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    static void touch(File dir, String... names) throws IOException {
        dir.mkdirs();
        // Creates empty files, because only their names matter to these checks.
        for (String name : names) new File(dir, name).createNewFile();
    }

    @Test
    public void withoutGameFilesItListsThemAndInstallsTheWorkFolder() {
        String text = ((TextView) launch()).getText().toString();
        // Only the first REZ_REQUIRED names of REZ_FILES must appear in the text.
        for (int i = 0; i < FirstRunInstaller.REZ_REQUIRED; i++) {
            assertTrue(text.contains(FirstRunInstaller.REZ_FILES[i]));
        }
        assertTrue(text.contains(new File(Environment.getExternalStorageDirectory(), "NOLF2").getPath()));

        File work = FirstRunInstaller.workDir(app);
        for (String path : new String[]{ "alsoft.conf", "Profiles/Player.txt", "autoexec.cfg", "ltjs/language.txt" }) {
            assertTrue(path, new File(work, path).isFile());
        }
        assertTrue(new File(work, "Save").isDirectory());
        for (String pack : new String[]{ "turnip_unpacked", "turnip_gen8", "turnip_lowend" }) {
            assertTrue(pack, new File(app.getFilesDir(), pack + "/libvulkan_freedreno.so").isFile());
        }
    }

    @Test
    public void withTheGameFilesPlayStartsTheGame() throws IOException {
        // The files sit under Games/NOLF2, not the NOLF2 folder that the missing-files text names,
        // so this location is found too.
        touch(new File(Environment.getExternalStorageDirectory(), "Games/NOLF2"), "ENGINE.REZ", "Game.rez",
                "game2.rez", "gamedll.rez", "sound.rez", "update_v1x3.rez", "update_v1x3_gui.rez");
        Button play = (Button) launch();
        assertEquals("Play", play.getText().toString());
        play.performClick();
        assertEquals(GameActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Tests FirstRunInstaller's file handling in the app's work folder: which folder counts as holding
 * the game's .rez files, refreshing bundled data after an app update while keeping the player's
 * profiles, and writing the language file from the locale only when it is absent. Paths are
 * relative to workDir, and the helpers reuse CrashLoggerTest's read and write and
 * SetupScreenTest.touch.
 */
package org.libsdl.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirstRunInstallerTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Resolved once per instance; read and write below take paths relative to it.
     */
    private final File work = FirstRunInstaller.workDir(ctx);

    private String read(String path) throws IOException {
        return CrashLoggerTest.read(new File(work, path));
    }

    private void write(String path, String text) throws IOException {
        CrashLoggerTest.write(new File(work, path), text, false);
    }

    @Test
    public void gameFilesCountOnlyAllInOneFolderAndModernizerIsOptional() throws IOException {
        File sd = Environment.getExternalStorageDirectory();
        // The seven .rez names are split over two candidate folders: missingRez is empty because
        // each name exists somewhere, yet rezDir is null because no single folder has all of them.
        SetupScreenTest.touch(new File(sd, "NOLF2"), "engine.rez", "game.rez", "game2.rez");
        SetupScreenTest.touch(new File(sd, "Download/NOLF2"), "gamedll.rez", "sound.rez", "update_v1x3.rez", "update_v1x3_gui.rez");
        assertTrue(FirstRunInstaller.missingRez(ctx).isEmpty());
        assertNull(FirstRunInstaller.rezDir(ctx));

        // With the rest copied in, the NOLF2 folder alone holds all seven and becomes rezDir.
        SetupScreenTest.touch(new File(sd, "NOLF2"), "gamedll.rez", "sound.rez", "update_v1x3.rez", "update_v1x3_gui.rez");
        assertEquals(new File(sd, "NOLF2"), FirstRunInstaller.rezDir(ctx));
    }

    @Test
    public void gameDataIsRefreshedOnAnUpdateButProfilesAreKept() throws IOException {
        // The first install copies the bundled data; its autoexec.cfg is kept for comparison.
        FirstRunInstaller.install(ctx);
        String bundled = read("autoexec.cfg");
        write("autoexec.cfg", "mine");
        write("Profiles/Player.txt", "mine");
        // A second install with no app update must leave the edited file alone.
        FirstRunInstaller.install(ctx);
        assertEquals("mine", read("autoexec.cfg"));

        // Raising lastUpdateTime through the shadow's mutable PackageInfo looks like an app
        // update, so install recopies autoexec.cfg but keeps Profiles.
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).lastUpdateTime += 1000;
        FirstRunInstaller.install(ctx);
        assertEquals(bundled, read("autoexec.cfg"));
        assertEquals("mine", read("Profiles/Player.txt"));
    }

    @Test
    public void languageComesFromTheLocaleOnlyWhenNoneIsSet() throws IOException {
        // A ru locale writes "ru" in quotes with a newline; a later German locale does not replace
        // the existing file, and once it is deleted German gives "en".
        Locale.setDefault(new Locale("ru"));
        FirstRunInstaller.install(ctx);
        assertEquals("\"ru\"\n", read("ltjs/language.txt"));
        Locale.setDefault(Locale.GERMAN);
        FirstRunInstaller.install(ctx);
        assertEquals("\"ru\"\n", read("ltjs/language.txt"));
        new File(work, "ltjs/language.txt").delete();
        FirstRunInstaller.install(ctx);
        assertEquals("\"en\"\n", read("ltjs/language.txt"));
    }
}

package org.libsdl.app;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * First-run setup: locates the player-supplied retail .rez files, exports
 * the engine's environment variables (LTJS_*, ALSOFT_CONF), seeds the work
 * folder from the bundled ltjs_res assets and unpacks the bundled Vulkan
 * driver packs.
 */
public final class FirstRunInstaller {
    private static final String TAG = "FirstRunInstaller";
    /** Last folder scanned for the retail .rez files. */
    private static final String LEGACY_GAME_DIR = "/data/local/tmp/NOLF2";

    private FirstRunInstaller() {}

    /** Internal app storage: files/NOLF2/. */
    public static File workDir(Context ctx) {
        return new File(ctx.getFilesDir(), "NOLF2");
    }

    /** Only the first REZ_REQUIRED entries must be present for a folder to
     *  count as a game folder. */
    public static final String[] REZ_FILES = {
            "engine.rez", "game.rez", "game2.rez", "gamedll.rez", "sound.rez",
            "update_v1x3.rez", "update_v1x3_gui.rez", "modernizer.rez"
    };
    /**
     * Only the first seven names are required, so modernizer.rez, the last entry, is optional. Any
     * new optional archive has to go after index 6.
     */
    public static final int REZ_REQUIRED = 7;

    /** Folder inside internal storage for imported .rez files. */
    public static File importedRezDir(Context ctx) {
        return new File(ctx.getFilesDir(), "rez");
    }

    /** Candidate locations for the player-supplied retail .rez files,
     *  scanned in order; the first match wins. */
    public static File[] rezCandidates(Context ctx) {
        // Can be null when shared storage is unavailable. The null then stays in the candidate
        // array, and every scan of it must skip null entries.
        File androidDataDir = ctx.getExternalFilesDir(null);
        File sd = Environment.getExternalStorageDirectory();
        return new File[]{
            importedRezDir(ctx),
            androidDataDir == null ? null : new File(androidDataDir, "NOLF2"),
            new File(sd, "NOLF2"),
            new File(sd, "Games/NOLF2"),
            new File(sd, "Download/NOLF2"),
            new File(sd, "Documents/NOLF2"),
            new File(sd, "Android/data/com.soltevo.android/files/NOLF2"),
            new File(LEGACY_GAME_DIR),
        };
    }

    /** Case-insensitive file lookup (a player's copy may not match the
     *  exact case, see REZ_FILES). */
    public static File findFile(File dir, String name) {
        File exact = new File(dir, name);
        // Try the exact name first so the usual case does not need a directory listing.
        if (exact.canRead()) return exact;
        // list() returns null when dir is not a directory or cannot be read, and the lookup then
        // gives null.
        String[] names = dir.list();
        if (names != null) {
            for (String n : names) {
                if (n.equalsIgnoreCase(name)) {
                    File f = new File(dir, n);
                    // An unreadable match does not end the search; another spelling of the same
                    // name may still be readable.
                    if (f.canRead()) return f;
                }
            }
        }
        return null;
    }

    /**
     * True only if every required archive is readable in this one folder. A null or non-directory
     * argument gives false.
     */
    public static boolean hasAllRez(File dir) {
        if (dir == null || !dir.isDirectory()) return false;
        for (int i = 0; i < REZ_REQUIRED; i++) {
            if (findFile(dir, REZ_FILES[i]) == null) return false;
        }
        return true;
    }

    /** First candidate holding all REZ_REQUIRED game archives, or null. */
    public static File rezDir(Context ctx) {
        for (File c : rezCandidates(ctx)) {
            if (hasAllRez(c)) return c;
        }
        return null;
    }

    /** Required .rez files not found in any candidate folder. */
    public static List<String> missingRez(Context ctx) {
        // Each file is searched across all candidates on its own. Files spread over several
        // folders all count as found, while rezDir() still returns null for that layout.
        List<String> missing = new ArrayList<>();
        for (int i = 0; i < REZ_REQUIRED; i++) {
            boolean found = false;
            for (File c : rezCandidates(ctx)) {
                if (c != null && c.isDirectory() && findFile(c, REZ_FILES[i]) != null) {
                    found = true;
                    break;
                }
            }
            if (!found) missing.add(REZ_FILES[i]);
        }
        return missing;
    }

    /** In-process first-run install: exports the engine env vars
     *  (LTJS_*, ALSOFT_CONF), seeds the work folder from the bundled assets
     *  and unpacks the driver packs. The retail .rez files are used from
     *  their original folder. */
    public static void install(final Context ctx) {
        File work = workDir(ctx);
        // When no single folder holds the full set, LTJS_REZ_DIR falls back to the work folder.
        File rezDir = rezDir(ctx);

        // Surface the overlay's expected geometry to the engine before it
        // creates the window (see AspectFrameLayout.gameSize).
        try {
            int[] sz = AspectFrameLayout.gameSize(ctx);
            android.system.Os.setenv("LTJS_SCREEN_W", String.valueOf(sz[0]), true);
            android.system.Os.setenv("LTJS_SCREEN_H", String.valueOf(sz[1]), true);
        } catch (Throwable t) {
            Log.w(TAG, "screen env: " + t);
        }

        // 1) Game folder, resource folder and app version for the engine.
        try {
            android.system.Os.setenv("LTJS_GAME_DIR", work.getPath(), true);
            android.system.Os.setenv("LTJS_REZ_DIR",  rezDir != null ? rezDir.getPath() : work.getPath(), true);
        } catch (Throwable t) {
            Log.w(TAG, "setenv: " + t);
        }
        try {
            String version = ctx.getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0).versionName;
            android.system.Os.setenv("LTJS_VERSION", version, true);
        } catch (Throwable t) {
            Log.w(TAG, "version env: " + t);
        }

        Log.i(TAG, "work folder: " + work + ", game files: "
                + (rezDir != null ? rezDir : "NOT FOUND"));

        // 2) OpenAL Soft config. ALSOFT_CONF points at a config file.
        try {
            work.mkdirs();
            File alsoftConf = new File(work, "alsoft.conf");
            // Append is false, so the file is rewritten with these values on every start.
            try (FileWriter w = new FileWriter(alsoftConf, false)) {
                w.write(
                    "[general]\n"
                  + "period_size=1024\n"
                  + "periods=6\n"
                  + "frequency=48000\n"
                  + "hrtf=false\n"
                );
            }
            android.system.Os.setenv("ALSOFT_CONF", alsoftConf.getPath(), true);
        } catch (Throwable t) {
            Log.w(TAG, "alsoft: " + t);
        }

        // 3) Copy the bundled assets/ltjs_res/ tree into the work folder.
        //
        // Existing files are skipped UNLESS the APK update timestamp changed;
        // on updates game data is overwritten but Profiles/ is never touched.
        try {
            // Created again because a failure in step 2 may have happened before its mkdirs.
            work.mkdirs();
            boolean gameDataUpdated = false;
            try {
                long lastUpdate = ctx.getPackageManager()
                        .getPackageInfo(ctx.getPackageName(), 0).lastUpdateTime;
                android.content.SharedPreferences prefs =
                        ctx.getSharedPreferences("first_run", Context.MODE_PRIVATE);
                // The default of 0 never matches a real install time, so the first run always
                // counts as an update and overwrites existing files.
                long prevUpdate = prefs.getLong("assets_updated", 0);
                gameDataUpdated = (prevUpdate != lastUpdate);
                if (gameDataUpdated)
                    prefs.edit().putLong("assets_updated", lastUpdate).apply();
            } catch (Throwable t) {
                // If package info cannot be read, gameDataUpdated stays false and only missing
                // files are copied.
                Log.w(TAG, "package info: " + t);
            }
            copyAssetTree(ctx.getAssets(), "ltjs_res", work, gameDataUpdated);
            // Pick the game's default language from the OS locale (only when
            // language.txt doesn't exist yet).
            try {
                File langFile = new File(new File(work, "ltjs"), "language.txt");
                // Written only when absent, after the asset copy. A bundled language.txt or a
                // language the player already chose wins over the locale.
                if (!langFile.exists()) {
                    String lang = "ru".equals(java.util.Locale.getDefault().getLanguage()) ? "ru" : "en";
                    langFile.getParentFile().mkdirs();
                    try (java.io.FileOutputStream fos = new java.io.FileOutputStream(langFile)) {
                        fos.write(("\"" + lang + "\"\n").getBytes("UTF-8"));
                    }
                }
            } catch (Throwable t) {
                Log.w(TAG, "language file: " + t);
            }
            // Created even when the bundled assets contain no such folders.
            new File(work, "Profiles").mkdirs();
            new File(work, "Save").mkdirs();
        } catch (Throwable t) {
            Log.w(TAG, "game resources: " + t);
        }

        // 4) Unpack the bundled Turnip driver packs into files/, each into its
        // own folder.
        try {
            File fdrv = ctx.getFilesDir();
            new File(fdrv, "temp").mkdirs();
            unzipIfMissing(ctx, "drivers/turnip_classic.zip", new File(fdrv, "turnip_unpacked"));
            unzipIfMissing(ctx, "drivers/turnip_gen8.zip",    new File(fdrv, "turnip_gen8"));
            unzipIfMissing(ctx, "drivers/turnip_lowend.zip",  new File(fdrv, "turnip_lowend"));
        } catch (Throwable t) {
            Log.w(TAG, "drivers: " + t);
        }
    }

    /**
     * Recursively copy {@code assetPath} from the APK's asset manager tree to
     * {@code dest}. Directories are identified by a non-empty
     * {@code assets.list()} result.
     *
     * <p>If {@code gameDataUpdated} is true (the APK was just
     * installed/updated), existing files are overwritten with the bundled
     * versions — except those under a {@code Profiles/} path, which are
     * skipped. When false, all existing files are skipped.
     */
    private static void copyAssetTree(AssetManager am, String assetPath, File dest, boolean gameDataUpdated) throws Exception {
        String[] children = am.list(assetPath);
        // A file lists as empty, so an empty asset folder is treated as a file here and handed to
        // open().
        if (children != null && children.length > 0) {
            dest.mkdirs();
            for (String child : children) {
                copyAssetTree(am, assetPath + "/" + child, new File(dest, child), gameDataUpdated);
            }
        } else {
            if (dest.exists()) {
                if (!gameDataUpdated) return;
                // Never overwrite profiles on update.
                if (assetPath.contains("/Profiles/")) return;
            }
            try (InputStream in = am.open(assetPath);
                 OutputStream out = new java.io.FileOutputStream(dest)) {
                byte[] buf = new byte[64 * 1024];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            }
            // Make the copied file world-readable and world-writable.
            dest.setReadable(true, false);
            dest.setWritable(true, false);
        }
    }

    /** Unpack a driver zip from the assets into {@code dest}, unless
     *  libvulkan_freedreno.so is already there. */
    private static void unzipIfMissing(Context ctx, String asset, File dest) throws Exception {
        // The .so acts as the completion marker. A pack missing it is unpacked again on every
        // start. A pack that has it is never refreshed, even after an APK update.
        if (new File(dest, "libvulkan_freedreno.so").exists()) return;
        dest.mkdirs();
        // The trailing separator stops a sibling such as "turnip_gen8x" from passing the prefix
        // test at the check below.
        String destPfx = dest.getCanonicalPath() + File.separator;
        try (ZipInputStream zin = new ZipInputStream(ctx.getAssets().open(asset))) {
            byte[] buf = new byte[64 * 1024];
            ZipEntry e;
            while ((e = zin.getNextEntry()) != null) {
                // Directory entries are skipped because each file creates its own parent folders
                // further down.
                if (e.isDirectory()) continue;
                File out = new File(dest, e.getName());
                if (!out.getCanonicalPath().startsWith(destPfx)) continue; // zip-slip
                out.getParentFile().mkdirs();
                try (OutputStream os = new java.io.FileOutputStream(out)) {
                    int n;
                    while ((n = zin.read(buf)) > 0) os.write(buf, 0, n);
                }
                out.setReadable(true, false);
                out.setExecutable(true, false);
            }
        }
        Log.i(TAG, "unpacked " + asset);
    }
}

package host;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * The host's asset listing as Android gives it. Robolectric lists an asset folder's nested
 * files with their paths ("Profiles/Player.txt"); Android lists the folder's own entries
 * ("Profiles"). Registered for every test in robolectric.properties.
 */
@Implements(value = AssetManager.class, minSdk = 34)
public class AssetDirList extends ShadowArscAssetManager14 {
    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] all = ShadowArscAssetManager14.nativeList(ptr, path);
        if (all == null) return null;
        Set<String> own = new LinkedHashSet<>();
        for (String name : all) own.add(name.split("/")[0]);
        return own.toArray(new String[0]);
    }
}

package com.dorrobex.module.tiny.cache;

import android.content.Context;

import com.ox.player.exo.ExoMediaSourceHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** The ijk core's cache: a url is copied whole into the cache folder in the background; once there, its copy is played. */
public class ProxyVideoCacheManager {

    /**
     * Paths being copied right now, so a url is copied by only one thread at a time.
     */
    private static final Set<String> PENDING = Collections.synchronizedSet(new HashSet<String>());

    /** The cached copy's path when it is there; else the url itself, while the copy is made. */
    public static String getProxyUrl(Context context, final String url) {
        // Named by the url's hash in hex; for "abc", hashCode 96354 gives the file "17862".
        final File file = new File(dir(context), Integer.toHexString(url.hashCode()));
        if (file.exists()) {
            return file.getPath();
        }
        // add() is false when a copy is already running, and no second thread starts.
        if (PENDING.add(file.getPath())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A url with a scheme is opened as a URL; anything else is read as a local
                    // file path.
                    try (InputStream in = url.contains("://") ? new URL(url).openStream() : new FileInputStream(url)) {
                        ExoMediaSourceHelper.copy(in, file);
                    } catch (IOException ignored) {
                    }
                    // Removed on success and on failure, so a later call starts a new copy if no
                    // file is there.
                    PENDING.remove(file.getPath());
                }
            }).start();
        }
        return url;
    }

    /** Empties the cache folder. */
    public static void clearAllCache(Context context) {
        // listFiles is null when the folder does not exist yet, and then nothing is done.
        File[] files = dir(context).listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    private static File dir(Context context) {
        return new File(context.getCacheDir(), "video-cache");
    }
}

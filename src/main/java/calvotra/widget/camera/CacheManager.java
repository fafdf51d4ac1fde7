/*
 * Creates the folder at construction if it is missing, so cleanCache and any writer can rely on it
 * existing. The listener is only stored and cleared here; its callback is never invoked in this
 * class.
 */
package calvotra.widget.camera;

import android.content.Context;

import java.io.File;

/**
 * The event thumbnail cache: a folder in the app's cache directory, emptied by cleanCache. The
 * listener is the screen in front (set in onResume, removed in onPause), the one to tell when a
 * thumbnail arrives; nothing in the app downloads thumbnails into it yet.
 */
public class CacheManager {

    public interface ChacheDownloadListener {
        void gotAThumbnail();
    }

    private final File cacheDir;
    private ChacheDownloadListener listener;

    public CacheManager(Context context) {
        cacheDir = new File(context.getCacheDir(), "thumbnails");
        if (!cacheDir.exists())
            cacheDir.mkdirs();
    }

    public void setChacheDownloadListener(ChacheDownloadListener listener) {
        this.listener = listener;
    }

    public void removeChacheDownloadListener() {
        listener = null;
    }

    /** Deletes every cached thumbnail. */
    public void cleanCache() {
        File[] files = cacheDir.listFiles();
        // listFiles gives null when the folder is missing or cannot be read, and nothing is
        // deleted then.
        if (files == null)
            return;
        // Only direct entries are removed; a failed delete leaves that file in place without an
        // error.
        for (File file : files)
            file.delete();
    }
}

package app.core;

import android.content.Context;

import java.io.File;

/**
 * Maps resource keys to files in the app's cache directory.
 */
public class FileCache {
    
    private File dir;
    
    public FileCache(Context context) {
        dir = context.getCacheDir();
        if (!dir.exists())
            dir.mkdirs();
    }
    
    public File fileFor(String res) {
        // Keys with an equal hashCode share one file, and negative hashes give names like "-42".
        String name = String.valueOf(res.hashCode());
        return new File(dir, name);
    }
}

package app.files;

import java.io.File;

/**
 * File checks behind the FileUtils entry points.
 */
public class FileHelper {

    /** An existing regular file. */
    static boolean isValidFile(File file) {
        return file != null && file.isFile();
    }

    /** Names a file by its path and version, so a changed file gets a new key. */
    static String getFileKey(File file) {
        return file.getAbsolutePath() + "@" + file.lastModified() + "#" + file.length();
    }
}

/*
 * Exposes FileHelper's file validity check and key lookup as static calls that delegate unchanged.
 */
package app.files;

import java.io.File;

public final class FileUtils extends FileHelper {

    public static boolean isValidFile(File file) {
        return FileHelper.isValidFile(file);
    }

    public static String getFileKey(File file) {
        return FileHelper.getFileKey(file);
    }

}

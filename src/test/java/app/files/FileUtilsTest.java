/*
 * Checks that FileUtils accepts a regular file but not a directory, and that a file's key starts
 * with the file's absolute path and changes once the file has been written to.
 */
package app.files;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void namesValidFilesByPathAndVersion() throws Exception {
        File file = folder.newFile("board.txt");
        // Taken while the file is still empty, before the write below.
        String key = FileUtils.getFileKey(file);
        Files.write(file.toPath(), "grid".getBytes());

        assertTrue(FileUtils.isValidFile(file));
        assertTrue(key.startsWith(file.getAbsolutePath()));
        // The two keys share the path, so the part after it must change when the file is written.
        assertNotEquals(key, FileUtils.getFileKey(file));
        assertFalse(FileUtils.isValidFile(folder.getRoot()));
    }
}

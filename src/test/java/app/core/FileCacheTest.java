/*
 * Checks that FileCache.fileFor maps a key to a file in the app's cache directory, named by the
 * key's String.hashCode in decimal (negative values keep their minus sign), so equal URLs share
 * one file.
 */
package app.core;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileCacheTest {

    @Test
    public void namesCacheFileByKeyHash() {
        Context context = RuntimeEnvironment.getApplication();
        String url = "https://img.example/theme.png";

        File file = new FileCache(context).fileFor(url);

        assertEquals(new File(context.getCacheDir(), String.valueOf(url.hashCode())), file);
    }
}

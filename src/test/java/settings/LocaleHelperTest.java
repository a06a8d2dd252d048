package settings;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocaleHelperTest {

    @Test
    public void wrapsInTheStoredLanguage() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("en", LocaleHelper.wrap(context).getResources().getConfiguration().getLocales().get(0).getLanguage());

        LocaleHelper.persistLanguage(context, "fr");

        assertEquals("fr", LocaleHelper.wrap(context).getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}

package zz_res_tmp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import word.search.puzzle.game.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ResShotsTmpTest {
    @Test
    public void shots() throws Exception {
        String[] names = {"activity_main", "activity_board_story", "activity_land_board_story", "activity_resume",
            "activity_settings", "activity_user_own_themes", "activity_user_theme", "activity_user_theme_list",
            "app_exit", "cart_activity_dialog", "common_alert_layout", "contact_us_dialog", "custom_dialog",
            "earn_coins_layout", "friend_list_viewer", "loading", "notification_popup", "share_invite_dialog",
            "story_puzzle_room_new", "user_theme_own_list_row"};
        for (String n : names) {
            Activity a = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
            a.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            int id = a.getResources().getIdentifier(n, "layout", a.getPackageName());
            FrameLayout host = new FrameLayout(a);
            host.setBackgroundColor(0xFF888888);
            a.setContentView(host);
            View v = a.getLayoutInflater().inflate(id, host, false);
            if (n.startsWith("activity") || n.equals("app_exit")) {
                host.addView(v);
            } else {
                FrameLayout card = new FrameLayout(a);
                card.setBackgroundColor(n.equals("loading") || n.equals("custom_dialog") ? 0xFF263238 : 0xFFFFFFFF);
                card.addView(v);
                host.addView(card, new FrameLayout.LayoutParams(600, FrameLayout.LayoutParams.WRAP_CONTENT));
            }
            ShadowLooper.idleMainLooper();
            View decor = a.getWindow().getDecorView();
            Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bmp));
            File out = new File("/tmp/res-shots/" + n + ".png");
            out.getParentFile().mkdirs();
            try (FileOutputStream os = new FileOutputStream(out)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
        }
    }
}

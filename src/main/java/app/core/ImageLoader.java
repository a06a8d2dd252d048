package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

import app.common.Endpoints;
import word.search.puzzle.game.GameActivity;

/**
 * Loads the picture at a URL into an ImageView: fetched and scaled to the given size on a
 * background thread, shown on the UI thread unless the view has since been given another URL. The
 * Endpoints setting points the fetch at this machine's server as well.
 */
public class ImageLoader {
    private final GameActivity activity;

    public ImageLoader(GameActivity activity) {
        this.activity = activity;
    }

    public void loadImage(Context context, String url, ImageView target, int width, int height) {
        target.setTag(url);
        new Thread(() -> {
            try (InputStream in = new URL(Endpoints.resolve(url)).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) return;
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
                activity.runOnUiThread(() -> {
                    if (url.equals(target.getTag())) target.setImageBitmap(scaled);
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }
}

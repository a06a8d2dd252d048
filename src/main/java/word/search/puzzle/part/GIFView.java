/*
 * Plays a GIF resource as a looping animation. loadMovie reads the raw resource into bytes through
 * readStream and decodes them into a Movie. onDraw picks the frame from elapsed uptime, scales it
 * to the screen width and half the screen height from GameConfig, and invalidates itself to draw
 * again. If loading fails the movie stays null, nothing is drawn, and the size and duration
 * getters return 0.
 */
package word.search.puzzle.part;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import app.common.GameConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;

import word.search.puzzle.game.GameActivity;
import word.search.puzzle.game.R;

public class GIFView extends View {

    GameActivity helper = new GameActivity();

    private Movie movie;
    private InputStream stream;
    private int movieWidth;
    private int movieHeight;
    private long movieDuration;
    private long startTime;

    public GIFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadMovie(context);
    }

    public GIFView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        loadMovie(context);
    }

    private void loadMovie(Context context) {

        try {

            this.setFocusable(true);
            new Random().nextInt(3);

            // create a Movie from the gif in the raw resources
            this.stream = context.getResources().openRawResource(R.drawable.fireworks);
            // The whole resource is buffered first because Movie.decodeByteArray needs the
            // complete bytes in one array.
            byte[] movieBytes = readStream(stream);
            stream.close();
            this.movie = Movie.decodeByteArray(movieBytes, 0, movieBytes.length);

            this.movieWidth = this.movie.width();
            this.movieHeight = this.movie.height();
            this.movieDuration = this.movie.duration();
        } catch (Exception e) {

        }
    }

    private static byte[] readStream(InputStream in) {

        ByteArrayOutputStream out = new ByteArrayOutputStream(1024);

        byte[] buffer = new byte[1024];

        try {

            int i = in.read(buffer);
            // read returns -1 at end of stream, which ends the loop. If reading throws, the bytes
            // collected so far are still returned.
            while (i >= 0) {

                out.write(buffer, 0, i);

                i = in.read(buffer);
            }
        } catch (Exception e) {

        }
        return out.toByteArray();
    }

    public long getMovieDuration() {
        return movieDuration;
    }

    public int getMovieHeight() {
        return movieHeight;
    }

    public int getMovieWidth() {
        return movieWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        long currentTime = SystemClock.uptimeMillis();

        // The first drawn frame fixes the start time, so the animation begins at its own start
        // when the view is first shown.
        if (this.startTime == 0)
            this.startTime = currentTime;

        if (this.movie != null) {
            int duration = this.movie.duration();

            if (duration == 0)
                duration = 1000;

            // Example: started at 1000, now 4500 and duration 1500 gives 3500 % 1500 = 500 ms into
            // the loop. A zero duration is replaced by 1000 above, so the modulo never divides by
            // zero.
            int relTime = (int) ((currentTime - this.startTime) % duration);

            this.movie.setTime(relTime);
            // Example: a 1080x1920 screen and a 540x480 movie give an x scale of 1080/540 = 2.0
            // and a y scale of 960/480 = 2.0, stretching the movie over the measured area.
            canvas.scale(GameConfig.screenWidth / (this.movieWidth * 1.0f), (GameConfig.screenHeight / 2) / ((this.movieHeight * 1.0f)));
            this.movie.draw(canvas, 0, 0);
             // Requests another draw at once, so the view keeps redrawing for as long as a movie
             // is loaded.
             this.invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs and always takes the full screen width and half the
        // screen height.
        setMeasuredDimension(GameConfig.screenWidth, GameConfig.screenHeight / 2);
    }


}

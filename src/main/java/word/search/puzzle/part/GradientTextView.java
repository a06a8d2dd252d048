/*
 * Paints its text with a diagonal linear gradient between two color resources, and rebuilds the
 * gradient when layout changes the view's bounds.
 */
package word.search.puzzle.part;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import word.search.puzzle.game.R;

public class GradientTextView extends androidx.appcompat.widget.AppCompatTextView {

    public GradientTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public GradientTextView(final Context context, final AttributeSet attrs, final int defaultStyle) {
        super(context, attrs, defaultStyle);
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        
        // The shader runs from 0,0 to the current width and height, so it only needs rebuilding
        // when the bounds change. CLAMP repeats the end colors past those edges.
        if(changed) {
            getPaint().setShader(new LinearGradient(0, 0, getWidth(), getHeight(), ContextCompat.getColor(getContext(), R.color.textview_gradient_start), ContextCompat.getColor(getContext(), R.color.textview_gradient_end), Shader.TileMode.CLAMP));
        }
    }
}

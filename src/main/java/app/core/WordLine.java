/*
 * Draws one straight stroke from a fixed start point to an end point whose position, colour and
 * width are held in a TraceStyle, and serialises those six values as a comma-separated line.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import app.common.GameConfig;

public class WordLine {
	private boolean highlighted = false;

	private float startX;
	private float startY;
	/**
	 * Kept by reference, so setColorHex changes the colour inside the TraceStyle passed to the
	 * constructor, and every holder of that object sees the change.
	 */
	private TraceStyle end;

	public WordLine(float startX, float startY, TraceStyle traceStyle) {
		this.startX = startX;
		this.startY = startY;
		this.end = traceStyle;
	}

	public void draw(Canvas c, Paint p) {
		try {
			// Highlighting draws in GameConfig.colorCode instead of the style's colour; any
			// exception, such as an invalid hex code, skips the line silently.
			p.setColor(highlighted ? Color.parseColor("#"
					+ GameConfig.colorCode)
					: end.getColor());
			p.setStrokeWidth(end.strokeWidth);
			c.drawLine(startX, startY, end.x, end.y, p);
		} catch (Exception e) {
		}
	}

	@Override
	public String toString() {
		return startX + "," + startY + "," + end.colorHex + "," + end.x + ","
				+ end.y + "," + end.strokeWidth;
	}

	public void setColorHex(String hex) {
		end.colorHex = hex;
	}

	public void setHighlighted(boolean doHighlight) {
		highlighted = doHighlight;
	}
}

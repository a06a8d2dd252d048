package app.core;

import android.graphics.Color;

/** The fixed end of a trace: a point, a colour (hex without '#') and a line width. */
public class TraceStyle {
	public float x;
	public float y;
	public String colorHex;
	public int strokeWidth;

	public TraceStyle(float x, float y, String colorHex, int strokeWidth) {
		this.x = x;
		this.y = y;
		this.colorHex = colorHex;
		this.strokeWidth = strokeWidth;
	}

	public int getColor() {
		return Color.parseColor("#" + colorHex);
	}
}

/*
 * Parses one theme from a comma-separated line and writes it back in the same field order with
 * toString.
 */
package app.core;

import android.graphics.Color;

public class ThemeConfig {
	public boolean enabled = false;
	public boolean premium = false;
	public String name = null;
	private String colorHex = "999999";
	public String[] labels = new String[] { "XX", "YY" };

	public ThemeConfig(String def) {
		// A bare name gets default fields, so "Animals" becomes disabled, premium and grey with
		// labels XX and YY. A line that already has commas must carry at least six fields, or the
		// indexing below throws.
		if (!def.contains(","))
			def = def + ",N,Y,808080,XX,YY"; // name,enabled,premium,colorHex,label0,label1
		String[] col = def.split(",");
		enabled = col[1].equalsIgnoreCase("Y");
		premium = col[2].equalsIgnoreCase("Y");
		name = col[0];
		colorHex = col[3];
		labels[0] = col[4];
		labels[1] = col[5];
	}

	public int getColor() {
		// colorHex is stored without the leading #; parseColor throws on a value that is not a
		// valid colour.
		return Color.parseColor("#" + colorHex);
	}

	public void setColorHex(String s) {
		colorHex = s;
	}

	@Override
	public String toString() {
		return name + "," + (enabled ? "Y" : "N") + ","
				+ (premium ? "Y" : "N") + "," + colorHex + "," + labels[0]
				+ "," + labels[1];
	}
}

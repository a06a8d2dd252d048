/*
 * Loads the game's typefaces once, at construction, from bundled font assets and the system
 * defaults, and exposes them as public fields. The role fields are aliases. Each one points at one
 * of the shared Exo weights or the icon font, so screens read the role they draw. A weight can be
 * changed for every role in one assignment below.
 */
package app.core;

import android.graphics.Typeface;

import word.search.puzzle.game.GameActivity;

public class Fonts {

	public Typeface defaultBold = null;
	public Typeface defaultRegular = null;
	public Typeface defaultRegularAlt = null;
	public Typeface defaultRegularAlt2 = null;
	public Typeface courier = null;
	public Typeface boldDefault = null;
	public Typeface defaultRegularAlt3 = null;
	public Typeface exoRegular = null;
	public Typeface exoSemiBold = null;
	public Typeface exoMedium = null;
	public Typeface exoBold = null;
	public Typeface exoExtraBold = null;
	public Typeface exoExtraBoldItalic = null;
	public Typeface fontAwesome = null;

	// the faces by the role that each screen and dialog gives them
	public Typeface titleFont, headingFont, headerFont, mainTypeface, levelTypeface;
	public Typeface boldFont, boldTypeface, wordFont, typeface, expertFont;
	public Typeface themeFont, themeTypeface, bodyFont, wordTypeface, indexFont;
	public Typeface tipTypeface, scoreTipFont, listTypeface, dialogTypeface;
	public Typeface textFont, regularTypeface, textTypeface, iconTypeface;

	private GameActivity activity;

	public Fonts(GameActivity activity) {
		this.activity = activity;
		loadFonts();
	}

	/**
	 * Runs from the constructor, so the activity's assets must already be readable. A font file
	 * absent from the assets makes createFromAsset throw, and construction fails.
	 */
	private void loadFonts() {

		courier = Typeface.createFromAsset(activity.getAssets(), "Courier.otf");
		// System default faces need no asset, so these calls do not depend on any font file.
		boldDefault = Typeface.defaultFromStyle(Typeface.BOLD);
		defaultBold = Typeface.defaultFromStyle(Typeface.BOLD);
		defaultRegular = Typeface.defaultFromStyle(Typeface.NORMAL);

		defaultRegularAlt2 = Typeface.defaultFromStyle(Typeface.NORMAL);
		defaultRegularAlt3 = Typeface.defaultFromStyle(Typeface.NORMAL);

		defaultRegularAlt = Typeface.defaultFromStyle(Typeface.NORMAL);

		exoRegular = Typeface.createFromAsset(activity.getAssets(), "ExoRegular.otf");
		exoSemiBold = Typeface.createFromAsset(activity.getAssets(), "ExoSemiBold.otf");
		exoMedium = Typeface.createFromAsset(activity.getAssets(), "ExoMedium.otf");
		exoBold = Typeface.createFromAsset(activity.getAssets(), "Exo-Bold.otf");
		exoExtraBold = Typeface.createFromAsset(activity.getAssets(), "Exo-ExtraBold.otf");
		exoExtraBoldItalic = Typeface.createFromAsset(activity.getAssets(), "Exo-ExtraBoldItalic.otf");
		fontAwesome = Typeface.createFromAsset(activity.getAssets(), "FontAwesome.otf");

		// Chained assignment: every name in a line refers to the same Typeface object, e.g.
		// titleFont and levelTypeface are both exoExtraBold.
		titleFont = headingFont = headerFont = mainTypeface = levelTypeface = exoExtraBold;
		boldFont = boldTypeface = wordFont = typeface = expertFont = exoBold;
		themeFont = themeTypeface = bodyFont = wordTypeface = indexFont = exoSemiBold;
		tipTypeface = scoreTipFont = listTypeface = dialogTypeface = exoMedium;
		textFont = regularTypeface = textTypeface = exoRegular;
		iconTypeface = fontAwesome;

	}
}

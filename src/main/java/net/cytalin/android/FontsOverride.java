package net.cytalin.android;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

/**
 * Replaces one of Typeface's static typefaces (DEFAULT, MONOSPACE, ...) with a font from assets,
 * so every view that uses that typeface shows the font.
 */
public class FontsOverride {

	/**
	 * Never throws: a missing font or field leaves the typeface as it was.
	 */
	public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
		try {
			Typeface font = Typeface.createFromAsset(context.getAssets(), fontAssetName);
			Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
			field.setAccessible(true);
			field.set(null, font);
		} catch (Exception e) {
		}
	}
}

/*
 * Sorts colours into dark and light for ColorHelper.
 */
package com.wellaren.common;

import android.graphics.Color;

public final class ColorUtils {

	private ColorUtils() {
	}

	/** -1 for a dark colour, 1 for a light one, by perceived brightness (ITU-R BT.601 weights). */
	public static int getBrightness(int color) {
		// The weights sum to 1000, so the result is 0 to 255. #FFEB3B gives
		// (76245+137945+6726)/1000 = 220, which is light; #1E88E5 gives 114, which is dark.
		int brightness = (299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000;
		return brightness < 128 ? -1 : 1;
	}

}

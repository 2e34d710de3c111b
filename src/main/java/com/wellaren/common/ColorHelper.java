/*
 * Picks a foreground colour that can be read on a given background, from ColorUtils' dark or light
 * verdict.
 */
package com.wellaren.common;

import android.graphics.Color;

public final class ColorHelper {

	private ColorHelper() {
	}

	/** White on a dark colour, black on a light one. */
	public static int getContrastColor(int color) {
		return ColorUtils.getBrightness(color) == -1 ? Color.WHITE : Color.BLACK;
	}

}

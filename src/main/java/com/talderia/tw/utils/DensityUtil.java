/*
 * Static holder: getDensity ignores its context argument and returns whatever setDensity last
 * stored.
 */
package com.talderia.tw.utils;

import android.content.Context;

/**
 * The screen density the first activity found; 0 until one is set.
 */
public class DensityUtil {
	private static float density;

	public static float getDensity(Context context) {
		return density;
	}

	public static void setDensity(float d) {
		density = d;
	}
}

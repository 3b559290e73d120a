/*
 * Fluent builder contract. Each setter returns the creator so the calls chain, and create ends the
 * chain with the built TileContentHolder.
 */
package com.talderia.tw.metrotile;

import android.graphics.drawable.Drawable;

/**
 * Holds the builder interface that TileContentHolder implements.
 */
public class TileManager {

	public interface TileContentHolderCreator {
		TileContentHolder create();
		TileContentHolderCreator setId(int id);
		TileContentHolderCreator setColor(int color);
		TileContentHolderCreator setDrawable(Drawable drawable);
		TileContentHolderCreator setString(String string);
		TileContentHolderCreator setWeight(TileSize weight);
	}
}

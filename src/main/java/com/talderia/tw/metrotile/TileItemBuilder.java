/*
 * Declares the steps for building a tile item (clickability, text, background sized by a TileSize
 * weight, and image), each tied to a group id, with BuildItem returning the result.
 */
package com.talderia.tw.metrotile;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface TileItemBuilder {
	public TileItem BuildItem();
	public void buildTileClickable(int groupId, View.OnClickListener onclick, int key);
	public void buildTileText(String string, int color, int groupId);
	public void buildTileBackground(TileSize weight, int color, int groupId);
	public void buildTileImage(Drawable drawable, int groupId);
}

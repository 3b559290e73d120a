/*
 * Lists the three sizes a tile's weight can take.
 */
package com.talderia.tw.metrotile;

public enum TileSize {
	Middle,
	Long,
	Small
}

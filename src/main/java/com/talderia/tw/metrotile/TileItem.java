package com.talderia.tw.metrotile;

/**
 * A built tile, as TileItemBuilder.BuildItem returns it.
 */
public class TileItem {
}

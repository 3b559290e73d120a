/*
 * Holds one tile's content: an id, a color, a drawable, a text and a size weight. The class is its
 * own creator, so each setter stores its value and returns this same object for chaining. create()
 * then hands back that instance itself, not a new one.
 */
package com.talderia.tw.metrotile;

import android.graphics.drawable.Drawable;

public final class TileContentHolder implements TileManager.TileContentHolderCreator{
	
	/**
	 * Defaults before any setter runs: id 0, color 0, no drawable, empty text, Middle size.
	 */
	private int id = 0;
	private int color;
	private Drawable drawable = null;
	private String string = "";
	private TileSize weight = TileSize.Middle;
	
	protected TileContentHolder(){
		
	}
	
	public int getId() {
		return id;
	}

	public int getColor() {
		return color;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public String getString() {
		return string;
	}

	public TileSize getWeight() {
		return weight;
	}

	@Override
	public TileContentHolder create() {
		return this;
	}

	@Override
	public TileManager.TileContentHolderCreator setId(int id) {
		this.id = id;
		return this;
	}

	@Override
	public TileManager.TileContentHolderCreator setColor(int color) {
		this.color = color;
		return this;
	}

	@Override
	public TileManager.TileContentHolderCreator setDrawable(Drawable drawable) {
		this.drawable = drawable;
		return this;
	}

	@Override
	public TileManager.TileContentHolderCreator setString(String string) {
		this.string = string;
		return this;
	}

	@Override
	public TileManager.TileContentHolderCreator setWeight(TileSize weight) {
		this.weight = weight;
		return this;
	}
}

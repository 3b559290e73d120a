/*
 * Database row bean that holds only an id and has no accessors.
 */
package com.talderia.tw.model;

/**
 * An organisation row of the local database.
 */
public class Org {
	private long id;
}

/*
 * Database row bean with a title, a pingyin column, coordinates as doubles and no accessors.
 */
package com.talderia.tw.model;

/**
 * A customer row of the local database; SalesDbUpgradeListener adds and fills its pingyin column.
 */
public class Customer {
	private int _id;
	private String title;
	private String pingyin;
	private double latitude;
	private double longitude;
}

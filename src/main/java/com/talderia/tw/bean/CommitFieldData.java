package com.talderia.tw.bean;

import java.io.Serializable;

/**
 * Serializable holder with public mutable fields and no accessors. key, latitude and longitude are
 * boxed and may be null; the other numeric fields default to zero.
 */
public class CommitFieldData  implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public Long key;
	public int type;
	public int coid;
	public String name;
	public String  data_s;
	public Double latitude;
	public Double longitude;
	public long data_l;
	public double data_d;
	public String addr;
}

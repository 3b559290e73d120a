/*
 * Getter-only bean that describes one template field. The list and array getters return the bean's
 * own objects, not copies, so a caller that changes them changes the template. If two fields share
 * a coid, lookups by coid, such as the one in fillFields, take the first.
 */
package com.talderia.tw.bean;

import java.util.List;

/**
 * One field of a task template. coid identifies it within the template, type picks its input
 * view, param1 carries type-specific numbers (for type 23 the start and end seconds), and
 * refrencetable names the table a table chooser offers.
 */
public class TaskField {
	private int coid;
	private int type;
	private String title;
	private String desc;
	private boolean required;
	private List<String> options;
	private int[] param1;
	private RefrenceTable refrencetable;

	public int getCoid() {
		return coid;
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public boolean isRequired() {
		return required;
	}

	public List<String> getOptions() {
		return options;
	}

	public int[] getParam1() {
		return param1;
	}

	public RefrenceTable getRefrencetable() {
		return refrencetable;
	}
}

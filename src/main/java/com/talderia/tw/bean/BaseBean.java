/*
 * Shared base that gives every reply bean its err status field.
 */
package com.talderia.tw.bean;

/**
 * Superclass of the reply beans: every reply carries err (0 on success).
 */
public class BaseBean {
	private int err;
}

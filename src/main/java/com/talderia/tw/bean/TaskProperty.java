/*
 * Empty Serializable type that carries only its serialVersionUID and holds no state.
 */
package com.talderia.tw.bean;

import java.io.Serializable;

public class TaskProperty implements Serializable {
	private static final long serialVersionUID = 1L;
}

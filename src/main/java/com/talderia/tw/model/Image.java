/*
 * Reply bean whose getUrl returns the list itself, or null until it is filled.
 */
package com.talderia.tw.model;

import java.util.List;

/**
 * Upload reply: the stored names of the uploaded files.
 */
public class Image {
	private List<String> url;

	public List<String> getUrl() {
		return url;
	}
}

/*
 * Holds one category for the category list (id, name and icon URL). The fields are public and read
 * directly, and the class is serializable so it can be an Intent extra.
 */
package com.obtatec.aora.ebook.module;

import java.io.Serializable;

public class ClassificationInfo implements Serializable {

	private static final long serialVersionUID = -1842760319145286637L;

	public String id;
	public String name;
	public String iconUrl;

	public ClassificationInfo(String id, String name, String iconUrl) {
		this.id = id;
		this.name = name;
		this.iconUrl = iconUrl;
	}
}

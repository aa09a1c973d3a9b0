/*
 * Holds a category's id, name and image; fillData copies all three from another instance and
 * ignores null.
 */
package com.minotra.sharedme.bean;

public class AdCategoryInfo{
	public String category_id = null;
	public String name = null;
	public String image = null;

	public void fillData(AdCategoryInfo info) {
		if (info==null) {
			return;
		}
		category_id = info.category_id;
		name = info.name;
		image = info.image;
		
	}
}

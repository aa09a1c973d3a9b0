/*
 * Groups a category's info with its product list; both start non-null.
 */
package com.minotra.sharedme.bean;

import java.util.ArrayList;
import java.util.List;

public class AdCategory {
	public AdCategoryInfo category = new AdCategoryInfo();
	public List<AdGood> products = new ArrayList<AdGood>();
}

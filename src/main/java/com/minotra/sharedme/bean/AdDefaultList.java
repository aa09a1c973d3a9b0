/*
 * Named list of default ads; the list starts empty and non-null.
 */
package com.minotra.sharedme.bean;

import java.util.ArrayList;
import java.util.List;

public class AdDefaultList {
	public List<AdDefault> list = new ArrayList<AdDefault>();
	public String name;
}

/*
 * A VideoPlayTotal tagged "clicked", with sku "0" when none is given.
 */
package com.minotra.sharedme.bean;

public class ClickedTotal extends VideoPlayTotal {
	public ClickedTotal() {
		this("0");
	}

	public ClickedTotal(String sku) {
		super(sku);
		total_type = "clicked";
	}
}

/*
 * Serializable record of one cart line; price, quantity and total are kept as strings, not
 * numbers.
 */
package com.minotra.sharedme.bean;

import java.io.Serializable;

public class CartProduct implements Serializable {
	public static final long serialVersionUID = 1L;
	public String key;
	public String thumb;
	public String name;
	public String model;
	public String price;
	public String quantity;
	public String total;

	public String location;
	public String play_time;
	public String play_hall;
}

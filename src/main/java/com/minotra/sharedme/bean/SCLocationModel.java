/*
 * Serializable record of an order's location: contact, address, telephone and longitude and
 * latitude kept as strings.
 */
package com.minotra.sharedme.bean;

import java.io.Serializable;

public class SCLocationModel implements Serializable {
	public static final long serialVersionUID = 1L;

	public String order_location_id;
	public String order_id;
	public String contact;
	public String address;
	public String lng;
	public String lat;
	public String telephone;
	public String date_added;

}

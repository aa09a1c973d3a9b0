/*
 * Serializable record of a car on an order. It holds the car's details and the order's status
 * name, with the full order summary and location nested in it.
 */
package com.minotra.sharedme.bean;

import java.io.Serializable;

public class SCStationOrderModel implements Serializable{
	public static final long serialVersionUID = 1L;

	public String order_car_id;
	public String order_id;
	public String car_model;
	public String car_ccrq;
	public String car_sccs;
	public String car_lcs;
	public String date_added;
	public String order_status_name;

	public SCOrderInfoModel order;
	public SCOrderLocationModel location;

}

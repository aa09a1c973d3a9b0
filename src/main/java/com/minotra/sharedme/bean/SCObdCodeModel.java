/*
 * Serializable record of one OBD code tied to a car product and model, with its name and an
 * integer type.
 */
package com.minotra.sharedme.bean;

import java.io.Serializable;

public class SCObdCodeModel implements Serializable {
	public static final long serialVersionUID = 1L;

	public String product_id;
	public String model;
	public String obdcode;
	public String obdname;
	public int obd_type;
	public String upc;

}

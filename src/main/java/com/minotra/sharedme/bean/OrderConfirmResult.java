/*
 * Serializable holder for an order id and its shipping code.
 */
package com.minotra.sharedme.bean;

import java.io.Serializable;

public class OrderConfirmResult implements Serializable {
	public static final long serialVersionUID = 1L;
	public String order_id;
	public String shipping_code;
}

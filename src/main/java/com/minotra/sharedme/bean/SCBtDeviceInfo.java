/*
 * Serializable record of a Bluetooth device: id, name and MAC address.
 */
package com.minotra.sharedme.bean;

import java.io.Serializable;

public class SCBtDeviceInfo implements Serializable {
	public static final long serialVersionUID = 1L;

	public String id;
	public String name;
	public String mac;
}

/*
 * Serializable record of a box number, code and business id for binding.
 */
package com.minotra.sharedme.bean;

import java.io.Serializable;

public class BleBindCodeModel implements Serializable {
	public static final long serialVersionUID = 1L;
	public String cid;//置盒号
	public String code;
	public String bid;//业务id
}

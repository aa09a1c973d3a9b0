/*
 * Serializable value and display-text pair.
 */
package com.minotra.sharedme.bean;

import java.io.Serializable;

public class ValueText implements Serializable {
	public static final long serialVersionUID = 1L;
	public String value;
	public String text;
}

/*
 * Serializable holder for a message and a count.
 */
package com.minotra.sharedme.bean;

import java.io.Serializable;

public class SCNewsModel implements Serializable {
	public static final long serialVersionUID = 4599065868617317623L;
	
	public String msg;
	public int count;

}

/*
 * Serializable response wrapper that pairs a list of T items with the server's success flag and
 * message.
 */
package com.minotra.sharedme.bean;

import java.io.Serializable;
import java.util.List;

public class AdBaseData<T> implements Serializable{

	public static final long serialVersionUID = 4599065868617317623L;

	public List<T> data;
	
	public int success;
	public String message;
}

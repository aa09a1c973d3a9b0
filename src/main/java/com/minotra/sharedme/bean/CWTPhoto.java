/*
 * Serializable holder for a single photo URL.
 */
package com.minotra.sharedme.bean;

import java.io.Serializable;

public class CWTPhoto implements Serializable
{
	public static final long serialVersionUID = 4599065868617317623L;
	
	public String url;
}

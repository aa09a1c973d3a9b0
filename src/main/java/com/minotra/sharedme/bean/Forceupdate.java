/*
 * Serializable holder of update and device fields. toString() reports only over_date and name.
 */
package com.minotra.sharedme.bean;

import java.io.Serializable;

public class Forceupdate implements Serializable{
	public static final long serialVersionUID = 1L;
	public String code;
	public String msg;
	public String mobile;
	public String did;
	public String testurl;
	public String name;
	public String over_date;
	public int forced;
	public int disanble;
	public String version;
	public String adimg;
	public String adimgl;
	public String adimg_jstar;
	public String adimgl_jstar;
	public String url;
	public String service_phone;
	@Override
	public String toString() {
		return String.format("over_date: %s, name: %s", over_date, name);
	}
}

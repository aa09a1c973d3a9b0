/*
 * Serializable holder for an app key, app secret and service phone number.
 */
package com.minotra.sharedme.bean;

import java.io.Serializable;

public class AppSetting implements Serializable{
	public static final long serialVersionUID = 4599065868617317623L;
	public String appkey;
	public String appsecret;
	public String service_phone;
}

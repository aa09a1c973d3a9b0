/*
 * Serializable AdUrl record of version strings and file names for the app, btp and firmware, plus
 * service phone and max blog id.
 */
package com.minotra.sharedme.bean;

import java.io.Serializable;

public class AppVersion extends AdUrl implements Serializable{
	public static final long serialVersionUID = 4599065868617317623L;
	public String version;
	public String max_blog_id;
	public String service_phone;
	public String btp_version;
	public String btp_filename;
	public String fw_filename;
	public String fw_version;
}

/*
 * Serializable holder for a site's name, portrait images, service phone and share texts; the fixed
 * serialVersionUID keeps its stream identity stable.
 */
package com.minotra.sharedme.bean;

import java.io.Serializable;

public class WebSite implements Serializable {
	   
		   
		public String name;//企业名称
		public String portrait;
		public String portraitbg;
		public String service_phone;
		 
			 
		
		public String share_url;
		public String share_site;
		public String share_image;
		public String share_title;
		public String share_desc;
		 
		public static final long serialVersionUID = 1L;

}

/*
 * Plain bean for a promotion entry that exposes pic_url as its SwitchImage URL and supplies no
 * image title.
 */
package com.minotra.sharedme.bean;

import com.minotra.sharedme.bean.impl.SwitchImage;

public class Activity implements SwitchImage {
	public static final long serialVersionUID = 1L;

	public String title;
	public String content;
	public String pic_url;
	public String href;

	public String getImageTitle() {
		return null;
	}

	public String getImageUrl() {
		return pic_url;
	}
}

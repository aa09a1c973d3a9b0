/*
 * Ad entry that adds an id to the url and name inherited from AdUrl; getPlayUrl returns the url.
 */
package com.minotra.sharedme.bean;

public class AdDefault extends AdUrl{
	public String id = "";
	
	public AdDefault() {
		super();
	}

	public void fill(AdDefault ad) {
		if (ad==null) {
			return;
		}
		id = ad.id;
		url = ad.url;
		name = ad.name;
	}
	public String getPlayUrl() {
		return url;
	}
	public AdDefault(String id, String url) {
		super();
		this.id = id;
		this.url = url;
		
	}
}

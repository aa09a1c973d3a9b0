/*
 * Serializable data holder for one blog article. It carries its category, author, SEO meta fields,
 * content, several thumbnail URLs and counters, all kept as strings. isNew is a plain boolean that
 * is false unless it is set.
 */
package com.minotra.sharedme.bean;

import java.io.Serializable;

public class SCBlogModel implements Serializable {
	public static final long serialVersionUID = 1L;
	public String blog_id;
	public String image;
	 
	public String category_id;
	public String category_title;
	public String category_link;
	 
	public String author;
	public String date_modified;
	public String created;
	
	public String position;
	public String status;
	
	public String hits;
	public String tags;
	
	public String keyword;
	public String meta_keyword;
	public String meta_description;
	public String meta_title;
	public String descriptions; 
	public String link;
	
	public String title;
	public String content;
	public String thumb;
	public String thumb_large;
	public String thumb_small;
	public String thumb_xsmall;
	 
	public String comment_count;
	public String params;
	public String video_code;
	
	public String featured;
	public String user_id;

	public boolean isNew;
}

/*
 * Holder for an upload's target and post-hit fields, its title, subject, content, image, category
 * number, data list and a unique id.
 */
package com.minotra.sharedme.bean;

public class UploadConfig {
    public static final long serialVersionUID = 1L;
    public String upload;
    public String posthit;
    public String title;
    public String subject;
    public String content;
    public String img;
    public int catagory;
    public String datalist;
    public String cunid; /* coustomer_uniqueId 标识该视频唯一性id*/
}

/*
 * Serializable holder of a content item's title, content and source text.
 */
package com.minotra.sharedme.bean;

import java.io.Serializable;

public class GoveData implements Serializable{
    public static final long serialVersionUID = 4599065868617317623L;

    public String content;
    public String title;
    public String from;
}

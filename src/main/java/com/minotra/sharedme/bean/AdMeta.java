/*
 * Serializable record of four public strings; the fixed serialVersionUID keeps serialized copies
 * compatible.
 */
package com.minotra.sharedme.bean;

import java.io.Serializable;

public class AdMeta implements Serializable {
    public static final long serialVersionUID = 4599065868617317623L;

    public String adkey;
    public String ukey;
    public String ip;
    public String url;
}

/*
 * Holds a parsed flash-ad list: a name and its URL entries.
 */
package com.minotra.sharedme.bean;

import java.util.List;

public class AdFlashs {
    public String name;
    public List<AdFlash> urls;
}

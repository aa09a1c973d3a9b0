/*
 * Named group of AdUrl entries, parsed from upgrade message content.
 */
package com.minotra.sharedme.bean;

import java.util.List;

public class AdUrls {
    public List<AdUrl> urls;
    public String name;
}

/*
 * Named group of AdTimer entries; the list starts empty rather than null.
 */
package com.minotra.sharedme.bean;

import java.util.ArrayList;
import java.util.List;

public class AdTimerList {
    public String name;
    public List<AdTimer> list = new ArrayList<>();
}

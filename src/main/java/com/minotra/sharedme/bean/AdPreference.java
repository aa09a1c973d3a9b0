/*
 * Typed key/value pair that persists itself as an app preference through AppContext.
 */
package com.minotra.sharedme.bean;

import com.minotra.sharedme.AppContext;

public class AdPreference {
    public String key;
    public String value;
    public String valueType;

    public void save() {
        if (valueType == null)
            return;

        // Type names match ignoring case, and any other type is skipped. For "int", a null or
        // non-numeric value makes Integer.valueOf throw NumberFormatException.
        if (valueType.equalsIgnoreCase("string"))
            AppContext.putStringPref(key, value);
        else if (valueType.equalsIgnoreCase("int"))
            AppContext.putIntPref(key, Integer.valueOf(value));
    }
}

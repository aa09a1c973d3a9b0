/*
 * ImagePager uses the title as each page's content description and loads the URL into the page.
 */
package com.minotra.sharedme.bean.impl;

/**
 * One picture of an image carousel (ImagePager): where it is loaded from, and its caption.
 */
public interface SwitchImage {
    String getImageTitle();

    String getImageUrl();
}

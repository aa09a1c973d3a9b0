/*
 * Marks flash ads as their own AdUrl type, adding no fields or behaviour.
 */
package com.minotra.sharedme.bean;

public class AdFlash extends AdUrl {

}

/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.minotra.sharedme.bean.impl;

public class AutoConfigSerial {
}

/*
 * Payload of a serial pickup or pickdown message: a device id and a long serial number.
 */
package com.minotra.sharedme.bean;

public class SerialContentMeta {
    public String device_id;
    public long serial;
}

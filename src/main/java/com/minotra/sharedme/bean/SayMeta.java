/*
 * Message with a text content field added to the Meta header; the edusay command is parsed into
 * it.
 */
package com.minotra.sharedme.bean;

public class SayMeta extends Meta {
    public String content;
}

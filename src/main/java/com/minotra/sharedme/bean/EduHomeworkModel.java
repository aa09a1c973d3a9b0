/*
 * Holds a homework session's start and end stamps and its timestamped messages; the list starts
 * empty.
 */
package com.minotra.sharedme.bean;

import java.util.ArrayList;
import java.util.List;

public class EduHomeworkModel {

    public String start;    // 记录 老师记录作业的起始时间
    public List<String> messages;
    public String end;      // 记录 作业结束时间

    public EduHomeworkModel() {
        messages = new ArrayList<String>();
    }
}

/*
 * Records one homework session in a shared EduHomeworkModel: start() and end() stamp times, and
 * addMessage() appends timestamped messages and passes each one to the registered callback. send()
 * returns the whole model as a "homework_ret" reply to the sender of the given Meta, but only
 * while a WebSocket is open.
 */
package com.minotra.sharedme.bean;

import android.text.TextUtils;

import com.minotra.sharedme.AppContext;

import java.util.ArrayList;
import java.util.Date;

import unnamed.DateUtil;

public class EduHomework {

    public final static String TYPE = "homework";

    public static EduHomework instance;

    public IEduHomework callback;
    public EduHomeworkModel homeworkModel;

    public EduHomework() {
        homeworkModel = new EduHomeworkModel();
    }

    public static EduHomework getInstance() {
        if(instance == null) {
            instance = new EduHomework();
        }
        return instance;
    }

    public void start() {
        homeworkModel.start = DateUtil.format(new Date());
    }

    public void end() {
        homeworkModel.end = DateUtil.format(new Date());
    }
    public void addMessage(String message) {
        if(homeworkModel.messages == null) {
            homeworkModel.messages = new ArrayList<String>();
        }
        // Empty messages are not stored. A message "hi" is stored as the formatted current time,
        // then "+hi".
        if(!TextUtils.isEmpty(message)) {
            String tag = DateUtil.format(new Date());
            tag = tag.concat("+").concat(message);
            homeworkModel.messages.add(tag);
        }
        // The callback is notified even for empty or null messages.
        fireSaySomething(message);
    }

    public void send(Meta mMeta) {
        if(AppContext.webSocket == null) {
            return;
        }
        CommonMeta.SendData(TYPE + "_ret", mMeta, homeworkModel);
    }

    public interface IEduHomework {
        public void say(String message);
    }

    public void setCallback(IEduHomework callback) {
        this.callback = callback;
    }

    private void fireSaySomething(String message) {
        if(callback != null) {
            callback.say(message);
        }
    }
}

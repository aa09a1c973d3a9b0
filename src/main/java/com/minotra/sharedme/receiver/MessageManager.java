/*
 * Keeps the message-push switch as the boolean "pullmessage" in the preferences file named by
 * TAG_SCWX, through a lazily created shared instance that keeps the first context it is given.
 * Reading returns true when the key was never written. Writing commits the value, then calls
 * start() when the switch is on or cacel() when it is off; start() only re-reads the switch, and
 * cacel() does nothing.
 */
package com.minotra.sharedme.receiver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class MessageManager
{

    public Context mContext = null;

    public final String TAG_SCWX = "SCWX";

    public static MessageManager manager;

    public MessageManager(Context context)
    {
        mContext = context;
    }

    public static MessageManager getInstance(Context context)
    {
        if (manager == null)
        {
            manager = new MessageManager(context);
        }
        return manager;
    }

    /**
     * 获取是否开启消息推送
     */
    public boolean getEnble()
    {
        SharedPreferences sp = mContext.getSharedPreferences(TAG_SCWX, mContext.MODE_PRIVATE);
        boolean isScwx = sp.getBoolean("pullmessage", true);
        return isScwx;
    }

    /**
     * 设置消息推送
     */
    @SuppressLint("CommitPrefEdits")
    public void setEnable(boolean pushEnable)
    {
        SharedPreferences sp = mContext.getSharedPreferences(TAG_SCWX, mContext.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("pullmessage", pushEnable);
        editor.commit();
        if (pushEnable)
        {
            start();
        } else
        {
            cacel();
        }
    }

    public void start()
    {
        getEnble();
    }

    public void cacel()
    {
    }

}

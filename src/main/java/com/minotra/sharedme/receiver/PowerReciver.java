/*
 * Receives broadcasts, but onReceive is empty, so every intent delivered here is ignored.
 */
package com.minotra.sharedme.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 电源连接状态变化广播接收者
 */
public class PowerReciver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}

/*
 * Receives broadcasts, but onReceive is empty, so every intent delivered here is dropped with no
 * effect.
 */
package com.minotra.sharedme.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 网络状态变化的广播接受者
 */

public class ConnectionChangeReciver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}

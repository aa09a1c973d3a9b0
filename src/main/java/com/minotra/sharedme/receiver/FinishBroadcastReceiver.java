/*
 * Lets one broadcast close several activities. Each activity builds a receiver around itself, and
 * the constructor registers it on that activity for ACTION unless the activity is already
 * finishing. When ACTION arrives, the receiver unregisters itself and finishes its activity.
 */
package com.minotra.sharedme.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class FinishBroadcastReceiver extends BroadcastReceiver
{

    public Activity activity;

    public static final String ACTION = "android.intent.action.APP_REBOOT";

    public FinishBroadcastReceiver(Activity activity)
    {
        this.activity = activity;
        if (!activity.isFinishing())
        {
            activity.registerReceiver(this, new IntentFilter(ACTION));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent.getAction().equals(ACTION))
        {
            if (activity != null && !activity.isFinishing())
                try
                {
                    // Unregistering runs before finish(). If unregistering throws, finish() is
                    // skipped and the exception is only printed.
                    activity.unregisterReceiver(this);
                    activity.finish();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
        }
    }
}

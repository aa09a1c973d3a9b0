/*
 * Stores two on/off switches, keyed by TAG_ALARM_AUDIO and TAG_ALARM_TIP, as booleans in one
 * private preferences file, through a shared instance. Both getters read the file on every call
 * and return true when a key has never been written, so both switches start out on. Each setter
 * writes one key and commits synchronously, so a getter called right afterwards returns the new
 * value.
 */
package com.minotra.sharedme.receiver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class AlarmManager
{
    public Context mContext = null;

    public static final String TAG_ALARM_AUDIO = "TAG_ALARM_AUDIO";

    public static final String TAG_ALARM_TIP = "TAG_ALARM_TIP";

    public static AlarmManager manager;

    public AlarmManager(Context context)
    {
        mContext = context;
    }

    /**
     * Creates the shared instance lazily. The context from the first call is kept in the static
     * field, and contexts passed on later calls are ignored.
     */
    public static AlarmManager getInstance(Context context)
    {
        if (manager == null)
        {
            manager = new AlarmManager(context);
        }
        return manager;
    }

    public boolean getAlarmEnble()
    {
        SharedPreferences sp = mContext.getSharedPreferences("leju", mContext.MODE_PRIVATE);
        boolean isEnble = sp.getBoolean(TAG_ALARM_AUDIO, true);
        return isEnble;
    }
    
    public boolean getAlarmTipEnble()
    {
        SharedPreferences sp = mContext.getSharedPreferences("leju", mContext.MODE_PRIVATE);
        boolean isEnble = sp.getBoolean(TAG_ALARM_TIP, true);
        return isEnble;
    }
    
    @SuppressLint("CommitPrefEdits")
	public void setAlarmEnable(boolean isEnble)
    {
        SharedPreferences sp = mContext.getSharedPreferences("leju", mContext.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(TAG_ALARM_AUDIO, isEnble);
        editor.commit();
    }
    
    @SuppressLint("CommitPrefEdits")
	public void setAlarmTipEnable(boolean isEnble)
    {
        SharedPreferences sp = mContext.getSharedPreferences("leju", mContext.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(TAG_ALARM_TIP, isEnble);
        editor.commit();
    }

}

/*
 * Handles a pushed message that sets the global debug flag on or off and refreshes the offline
 * grid screen's debug view when it is in front.
 */
package com.minotra.sharedme.bean;

import android.text.TextUtils;

import com.minotra.padshow.activity.OfflineGridActivity;
import com.minotra.sharedme.AppContext;

import unnamed.StringUtils;

public class ChangeDebugMeta extends Meta {
	public static String TAG_TYPE = "change_device_debug";
	public String content = new String();

	public static void DoProcess(String data, Meta meta) {
		ChangeDebugMeta debugMeta = StringUtils.fromJson(data, ChangeDebugMeta.class);
		String content = debugMeta.content;

		if (content != null && !TextUtils.isEmpty(content)) {
			if (TextUtils.isEmpty(content))
				return;

			// Any non-empty value other than "open", in any letter case, turns debugging off.
			if (content.equalsIgnoreCase("open"))
				AppContext.debugEnabled = true;
			else
				AppContext.debugEnabled = false;

			// Matches the screen by its simple class name before casting.
			if (AppContext.currentActivity != null && AppContext.currentActivity.getClass().getSimpleName().equalsIgnoreCase("OfflineGridActivity")) {
				((OfflineGridActivity) AppContext.currentActivity).refreshDebugView();
			}
		}
	}

}

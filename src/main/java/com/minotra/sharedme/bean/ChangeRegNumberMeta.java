/*
 * Handles a pushed message that replaces the stored registration mobile number and then reopens
 * registration.
 */
package com.minotra.sharedme.bean;

import android.text.TextUtils;

import com.minotra.sharedme.AppContext;

import unnamed.StringUtils;

public class ChangeRegNumberMeta extends Meta {
	public static String TAG_TYPE = "change_device_reg_no";

	public ChangeRegNumberData content = new ChangeRegNumberData();

	public static void DoProcess(String data, Meta meta) {
		ChangeRegNumberMeta obj = (ChangeRegNumberMeta) StringUtils.fromJson(data, ChangeRegNumberMeta.class);

		ChangeRegNumberData cnd = obj.content;

		if (cnd == null)
			return;

		String newno = cnd.newNo;
		String oldno = cnd.oldNo;

		String regOldno = AppContext.getStringPref("USER_MOBILE");

		// Applies only if a number is already stored and the message's old number matches it,
		// ignoring case; otherwise nothing changes.
		if (TextUtils.isEmpty(regOldno) || TextUtils.isEmpty(oldno) || !regOldno.equalsIgnoreCase(oldno))
			return;

		if (TextUtils.isEmpty(newno))
			return;

		// The new number is stored before the registration screen opens.
		AppContext.putStringPref("USER_MOBILE", newno);
		AppContext.instance.openRegActivity();

	}

	public class ChangeRegNumberData {
		public String oldNo;
		public String newNo;
	}
}

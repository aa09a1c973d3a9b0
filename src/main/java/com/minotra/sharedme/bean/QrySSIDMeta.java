/*
 * Answers a getssids command with a comma-separated list of nearby Wi-Fi network names, sent back
 * to the requester through Ret.
 */
package com.minotra.sharedme.bean;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.minotra.sharedme.AppContext;

import java.util.ArrayList;
import java.util.List;

import unnamed.StringUtils;

public class QrySSIDMeta extends Meta {
	public static String TAG_TYPE = "get_ssids";
	public static void DoProcess(String data, Meta mMeta) {
		StringUtils.fromJson(data, QrySSIDMeta.class);

		List<String> ssidList = new ArrayList<String>();
		WifiManager mWifiManager = (WifiManager)AppContext.instance.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// With Wi-Fi disabled the list stays empty, and the reply content becomes the empty
		// string.
		if (mWifiManager.isWifiEnabled()) {
			mWifiManager.startScan();
			// startScan only requests a new scan; getScanResults returns the results the system
			// already holds, so the list may come from an earlier scan.
			List<ScanResult> scanResults = mWifiManager.getScanResults();

			for (int i = 0; i < scanResults.size(); i++) {
				ScanResult mScanResult = scanResults.get(i);
				// One network name written in the code is left out of the reply; the comparison
				// ignores case.
				if (!mScanResult.SSID.equalsIgnoreCase("j12345678")){
					ssidList.add(mScanResult.SSID);
				}
			}
		}

		// An SSID that itself contains a comma cannot be told apart from the separator on the
		// receiving side.
		String ssids = TextUtils.join(",", ssidList);

		// The reply type is built from "get_ssids", so it goes out as get_ssids_ret and not
		// getssids_ret.
		Ret("get_ssids", mMeta.from_client_id, mMeta.from_client_name, ssids);
	}
}

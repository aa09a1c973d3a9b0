/*
 * Entry activity that stores startup preference 1, opens FlashActivity with the startup extra
 * "online", and finishes itself so it does not stay on the back stack.
 */
package com.minotra.padshow.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.minotra.sharedme.AppContext;

public class OnlineStartup extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppContext.putIntPref("startup", 1);
		Intent i = new Intent(this, FlashActivity.class);
		i.putExtra("startup", "online");
		startActivity(i);
		finish();
	}

}

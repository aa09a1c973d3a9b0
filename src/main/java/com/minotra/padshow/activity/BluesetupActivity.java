/*
 * Shows the activity_bluesetup layout; both required BaseActivity hooks are empty, so nothing
 * posted to its handler does anything here.
 */
package com.minotra.padshow.activity;

import android.os.Bundle;

import com.jstar.plus.R;

public class BluesetupActivity extends BaseActivity{
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_bluesetup);
    }

	@Override
	protected void onCheckPermissions() {
		
	}

	@Override
	protected void onInitialize() {
		
	}
    
}

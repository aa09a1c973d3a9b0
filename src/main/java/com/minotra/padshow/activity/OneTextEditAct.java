/*
 * Settings screen with one labelled text field that edits the device name held by
 * AppContext.instance. By default it shows the current name, and the intent extras TAG_TITLE,
 * TAG_EDIT_TITLE and TAG_EDIT_TEXT replace the title, label and starting text. Pressing the second
 * right button stores the field's text as the device name and closes the screen.
 */
package com.minotra.padshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.jstar.plus.R;
import com.minotra.sharedme.AppContext;

import unnamed.InjectView;

public class OneTextEditAct extends com.minotra.sharedme.impl.BaseActivity {
	@InjectView
	public TextView nameLabel;
	@InjectView
	public EditText nameEdit;

	@Override
    public void btnright2Click() {
		AppContext.instance.setDeviceName(nameEdit.getText().toString());
		finish();
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		
		addView(R.layout.one_text_edit_act);
		
		setTitle("设置");
		nameLabel.setText("蓝牙名称");
		nameEdit.setText(AppContext.instance.getDeviceName());
		nameEdit.setHint("设置蓝牙名称");
		
		Intent intent = getIntent();
		
		if(intent.hasExtra("TAG_TITLE")) {
			setTitle(intent.getStringExtra("TAG_TITLE"));
		}
		if(intent.hasExtra("TAG_EDIT_TITLE")) {
			nameLabel.setText(intent.getStringExtra("TAG_EDIT_TITLE"));
		}
		if(intent.hasExtra("TAG_EDIT_TEXT")) {
			nameEdit.setText(intent.getStringExtra("TAG_EDIT_TEXT"));
		}
		
		setButtonText(btnRight2, "确定");
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hides the keyboard bound to the field so it does not stay open after the screen is left.
		hideSoftkeyboard(nameEdit);
	}

}

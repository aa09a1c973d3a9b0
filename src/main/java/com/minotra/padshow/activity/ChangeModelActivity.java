/*
 * Lets the user flip the stored "startup" int preference between 0 and 1. The button's label names
 * the mode the next press switches to. onCreate and each switch both refresh that label from
 * AppContext.isStartupOne.
 */
package com.minotra.padshow.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jstar.plus.R;
import com.minotra.sharedme.AppContext;

public class ChangeModelActivity extends Activity {
    public Button changeButton;

    public static void OnChangeClicked(ChangeModelActivity activity) {
        activity.switchModel();
    }

    /**
     * Writes the opposite of the current state (0 when isStartupOne is true, otherwise 1). It then
     * shows a toast and relabels the button, so the text follows the value just written.
     */
    public final void switchModel() {
        if (AppContext.isStartupOne()) {
            AppContext.putIntPref("startup", 0);
        } else {
            AppContext.putIntPref("startup", 1);
        }
        AppContext.showToast("切换成功");
        updateButtonText();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_model);
        changeButton = (Button) findViewById(R.id.btn_change_version);
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnChangeClicked(ChangeModelActivity.this);
            }
        });

        findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Runs once the button is bound, so the label shows the stored preference as soon as the
        // screen opens.
        updateButtonText();
    }

    /**
     * Needs changeButton to be assigned, which onCreate does before any caller can reach this
     * method.
     */
    public final void updateButtonText() {
        if (AppContext.isStartupOne()) {
            changeButton.setText("切换为单机版运行");
        } else
            changeButton.setText("切换为网络版运行");
    }
}

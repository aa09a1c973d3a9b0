/*
 * A boot screen that waits until AdGoods.init succeeds, shows a completion message and then
 * closes. onCreate registers a USB use, hides btn_11, fades and blinks the tip text, and posts the
 * first check. On success, onCheckPermissions calls onReset and posts onInitialize 5 s later;
 * onInitialize shows the message and arms a 2 s timeout whose onTimeout finishes the activity.
 */
package com.minotra.padshow.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jstar.plus.R;
import com.minotra.sharedme.AppContext;
import com.minotra.sharedme.bean.AdGoods;

public class BootActivity extends BaseActivity {
    TextView tipView = null;

    @Override
    protected void onViewHidden(View v){
    }

    @Override
    protected void onInitialize(){
        String info = "已完成硬件接口初始化";
        tipView.setText(info);
        // From a successful check to closing takes about 7 s: 5 s until onInitialize, then this 2
        // s timeout.
        postTimeout(2000);
    }

    @Override
    protected void onTimeout(){
        finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boot);

        AppContext app = AppContext.instance;
        app.addUsbUsed(1);
        Button btnHide = (Button) findViewById(R.id.btn_11);
        btnHide.setVisibility(View.GONE);
        tipView = (TextView) findViewById(R.id.tip);
        fadeInDefault(tipView);
        // The first check comes after 5 s; onCheckPermissions then retries every 2 s until init
        // succeeds or the screen is destroyed.
        postPermissionCheckDelayed(5000);
        fadeInRepeat(tipView, 1000, 10);
    }

    @Override
    protected void onCheckPermissions(){
        if(AdGoods.init(getApplicationContext())) {
            AppContext app = AppContext.instance;
            app.onReset();
            postInitializeDelayed(5000);
        }
        else if (!isDestroyed()) {
            // The retry stops once the activity is destroyed, so checks do not keep running after
            // the screen is gone.
            postPermissionCheckDelayed(2000);
        }
    }
}

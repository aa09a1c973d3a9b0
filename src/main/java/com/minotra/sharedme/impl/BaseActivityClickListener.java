/*
 * Click listener that keeps a BaseActivity reference for subclasses; its own onClick does nothing.
 */
package com.minotra.sharedme.impl;

import android.view.View;

public class BaseActivityClickListener implements View.OnClickListener {

    public final BaseActivity activity;

    public BaseActivityClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
    }

}

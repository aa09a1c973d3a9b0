/*
 * Click listener whose onClick does nothing with the clicked view.
 */
package com.minotra.sharedme;

import android.view.View;

public class NoOpClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        // no-op
    }
}

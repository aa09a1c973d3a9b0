/*
 * Closes the screen 10 s after every resume. onResume re-arms a self-repeating timer message
 * (4096), and its handler finishes the activity while autoFinish is true.
 */
package com.minotra.padshow.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.jstar.plus.R;

public class Fullscreen2Activity extends Activity {

    public Handler timeoutHandler = new Handler() {
        @Override

        public void handleMessage(Message msg) {
            // Re-arms itself for another 10 s first, then cancels and finishes if autoFinish is
            // set.
            if (msg.what == 4096) {
                timeoutHandler.removeMessages(msg.what);
                timeoutHandler.sendEmptyMessageDelayed(msg.what, 10000);

                if (autoFinish) {
                    timeoutHandler.removeMessages(msg.what);
                    finish();
                }
            }

            super.handleMessage(msg);
        }
    };

    public boolean autoFinish = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen2);

        // Setup the dummy button
        Button dummyButton = (Button) findViewById(R.id.dummy_button);
        dummyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDummyTap();
            }
        });
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resets autoFinish and the timer so the 10 s countdown restarts on each return to the
        // screen.
        autoFinish = true;
        timeoutHandler.removeMessages(4096);
        timeoutHandler.sendEmptyMessageDelayed(4096, 10000);
    }

    public final void onDummyTap() {

    }
}

/*
 * Shows a QR scan button and a text view for the decoded result. Before scanning it checks CAMERA
 * and then READ_EXTERNAL_STORAGE, and requests only the first one missing, using request code
 * 11003 or 11004. Once both are granted it starts CaptureActivity for result code 11002. A
 * returned result puts the "qr_scan_result" string into the text view.
 */
package com.minotra.padshow.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.activity.CaptureActivity;
import com.jstar.plus.R;

import unnamed.PermissionChecker;
import unnamed.PermissionRequester;

public class ToolsActivity extends Activity {

    /**
     * 检查权限后启动扫码
     */
    public static void launchScanner(ToolsActivity act) {
        act.checkPermissionsAndScan();
    }

    /**
     * The checks are nested, so a press requests at most one permission. A press that leads to a
     * request does not start the scanner in that same call.
     */
    public final void checkPermissionsAndScan() {
        int perm = PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (perm != PackageManager.PERMISSION_GRANTED) {
            PermissionRequester.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 11003);
        } else {
            perm = PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (perm != PackageManager.PERMISSION_GRANTED) {
                PermissionRequester.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 11004);
            } else {
                Intent intent = new Intent(this, CaptureActivity.class);
                startActivityForResult(intent, 11002);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled scans and other request codes leave the shown text as it was.
        if(requestCode == 11002 && resultCode == RESULT_OK) {
            Bundle bundle = intent.getExtras();
            String scan_result = bundle.getString("qr_scan_result");
            onScanResult(scan_result);
        }
    }

    public final void onScanResult(String text) {
        ((TextView)findViewById(R.id.qrcode_result_textView)).setText(text);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tools);

        TextView qrcode_result_textView = (TextView)findViewById(R.id.qrcode_result_textView);
        // The result view starts empty on every create.
        qrcode_result_textView.setText("");

        findViewById(R.id.btn_scanqr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchScanner(ToolsActivity.this);
            }
        });
    }
}

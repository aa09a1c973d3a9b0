// Stand-in for the camera QR scanner module's com.google.zxing.activity.CaptureActivity: there is
// no camera here, so it decodes a picture file with zxing core (com.google.zxing:core) instead. The
// picture is the intent's "image_path" extra, else the app setting "qr_scan_image", else
// qr_scan.png in external storage. The decoded text is returned as result extra "qr_scan_result"
// (RESULT_OK); a missing or unreadable picture returns RESULT_CANCELED.
package com.google.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.jstar.plus.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String path = getIntent().getStringExtra("image_path");
        if (TextUtils.isEmpty(path)) {
            path = getSharedPreferences(getString(R.string.app_name), 0).getString("qr_scan_image", "");
        }
        if (TextUtils.isEmpty(path)) {
            path = Environment.getExternalStorageDirectory() + "/qr_scan.png";
        }

        String text = decode(path);
        if (text == null) {
            Toast.makeText(this, "未识别到二维码", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra("qr_scan_result", text);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    private static String decode(String path) {
        Bitmap bitmap;
        try (InputStream in = new FileInputStream(path)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            Result result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
            return result.getText();
        } catch (Exception e) {
            return null;
        }
    }
}

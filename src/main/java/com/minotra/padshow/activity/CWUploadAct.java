/*
 * Lets the user pick photos by camera or gallery, crop them, upload each one, and keep a list of
 * the uploaded paths to mark for a post. A picked image is first turned upright if needed, then
 * sent to the system crop screen. Its result goes to uploadImage, and the server path from the
 * reply is appended to selectedPaths. selectedPaths is saved to preferences and reloaded by
 * setupPage on the next visit. Tapping a tile marks or unmarks it in AppContext.serialValues,
 * which CWPostAct reads. The delete button removes every marked path from the list.
 */
package com.minotra.padshow.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.jstar.plus.R;
import com.minotra.sharedme.AppContext;
import com.minotra.sharedme.http.HttpCallBack;
import com.minotra.sharedme.http.HttpClent;
import com.minotra.sharedme.view.FlowLayout;
import com.minotra.sharedme.view.NoDataView;
import com.minotra.sharedme.view.SelectUploadView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.ImageOptions;
import unnamed.ImageUtils;
import unnamed.ImmersiveHelper;

public class CWUploadAct extends com.minotra.sharedme.impl.BaseActivity {

    /**
     * Cancelled or failed results from the camera, gallery or crop screen return here at once and
     * change nothing.
     */
    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
        // The camera wrote its image into captureUri, set by openCamera, so the result intent is
        // not read.
        case PHOTO_REQUEST_TAKEPHOTO:
            cropImage(captureUri);
            break;

        // The gallery returns the picked image's uri in the result intent.
        case PHOTO_REQUEST_GALLERY:
            if (data != null)
                cropImage(data.getData());
            break;

        // The crop screen answers in one of two ways: with a uri to the output, or with the bitmap
        // itself in the data extra.
        case PHOTO_REQUEST_CUT: {
            if (data == null) {
                return;
            }

            Uri uri = data.getData();
            if (uri != null) {
                String path = ImageUtils.getPath(getApplicationContext(),uri);
                path.toString();
                uploadImage(null, path);
            } else {
                // The fallback bitmap goes to a fixed temp.jpg at the storage root, which each
                // such crop overwrites before uploading.
                Bitmap bitmap = data.getExtras() == null ? null : (Bitmap) data.getExtras().getParcelable("data");
                if (bitmap != null) {
                    String path = Environment.getExternalStorageDirectory().toString() + "/temp.jpg";
                    saveBitmap(bitmap, path);

                    uploadImage(null, path);
                }
            }
        }
            break;
        default:
            break;
        }
    }

    // 图片路径
    public SparseArray<String> selectedPaths = new SparseArray<String>();

    /**
     * onCreate replaces this with the K_UPLOAD_URL extra, which is null when absent. Null and
     * empty both stop setupPage from loading the list and stop every upload.
     */
    public String uploadUrl = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addView(R.layout.act_cw_upload);

        ImmersiveHelper.init();

        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.cacheInMemory = true;
        builder.emptyImageRes = R.drawable.yr_mine_photo_bg_default;
        builder.failImageRes = R.drawable.yr_mine_photo_bg_default;
        builder.loadingImageRes = R.drawable.yr_mine_photo_bg_default;
        builder.build();

        // fetch url
        this.uploadUrl = getIntent().getStringExtra("K_UPLOAD_URL");

        // flowLayout2 holds only this placeholder view. refreshGrid reads its width to size the
        // tiles.
        FlowLayout layout = (FlowLayout)findViewById(R.id.flowLayout2);
        NoDataView view = new NoDataView(this);
        view.setData(" ", "", false, 0);
        layout.addView(view);
        
        // setupPage runs one second after creation, once the layout has been measured, so
        // refreshGrid reads a real width instead of zero.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                setupPage(CWUploadAct.this);
            }
        }, 1000);
        
    }

    @Override
    public void onResume() {
        super.onResume();
        
        if(AppContext.exitRequested){
            finish();
        }
    }

    // -----------------------------------------------------------------------------------------
    // private utility
    // -----------------------------------------------------------------------------------------

    
    // System gallery intent constants
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 结果

    /**
     * Static and shared between openCamera, which sets it, and onActivityResult, which reads it
     * when the camera returns.
     */
    public static Uri captureUri;

    public static void setupPage(CWUploadAct act){
        act.setTitle("选择照片");
        act.btnRight2.setVisibility(View.VISIBLE);
        act.setButtonText(act.btnRight2, "删除");
        act.setButtonText(act.btnRight1, "添加");

        // Marks are cleared on every visit, so no photo counts as marked until the user taps it
        // again.
        AppContext.serialValues.clear();

        if (TextUtils.isEmpty(act.uploadUrl)) {
            act.showTextMessage("提示", "本村站长尚未开通发布功能");
        } else {
            // Reads the count and then one path per position, giving keys 0 to count-1 whatever
            // the keys were when the list was saved.
            int count = AppContext.getIntPref("K_CW_UPLOAD_COUNT");
            for (int i = 0; i < count; ++i) {
                String path = AppContext.getStringPref("K_CW_UPLOAD_COUNT_" + i);
                act.selectedPaths.append(i, path);
            }

            act.refreshGrid();
        }
    }
    
    @Override
    public void btnLeftClick() {
        // The list is saved before closing so the next visit can restore it.
        saveSelections();
        finish();
    }

    /**
     * Writes paths by position, not by key, plus the count. Entries left from a longer earlier
     * list stay stored but are never read past the count.
     */
    public final void saveSelections() {
        int count = selectedPaths.size();
        for (int i = 0; i < count; ++i) {
            String path = selectedPaths.valueAt(i);
            AppContext.putStringPref("K_CW_UPLOAD_COUNT_" + i, path);
        }
        AppContext.putIntPref("K_CW_UPLOAD_COUNT", count);
    }

    @Override
    public void btnright2Click() {
        int count = AppContext.serialValues.size();
        // Walks the marked paths from the end. SparseArray.indexOfValue compares with ==, so a
        // path is removed only when the marked value is the same String instance held in
        // selectedPaths.
        for (int i = count - 1; i >= 0; --i) {
            String path = AppContext.serialValues.valueAt(i);
            int index = selectedPaths.indexOfValue(path);
            // the path may already have been removed by an earlier delete
            if (index >= 0) {
                selectedPaths.removeAt(index);
            }
        }
        
        saveSelections();
        refreshGrid();
    }

    /**
     * Rebuilds all tiles, each half of flowLayout2's width, so two fit per row. For example, 720
     * pixels gives 360-pixel tiles.
     */
    public final void refreshGrid() {
        FlowLayout layout = (FlowLayout)findViewById(R.id.flowLayout2);
        FlowLayout insertLayout = (FlowLayout)findViewById(R.id.flowLayout);
        insertLayout.removeAllViews();
        
        int width = layout.getWidth();
        int count = selectedPaths.size();
        for (int i = 0; i < count; ++i) {
            String path = selectedPaths.valueAt(i);
            SelectUploadView view = new SelectUploadView(CWUploadAct.this, width/2);
            // A tile's index is its position in the list, and that index becomes its key in
            // AppContext.serialValues when it is tapped.
            view.setData(i, path, false);
            view.setListener(selectCallback);
            insertLayout.addView(view);
        }
    }

    public final void addSelection(String path) {
        if (path == null) {
            return;
        }

        int count = selectedPaths.size();
        // The new key is one past the last key, for example 3 after keys {0, 1, 2}, or 0 for an
        // empty list, so appends stay in ascending key order.
        selectedPaths.append(count == 0 ? 0 : selectedPaths.keyAt(count - 1) + 1, path);

        saveSelections();
        
        refreshGrid();
    }

    public static void applyPath(CWUploadAct act, String path) {
        act.addSelection(path);
    }

    /**
     * Marks or unmarks a tile by its index in AppContext.serialValues. CWPostAct joins those
     * values into its pics field.
     */
    public SelectUploadView.ISelectUploadViewCallback selectCallback = new SelectUploadView.ISelectUploadViewCallback() {
        @Override
        public void onSelectItem(int index, String path, boolean isSelected) {
            if (!isSelected) {
                AppContext.serialValues.delete(index);
            } else {
                AppContext.serialValues.append(index, path);
            }
        }
    };

    private DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            // Item 0 of the dialog is the camera entry; the other item opens the gallery. The
            // order of the items in btnright1Click must match.
            if (which == 0) {
                startCamera(CWUploadAct.this);
            } else {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
            }
        }
    };

    /** 添加: choose camera or gallery for a photo to upload. */
    @Override
    public void btnright1Click() {
        new AlertDialog.Builder(this).setTitle("添加照片")
                .setItems(new String[] { "拍照", "从相册选择" }, listener).show();
    }

    String dirPath = android.os.Environment.getExternalStorageDirectory() + "/";
    /**
     * rotateAndSave writes every upright copy to this one file, replacing the previous one.
     */
    public String tmpPath = android.os.Environment.getExternalStorageDirectory() + "/" + "tmp.jpg";

    public static void startCamera(CWUploadAct act) {
        act.openCamera();
    }


    /**
     * Creates a new MediaStore image entry titled with the current time and asks the camera to
     * write into it. If no camera app exists, the exception is caught and nothing happens.
     */
    public final void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");

        String path = sdf.format(new Date());
        ContentValues initialValues = new ContentValues();

        initialValues.put(MediaStore.Images.Media.TITLE, path);
        captureUri = this.getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                initialValues);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);

        intent.putExtra("take_filename", path);

        try {
            intent.putExtra("return-data", true);
            startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * An image with a non-zero rotation is first written upright to tmpPath, and that copy is
     * cropped instead. The crop is fixed at 700 by 500 pixels, a 7:5 ratio. The output is written
     * back to the same uri, and the bitmap is also requested in the result, which is why both
     * branches exist in onActivityResult.
     */
    public final void cropImage(Uri uri) {
        String path = ImageUtils.getPath(this,uri);
        
        if(ImageUtils.readDegree(path) != 0){
            uri = rotateAndSave(ImageUtils.readDegree(path), path);
        }

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 700);
        intent.putExtra("aspectY", 500);
        intent.putExtra("outputX", 700);
        intent.putExtra("outputY", 500);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * Replaces any file at the path with a JPEG at quality 90. Write errors are only printed, and
     * the caller uploads anyway.
     */
    public void saveBitmap(Bitmap bitmap, String path) {
        File f = new File(path);
        if (f.exists()) {
            f.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both callers pass null for realName, so only cid, token and the file are sent. On success
     * the server path in the reply's portrait node is added to the list through applyPath.
     */
    public final void uploadImage(final String realName, final String headpath) {

        if (this.uploadUrl == null || this.uploadUrl.length() == 0) {
            showTextMessage("提示", "您的村网站长尚未开通发布照片服务，需要支持请联系村通站：help.example");
            return;
        }

        // When no user is logged in, the screen closes without uploading.
        if (!checkIsLogIn()) {
            finish();
            return;
        }

        HttpClent<String> client = new HttpClent<String>(getApplicationContext());
        client.setGenericClass(String.class);
        client.setHttpCallBack(new HttpCallBack() {

            @Override
            public void onSuccess(Object item, Object[] object) {
                String path = (String) item;
                if (path != null) {
                    applyPath(CWUploadAct.this, path);
                }

            }

            @Override
            public void onFailure(Throwable error, String msg) {
                showToast(msg);
            }

            @Override
            public void onFinish() {
                closeLoadingDialog();
            }
        });

        // web services.
        client.addParam("cid", AppContext.currentUser.user_id);
        client.addParam("token", AppContext.currentUser.sso_token);
        if (this.uploadUrl != null && this.uploadUrl.length() > 0) {

            client.setUrlServer(this.uploadUrl);
        }

        client.addNode("portrait", String.class);
        client.setLogTag("leju");

        // params
        if (!TextUtils.isEmpty(realName)
                && !realName.equals("请输入真实姓名")) {
            client.addParam("real_name", realName);
        }
        // A missing or vanished file is simply left out, and the request is still sent.
        if (!TextUtils.isEmpty(headpath)) {
            File file = new File(headpath);
            if (file.exists()) {
                client.addParam("file", file);
            }
        }

        client.sendPostRequest();
        // Shown after the request is sent; onFinish closes it when the request ends.
        showLoadingDialog("正在上传照片，请稍候！");
    }

    public String tag = "CWUploadAct";

    /**
     * Makes an upright copy of the image at path, turned by angle degrees, and returns a file uri
     * to it.
     */
    public Uri rotateAndSave(int angle, String path) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
        BitmapFactory.decodeFile(path, opt);

        int targetW = getWindowManager().getDefaultDisplay().getWidth();

        // Integer division of the image height by the screen width. For example, 4000 / 1080 gives
        // 3. Anything below 1, such as 800 / 1080, is raised to 1, so the image is never scaled
        // up.
        int sampleSize = opt.outHeight / (targetW);
        if (sampleSize < 1) {
            sampleSize = 1;
        }

        opt.inSampleSize = sampleSize;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        // The first decode read only the size. This second decode loads the pixels at the chosen
        // sample size.
        opt.inJustDecodeBounds = false;

        Bitmap b = BitmapFactory.decodeFile(path, opt);

        Matrix matrix = new Matrix();
        matrix.postRotate(angle);

        String angleLog = "angle2=" + angle;
        // The rotated copy is filtered so that angles such as 90 or 270 do not come out jagged.
        Bitmap btm = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);

        File file = new File(tmpPath);

        BufferedOutputStream bos;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            // Quality 100 keeps the loss small before the crop screen compresses the image again.
            // Write errors are only printed, and the uri is returned regardless.
            btm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return Uri.fromFile(file);
    }
}

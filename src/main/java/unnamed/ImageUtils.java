/*
 * Small helpers for screens and for HttpClent. View binding walks a target's class chain and finds
 * each @InjectView field's view, by the explicit id or by the R.id constant named like the field.
 * It sets the field by reflection and wires an optional click method found by name; a missing view
 * or method is logged and skipped, never thrown. The other helpers stand alone: zxing QR bitmaps,
 * colour parsing, dialing, network state, Uri-to-path lookup, EXIF rotation, stream copying and
 * Gson parsing.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * View and image helpers: @InjectView binding, QR code bitmaps (zxing), colours, picture paths
 * and rotation, phone dialing, network state, stream copying, and JSON-to-bean parsing (Gson)
 * for HttpClent.
 */
public class ImageUtils {

    public static final String TAG = "ImageUtils";

    /**
     * Shared Gson used by parseObject when no parser is passed; one Gson instance can be used from
     * several threads.
     */
    private static final Gson gson = new Gson();

    /** Fills the activity's @InjectView fields from its current content. */
    public static void bindView(Activity activity) {
        // Searches the whole decor view, which holds the content set by setContentView, so it must
        // run after setContentView or no views are found.
        inject(activity, activity.getWindow().getDecorView());
    }

    /** Fills the dialog's @InjectView fields from its content. */
    public static void inject(Dialog dialog) {
        inject(dialog, dialog.getWindow().getDecorView());
    }

    private static void inject(final Object target, View root) {
        // Stops at the first android.* superclass, so fields declared in the app's base classes
        // are injected too, but framework classes are not scanned.
        for (Class<?> c = target.getClass(); c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                InjectView annotation = field.getAnnotation(InjectView.class);
                if (annotation == null) {
                    continue;
                }
                // An explicit id wins; otherwise the field name must match an R.id constant
                // exactly, so a field named goods_image resolves to R.id.goods_image.
                int id = annotation.id() != 0 ? annotation.id() : idOf(field.getName());
                // An id of 0 means no match, so no lookup is tried and the field is reported as
                // missing.
                View view = id == 0 ? null : root.findViewById(id);
                if (view == null) {
                    Log.w(TAG, "no view for " + c.getSimpleName() + "." + field.getName());
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    Log.w(TAG, "cannot set " + c.getSimpleName() + "." + field.getName() + ": " + e);
                    // A field that cannot be set also gets no click listener.
                    continue;
                }
                // The click method is bound only after the field is set, and it is bound to the
                // view that was found.
                if (annotation.onClicK().length() > 0) {
                    setClickMethod(target, view, annotation.onClicK());
                }
            }
        }
    }

    /** The R.id value named like the field, or 0. */
    private static int idOf(String name) {
        try {
            // Reads the generated R.id class by reflection; its constants are static, so the
            // instance argument is null.
            return com.jstar.plus.R.id.class.getField(name).getInt(null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return 0;
        }
    }

    /** A click on the view calls the target's method of that name, with the view or no argument. */
    private static void setClickMethod(final Object target, View view, String name) {
        // Searches the whole class chain, framework classes included, and binds the first method
        // with this name that takes no argument or one parameter that a View can be passed to.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (final Method method : c.getDeclaredMethods()) {
                Class<?>[] params = method.getParameterTypes();
                // isAssignableFrom accepts View itself or any of its supertypes, such as Object,
                // because the clicked view is what gets passed.
                final boolean withView = params.length == 1 && params[0].isAssignableFrom(View.class);
                // Overloads with other parameter lists are skipped, so a name that has only such
                // overloads ends in the warning below.
                if (!method.getName().equals(name) || (params.length != 0 && !withView)) {
                    continue;
                }
                method.setAccessible(true);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (withView) {
                                method.invoke(target, v);
                            } else {
                                method.invoke(target);
                            }
                        } catch (ReflectiveOperationException e) {
                            // An error inside the click method surfaces as an unchecked exception
                            // during the click, with the invocation error as its cause.
                            throw new IllegalStateException("onClicK " + method.getName(), e);
                        }
                    }
                });
                // Stops after the first match; the new listener replaces any earlier one on the
                // view.
                return;
            }
        }
        Log.w(TAG, "no click method " + target.getClass().getSimpleName() + "." + name);
    }

    /** A black-on-white QR code of the text, width x height pixels; null when it cannot be encoded. */
    public static Bitmap createQrCode(String text, int width, int height) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // The hint makes zxing encode the text as UTF-8, so non-ASCII text keeps its
            // characters; the matrix comes back at the requested size.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
            // Row-major ARGB array: pixel (x, y) is at index y * width + x, so with width 200 the
            // pixel (3, 2) is at index 403.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            Log.w(TAG, "createQrCode: " + e);
            return null;
        }
    }

    /** A colour written with or without "#", e.g. "ff336699"; black when it is not a colour. */
    public static int parseColor(String s) {
        try {
            // Adds the "#" that Color.parseColor needs, so "336699" and "#336699" parse the same;
            // a null string throws inside the try and also gives black.
            return Color.parseColor(s.startsWith("#") ? s : "#" + s);
        } catch (RuntimeException e) {
            return Color.BLACK;
        }
    }

    /** Opens the dialer with the number. */
    public static void dial(Activity activity, String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in, and the user still places
        // the call.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and the lack of an active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The file path of a file: or media content: Uri; null when it has none. */
    public static String getPath(Context context, Uri uri) {
        // A file: Uri already holds the path; every other Uri is queried through the content
        // resolver for its DATA column.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri,
                new String[] {MediaStore.MediaColumns.DATA}, null, null, null);
        // query can return null, for example when no provider answers, and that also gives null.
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            // The cursor is closed on every path, even when getString throws.
            cursor.close();
        }
    }

    /** The rotation of a photo from its EXIF orientation: 0, 90, 180 or 270. */
    public static int readDegree(String path) {
        try {
            // Any orientation other than the three plain rotations, mirrored ones included, counts
            // as 0, and so does a file that cannot be read.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /** Copies all bytes; neither stream is closed. */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // read on a non-empty buffer waits for data and returns -1 only at the end of the stream;
        // each chunk of up to 8192 bytes is written straight through.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * True for the node types HttpClent hands on as the JSON value itself (strings, numbers,
     * booleans, arrays) instead of parsing them into a bean.
     */
    public static boolean isArrayType(Class<?> c) {
        // Integer, Double and other Number subclasses match through isAssignableFrom, but
        // primitive classes such as int.class and JSONObject do not.
        return c == String.class || Number.class.isAssignableFrom(c) || c == Boolean.class
                || c == JSONArray.class;
    }

    /** The JSON object as a bean of the class (Gson); a null gson uses the shared one. */
    public static <T> T parseObject(Class<T> c, JSONObject json, Gson parser) {
        // The object is written back to a string before Gson reads it, so keys must match the
        // bean's field names or Gson annotations, and unknown keys are ignored.
        return (parser == null ? gson : parser).fromJson(json.toString(), c);
    }
}

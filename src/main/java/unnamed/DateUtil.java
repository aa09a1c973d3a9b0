/*
 * Static helpers for dates, covering formatting and parsing with several patterns, and for reading
 * or writing whole files as UTF-8 text, including a USB-stick reader. The readers report failure
 * differently: readFile returns null, while readNodeText returns empty text.
 */
package unnamed;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dates ("yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss") and whole-file text reads and writes (UTF-8).
 */
public class DateUtil {

    public static final String TAG = "DateUtil";

    public static final String DATE = "yyyy-MM-dd";
    public static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    /** "yyyy-MM-dd HH:mm:ss". */
    public static String format(Date date) {
        // Creates a new formatter on each call, since SimpleDateFormat is not safe to share
        // between threads.
        return new SimpleDateFormat(DATE_TIME).format(date);
    }

    /** "yyyy-MM-dd". */
    public static String formatDate(Date date) {
        return new SimpleDateFormat(DATE).format(date);
    }

    /** format under the name that FlashActivity's activation check calls. */
    public static String formatDateTime(Date date) {
        return format(date);
    }

    /**
     * A date given as "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd"; null when the
     * text is none of these.
     */
    public static Date parse(String s) {
        if (s == null) {
            return null;
        }
        String text = s.trim();
        // The longest pattern comes first because parse ignores trailing text, so a value with
        // hours and minutes would lose its time if the date pattern were tried first. In this
        // order it fails the seconds pattern and matches the minutes one.
        for (String pattern : new String[] {DATE_TIME, "yyyy-MM-dd HH:mm", DATE}) {
            try {
                return new SimpleDateFormat(pattern).parse(text);
            } catch (ParseException e) {
                // next pattern
            }
        }
        return null;
    }

    /** parse under the name that the welcome screen's over-date check calls. */
    public static Date parseDate(String s) {
        return parse(s);
    }

    /** The digits of the integer part, e.g. 3.0 (a number read by Gson) gives "3". */
    public static String clean(String s) {
        // Everything from the first dot on is cut off before the digits are taken, so " 12.50 " is
        // reduced to "12" first; s must not be null.
        String text = s.trim();
        int dot = text.indexOf('.');
        return extractDigits(dot < 0 ? text : text.substring(0, dot));
    }

    /** The digits of s; s itself (trimmed) when it has none. */
    public static String extractDigits(String s) {
        String digits = NumberUtil.extractDigits(s);
        // Falls back to the trimmed input when no digits are found, so non-blank input never gives
        // an empty result.
        return digits.length() > 0 ? digits : s.trim();
    }

    /** The whole text of the file, or null when it is missing or cannot be read. */
    public static String readFile(String path) {
        File file = new File(path);
        // isFile is false both for a missing path and for a directory.
        if (!file.isFile()) {
            return null;
        }
        try {
            return readStream(new FileInputStream(file));
        } catch (IOException e) {
            Log.w(TAG, "readFile " + path + ": " + e);
            return null;
        }
    }

    /** The whole text of a file on the USB stick; "" when it cannot be read. */
    public static String readNodeText(FileNode node) {
        try {
            return readStream(new FileSourceStream(node));
        } catch (IOException e) {
            Log.w(TAG, "readNodeText " + node.getName() + ": " + e);
            return "";
        }
    }

    /**
     * Closes the stream in every case and decodes all bytes at once, so a character split across
     * two reads stays whole.
     */
    private static String readStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    /** Replaces the file with the text, creating its folder; false when it cannot be written. */
    public static boolean writeFile(String content, String path) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            // The result of mkdirs is ignored; if the folder is still missing, opening the file
            // throws and the method returns false.
            dir.mkdirs();
        }
        try {
            // Opening the file truncates any old content before the new text is written.
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(content.getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            Log.w(TAG, "writeFile " + path + ": " + e);
            return false;
        }
    }
}

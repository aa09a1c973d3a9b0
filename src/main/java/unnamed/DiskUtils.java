/*
 * Measures folder sizes and free space in bytes, megabytes or gigabytes, packs a folder tree into
 * a zip file, and downloads a URL into a folder, unpacking the body when it starts with the zip
 * signature "PK". Folder size and zipping walk the tree recursively in the same way: a null
 * listFiles marks a leaf, which is counted or added only when it is a regular file. Byte copying
 * goes through ImageUtils.copyStream, and copy closes only its input, so a zip stream stays usable
 * for the next entry.
 */
package unnamed;

import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Folder sizes, zip packing and unpacking, and downloads into a folder.
 */
public class DiskUtils {

    /** Unit 0 gives bytes, 1 megabytes, 2 gigabytes. */
    public static double toUnit(long bytes, int unit) {
        // The exponent is unit + 1, so kilobytes are skipped: unit 1 gives bytes / 1024^2
        // (3,145,728 bytes -> 3.0) and unit 2 gives bytes / 1024^3. A unit of 0 or below returns
        // the raw byte count.
        return unit <= 0 ? bytes : bytes / Math.pow(1024, unit + 1);
    }

    /** Size of all files under the path, in the unit. */
    public static double getFolderSize(String path, int unit) {
        return toUnit(sizeOf(new File(path)), unit);
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        // listFiles gives null for a plain file, a missing path or an unreadable folder; only a
        // regular file adds its length, and the others count as 0.
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    /** Free space of the volume holding the path, in the unit. */
    public static double getFreeSpace(String path, int unit) {
        File file = new File(path);
        // Climbs to the nearest existing ancestor, so a folder not yet created still reports its
        // volume's space; when no ancestor exists the result is 0.
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        return file == null ? 0 : toUnit(file.getUsableSpace(), unit);
    }

    /** Packs the files under the folder into a zip file, named relative to the folder. */
    public static void zipFolder(String folder, String zipPath) throws IOException {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath));
        try {
            File root = new File(folder);
            // The prefix is the root's absolute path plus its separator, so /data/x/a/b.txt under
            // root /data/x gets the entry name a/b.txt.
            addToZip(out, root, root.getAbsolutePath().length() + 1);
        } finally {
            out.close();
        }
    }

    private static void addToZip(ZipOutputStream out, File file, int prefix) throws IOException {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                addToZip(out, child, prefix);
            }
        } else if (file.isFile()) {
            // Empty folders get no entry, because only files are written.
            out.putNextEntry(new ZipEntry(file.getAbsolutePath().substring(prefix)));
            // copy closes the FileInputStream, while the zip stream stays open for closeEntry and
            // the next file.
            copy(new FileInputStream(file), out);
            out.closeEntry();
        }
    }

    /**
     * Downloads the URL into the folder: a zip package is unpacked there, any other file is saved
     * under its own name.
     */
    public static void saveTo(String url, String folder) throws IOException {
        File dir = new File(folder);
        dir.mkdirs();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream in = new BufferedInputStream(connection.getInputStream());
            // Marks the stream before peeking so that reset can rewind the signature bytes; the
            // copy or unzip below then starts from the body's first byte.
            in.mark(4);
            // Evaluation stops early: when the first byte is not 'P', the second byte is never
            // read, and reset rewinds in either case.
            boolean zip = in.read() == 'P' && in.read() == 'K';
            in.reset();
            if (!zip) {
                // The saved file is named by the URL's last path segment, so any query string is
                // left out of the name.
                OutputStream out = new FileOutputStream(new File(dir, Uri.parse(url).getLastPathSegment()));
                try {
                    copy(in, out);
                } finally {
                    out.close();
                }
                return;
            }
            ZipInputStream zin = new ZipInputStream(in);
            try {
                ZipEntry entry;
                while ((entry = zin.getNextEntry()) != null) {
                    // An entry whose name contains ".." anywhere is skipped, including a name such
                    // as "a..b".
                    if (entry.getName().contains("..")) {
                        continue;
                    }
                    File target = new File(dir, entry.getName());
                    if (entry.isDirectory()) {
                        target.mkdirs();
                        continue;
                    }
                    // Parent folders are created here because a zip need not list directory
                    // entries before the files inside them.
                    target.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(target);
                    try {
                        // copyStream reads only to the end of the current entry, and zin stays
                        // open so the loop can move on to the next entry.
                        ImageUtils.copyStream(zin, out);
                    } finally {
                        out.close();
                    }
                }
            } finally {
                zin.close();
            }
        } finally {
            // Runs even when reading or unpacking throws, so the connection is always released.
            connection.disconnect();
        }
    }

    /** Copies and closes the input; the output stays open. */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            ImageUtils.copyStream(in, out);
        } finally {
            in.close();
        }
    }

    /** DigestUtil.md5 under the name FlashActivity's activation check calls. */
    public static String digest(String s) {
        return DigestUtil.md5(s);
    }
}

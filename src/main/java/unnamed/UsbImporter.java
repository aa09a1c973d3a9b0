/*
 * Drives a single import from a USB stick. Broadcasts reach the receiver registered in the
 * constructor and lead to checkDevice. checkDevice takes the first device and its first partition,
 * mounts it as FAT32 and starts ImportTask in the background. importTree walks the tree
 * recursively, copying files into one destination folder and rewriting fields of products looked
 * up in AppContext.adGoods. onPostExecute then clears busy, sets AppContext.usbImported and, on
 * success, saves the products. Status reaches the Listener through showStatus, notifyStart and
 * notifyDone. A permission reply schedules a delayed recheck through the Handler.
 */
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.minotra.sharedme.AppContext;
import com.minotra.sharedme.bean.AdFlashMeta;
import com.minotra.sharedme.bean.AdGood;
import com.minotra.sharedme.bean.AdGoods;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Watches media and USB broadcasts, reads the first partition of the first USB device as FAT32,
 * and copies files under /IIES into AppContext.sdcardDir, updating matching products. Only one
 * import runs at a time, guarded by busy.
 */
public class UsbImporter {

    /**
     * Set just before ImportTask starts. Cleared in onPostExecute and by detach, mount and unmount
     * broadcasts. While it is true, checkDevice returns at once, so a second import cannot start
     * over a running one.
     */
    public boolean busy;

    public Activity activity;
    public UsbEventReceiver receiver;
    public String devicePath;
    /**
     * True once the first permission broadcast has gone out. After that, checkDevice calls without
     * permission use UsbManager.requestPermission instead, and the receiver schedules a recheck
     * only while this is set. A media-mounted broadcast resets it.
     */
    public boolean permissionSent;
    public String mountPath;
    public Handler handler;
    public Listener listener;
    /**
     * Root of the mounted FAT32 volume, set by checkDevice and read by ImportTask, which casts it
     * to DirEntry to resolve /IIES.
     */
    public FileNode rootFile;
    /**
     * Filled on each checkDevice run; only index 0 is ever examined.
     */
    public UsbDeviceHolder[] devices;


    /**
     * Reset to null at the start of every background import.
     */
    public String importKey;
    public String importPath;

    /**
     * Registers one receiver under three filters: media and USB attach/detach actions with the
     * file scheme, the kiosk permission action, and the issuer action. If the activity is already
     * finishing, it returns before registering and leaves activity null, so checkDevice later does
     * nothing. Registration exceptions are swallowed.
     */
    public UsbImporter(Activity activity) {

        this.activity = null;
        this.busy = false;
        this.devicePath = null;
        this.permissionSent = false;
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // Code 524288 shows msg.obj as status text; removeMessages first drops any queued
                // messages with the same code.
                if (msg.what == 1024 * 512) {
                    handler.removeMessages(msg.what);
                    showStatus(UsbImporter.this, msg.obj.toString());
                }
                // Code 524289 equals 1024*512+1. The receiver posts it five seconds after a
                // permission-issuer reply, and it reruns checkDevice.
                if (msg.what == 1024 * 512 + 1) {
                    handler.removeMessages(msg.what);
                    checkDevice();
                }

                super.handleMessage(msg);
            }
        };
        this.listener = null;

        if (activity.isFinishing()) {
            return;
        }
        this.activity = activity;

        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
            filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_REMOVED);
            filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            filter.addDataScheme("file");
            this.receiver = new UsbEventReceiver();
            activity.registerReceiver(receiver, filter);

            IntentFilter filter1 = new IntentFilter("com.example.kiosk.USB_PERMISSION");
            activity.registerReceiver(receiver, filter1);

            filter1 = new IntentFilter("ACTION_USB_PERMISSION_ISSUER");
            activity.registerReceiver(receiver, filter1);

        } catch (
                Exception e) {

        }
    }

    public static void notifyDone(UsbImporter pusher) {
        if (pusher.listener != null) {
            pusher.listener.onFinished();
        }
    }

    /**
     * Reads the USB usage counters from AppContext, then reruns checkDevice.
     */
    public void logMemory() {
        long used = AppContext.instance.getUsbUsed();
        long maxUsed = AppContext.instance.getUsbMaxUsed();

        String s = "Used:" + used + ", Max:" + maxUsed;

        checkDevice();
    }

    /**
     * Does nothing unless the app is in the xls model, no import is running and the activity is
     * live. With permission for the first device, it loads the partitions, mounts the first one
     * and, unless AppContext.usbImported is already set, sets busy and starts ImportTask. Without
     * permission, it sends the issuer broadcast once and asks UsbManager on later calls. Load or
     * mount failures show a toast and a listener message and leave busy unchanged.
     */
    public final void checkDevice() {
        if (!AppContext.instance.isXlsModel()) {
            return;
        }
        if (this.busy) {
            return;
        }
        if (this.activity == null) {
            return;
        }
        if (this.activity.isFinishing()) {
            return;
        }
        this.devices = UsbDeviceHolder.findAll(this.activity);
        // Only the first device found is examined; with none attached, nothing happens.
        if (this.devices.length != 0 && this.devices.length > 0) {
            UsbManager usbManager = (UsbManager) this.activity.getSystemService(Context.USB_SERVICE);
            UsbDeviceHolder usbDeviceHolder = this.devices[0];
            if (usbManager.hasPermission(usbDeviceHolder.device)) {
                if (listener != null) {
                    listener.onMessage("正在读取USB设备数据...");
                }
                try {
                    // load() fills the partitions list, so it must run before the list is read.
                    usbDeviceHolder.load();

                    List<Partition> partitions = usbDeviceHolder.partitions;
                    Partition partition = null;
                    if (partitions.size() > 0) {
                        partition = partitions.get(0);
                    }
                    if (partition == null) {
                        if (listener != null) {
                            listener.onMessage("U盘格式无法读取");
                        }
                        return;
                    }
                    FileSystemHandle fileSystemHandle = partition.getFileSystem();
                    // The cast assumes FAT32. Any other file system type throws
                    // ClassCastException, which the outer handler reports as an access failure.
                    Fat32FileSystem fat32FS = (Fat32FileSystem) fileSystemHandle;

                    try {
                        fat32FS.mount();


                        this.rootFile = fat32FS.getRoot();
                        if (listener != null) {
                            listener.onMessage("成功找到USB数据块...");
                        }
                        // The root is still captured and reported for a stick already imported,
                        // but no import runs until a mount or unmount broadcast clears the flag.
                        if (AppContext.usbImported) {
                            return;
                        }
                        // Set before the task starts, so a broadcast-driven checkDevice during the
                        // import returns early.
                        this.busy = true;
                        if (listener != null) {
                            listener.onReady();
                        }
                        if (listener != null) {
                            listener.onMessage("正在清理旧数据...");
                        }
                        if (listener != null) {
                            listener.onMessage("正在装载更新数据...");
                        }
                        ImportTask task = new ImportTask();
                        task.execute();

                        return;
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        AppContext.showToast("糟糕！USB不能访问，请拔掉重新插入");
                        if (listener != null) {
                            listener.onMessage("糟糕！USB不能访问，请拔掉重新插入");
                        }
                        return;
                    }
                } catch (Exception e3) {
                    e3.printStackTrace();
                    AppContext.showToast("糟糕！USB不能访问，请拔掉重新插入");
                    if (listener != null) {
                        listener.onMessage("糟糕！USB不能访问，请拔掉重新插入");
                    }
                    return;
                }

            }
            // The first request goes out as a broadcast to an issuer with the hard-coded package
            // name and the device's vendor and product IDs. Its reply arrives at UsbEventReceiver,
            // which schedules a recheck.
            if (!this.permissionSent) {
                // First attempt: ask the permission issuer to grant access to the device
                this.permissionSent = true;
                UsbDevice usbDevice = usbDeviceHolder.device;
                int vendorId = usbDevice.getVendorId();
                int productId = usbDevice.getProductId();
                Intent intent = new Intent();
                intent.setAction("ACTION_USB_PERMISSION_ISSUER");
                intent.putExtra("packageName", "com.example.kiosk");
                intent.putExtra("vendorId", vendorId);

                intent.putExtra("productId", productId);
                this.activity.sendBroadcast(intent);

                return;
            }
            // Later attempts use UsbManager's own permission request. The pending intent carries
            // the issuer action, so the result lands in the same receiver branch and triggers the
            // same delayed recheck.
            UsbDevice usbDevice2 = usbDeviceHolder.device;
            Intent intent = new Intent();
            intent.setAction("ACTION_USB_PERMISSION_ISSUER");
            intent.putExtra("packageName", "com.example.kiosk");
            intent.putExtra("vendorId", usbDevice2.getVendorId());
            intent.putExtra("productId", usbDevice2.getProductId());
            PendingIntent broadcast = PendingIntent.getBroadcast(this.activity, 0, intent, 0);
            usbManager.requestPermission(usbDeviceHolder.device, broadcast);
        }
    }

    /**
     * onReady marks the start of an import. onCleared is sent only when the import failed or no
     * products exist. onFinished follows every completed import. onMessage carries status text.
     */
    public interface Listener {

        void onReady();

        void onCleared();

        void onFinished();

        void onMessage(String str);
    }

    /**
     * Runs importTree off the UI thread and reports the outcome as the string OK or ERROR.
     */
    public class ImportTask extends AsyncTask<String, String, Object> {
        /**
         * importTree calls this directly rather than through publishProgress, so in that case it
         * runs on the background thread.
         */
        @Override
        public void onProgressUpdate(String... strArr) {
            super.onProgressUpdate(strArr);
            showStatus(UsbImporter.this, strArr[0]);
        }

        @Override
        public Object doInBackground(String... params) {
            UsbImporter.this.importKey = null;
            UsbImporter.this.importPath = null;
            try {
                // importTree swallows its own exceptions, so ERROR arises only from the DirEntry
                // cast or from resolving /IIES.
                importTree(((DirEntry) UsbImporter.this.rootFile).resolve("/IIES"), AppContext.sdcardDir);
                return "OK";
            } catch (Exception ex) {
                return "ERROR";
            }
        }

        @Override
        public void onPostExecute(Object result) {

            super.onPostExecute(result);
            if (!TextUtils.isEmpty((String) result) && AppContext.adGoods.data.products.size() != 0) {
                if (((String) result).equalsIgnoreCase("error")) {
                    UsbImporter.this.busy = false;
                    AppContext.usbImported = true;
                    UsbImporter.notifyStart(UsbImporter.this);
                    UsbImporter.notifyDone(UsbImporter.this);
                } else {
                    UsbImporter.this.busy = false;
                    AppContext.usbImported = true;
                    AdGoods.save(AppContext.instance);
                    UsbImporter.notifyDone(UsbImporter.this);
                    AppContext.showToast("载入完成！请拔出USB盘");
                }
            } else {
                UsbImporter.this.busy = false;
                AppContext.usbImported = true;
                UsbImporter.notifyStart(UsbImporter.this);
                UsbImporter.notifyDone(UsbImporter.this);
            }
        }

        /**
         * Streams the FAT32 file in 4096-byte chunks and returns false on any exception. Callers
         * update product fields only when it returns true.
         */
        public final boolean copyFile(FileNode src, String targetFilePath) {
            try {
                FileSourceStream is = new FileSourceStream(src);
                FileOutputStream fos = new FileOutputStream(targetFilePath);

                byte[] buf = new byte[4096];
                int len;
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                }
                is.close();
                fos.flush();
                fos.close();
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * Accepts only a non-empty single path component with no slash, backslash or NUL that is
         * not . or .., so names reused as target file names stay inside destPath.
         */
        private boolean isPlainName(String fileName) {
            return fileName != null && !fileName.isEmpty()
                    && fileName.indexOf('/') < 0 && fileName.indexOf('\\') < 0
                    && fileName.indexOf('\0') < 0
                    && !fileName.equals(".") && !fileName.equals("..");
        }

        // Any failure stops the walk of the current directory.
        public final void importTree(FileNode entry, String destPath) {
            try {
                // Non-directories are ignored. Recursion passes the same destPath, so files from
                // every subfolder land in one flat folder.
                if (!entry.isDirectory()) {
                    return;
                }
                FileNode[] children = entry.listChildren();

                for (FileNode c : children) {
                    String name = c.getName();
                    // Hidden entries are skipped. The test below also skips spreadsheets (".xls")
                    // and any entry whose full path contains "tmp", in any case.
                    if (!name.startsWith(".")) {
                        DirEntry dc = (DirEntry) c;

                        if (dc.getPath().toLowerCase().contains(".xls") || dc.getPath().toLowerCase().contains("tmp")) {
                            continue;
                        }
                        if (!c.isDirectory()) {

                            // Target name is the MD5 of the upper-cased full path, so paths
                            // differing only in letter case map to the same target file.
                            String target = destPath + "/" + DigestUtil.md5(dc.getPath().toUpperCase());

                            onProgressUpdate("装入: " + dc.getPath());
                            String upPath = dc.getPath().toUpperCase();
                            // Fields are separated by hyphens. For example, A12-p-3.jpg gives as =
                            // [A12, p, 3.jpg]: product id A12, kind p, serial 3.
                            String[] as = name.split("-");
                            // Paths containing /0- in any case skip the product branches and go to
                            // the splash-media branch at the end.
                            if (!upPath.contains("/0-")) {
                                // A single-field name of exactly 32 characters is copied under its
                                // own name, unchanged.
                                if (as.length == 1 && as[0].length() == 32 && this.isPlainName(as[0])) {
                                    String to = destPath + "/" + as[0];
                                    this.copyFile(c, to);
                                } else if (as.length == 1 && as[0].toLowerCase().endsWith(".dms")) {
                                    if (!this.isPlainName(as[0])) {
                                        continue;
                                    }
                                    String to = destPath + "/" + as[0].replace(".dms", "").replace(".DMS", "");
                                    this.copyFile(c, to);
                                } else if (as.length >= 3 && as[1].equalsIgnoreCase("p")) {
                                    String pid = as[0];
                                    AdGood good = AppContext.adGoods.data.getProductByPid(pid, true);
                                    if (good != null) {
                                        // The product's old image file is deleted before the copy,
                                        // even if the copy then fails.
                                        if (!TextUtils.isEmpty(good.image) && good.image.startsWith("/")) {
                                            new File(good.image).delete();
                                        }

                                        if (this.copyFile(c, target)) {
                                            good.enabled = true;
                                            good.key = DigestUtil.md5(dc.getPath().toUpperCase());
                                            // serial_index takes the text before the first dot of
                                            // the third field: A12-p-3.jpg gives 3. A non-numeric
                                            // value throws NumberFormatException, which ends the
                                            // walk of this directory.
                                            good.serial_index = Long.parseLong(as[2].split("\\.")[0].trim());
                                            // The name is the last field up to its first dot:
                                            // A12-p-3.jpg gives 3, and A12-p-3-Tea.png gives Tea.
                                            // A last field starting with a dot is kept whole.
                                            String lastPart = as[as.length - 1];
                                            int dotIndex = lastPart.indexOf(".");
                                            if (dotIndex > 0) {
                                                good.name = lastPart.substring(0, dotIndex);
                                            } else {
                                                good.name = lastPart;
                                            }
                                            good.image = target;
                                        }
                                    }
                                } else if (as.length >= 3 && as[1].equalsIgnoreCase("v")) {
                                    String pid = as[0];

                                    AdGood good = AppContext.adGoods.data.getProductByPid(pid, true);
                                    if (good == null) {
                                        continue;
                                    }
                                    if (this.copyFile(c, target)) {
                                        good.enabled = true;
                                        good.key = DigestUtil.md5(dc.getPath().toUpperCase());
                                        good.serial_index = Long.parseLong(as[2].split("\\.")[0].trim());
                                        String lastPart = as[as.length - 1];
                                        int dotIndex = lastPart.indexOf(".");
                                        if (dotIndex > 0) {
                                            good.name = lastPart.substring(0, dotIndex);
                                        } else {
                                            good.name = lastPart;
                                        }
                                        if (name.toLowerCase().endsWith(".mp4")) {
                                            good.video_url = target;
                                        } else {
                                            good.image = target;
                                            good.video_url = "";
                                        }
                                    }
                                } else if (upPath.endsWith(".MP4") || upPath.endsWith(".JPG")) {

                                    // Accepts names like A12-5.mp4, where the second field's text
                                    // before its first dot is all digits. That gives serial_index
                                    // 5 and name 5.
                                    if (as.length >= 2 && as[1].split("\\.")[0].trim().matches("\\d+")) {
                                        String pid = as[0];
                                        String contentIndex = as[1];
                                        AdGood contentAd = AppContext.adGoods.data.getProductByPid(pid, true);

                                        if (contentAd == null) {
                                            continue;
                                        }
                                        if (this.copyFile(c, target)) {
                                            contentAd.enabled = true;
                                            contentAd.key = DigestUtil.md5(dc.getPath().toUpperCase());
                                            contentAd.serial_index = Long.parseLong(contentIndex.split("\\.")[0].trim());
                                            String lastPart = as[as.length - 1];
                                            int dotIndex = lastPart.indexOf(".");
                                            if (dotIndex > 0) {
                                                contentAd.name = lastPart.substring(0, dotIndex);
                                            } else {
                                                contentAd.name = lastPart;
                                            }
                                            if (name.toLowerCase().endsWith(".mp4")) {
                                                contentAd.video_url = target;
                                            } else {
                                                contentAd.image = target;
                                                contentAd.video_url = "";
                                            }
                                        }
                                    }
                                }
                            } else if (!(!c.getName().toLowerCase().contains(".mp4") && !c.getName().toLowerCase().contains(".jpg") && !c.getName().toLowerCase().contains(".png")) && this.isPlainName(c.getName())) {
                                String to = destPath + "/" + c.getName();
                                if (this.copyFile(c, to)) {
                                    AdFlashMeta.saveAdFlashUrl(to);
                                }
                            }
                        } else {
                            // Subfolders are walked depth-first, each with its own exception
                            // scope, so a failure inside one does not stop its parent's loop.
                            this.importTree(c, destPath);
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * A media mount resets busy, permissionSent and usbImported and calls checkDevice at once. An
     * issuer reply counts only after this object has sent a request, and it restarts a five-second
     * timer for message 524289. Detach and unmount clear busy. The kiosk permission action and
     * device attach are ignored.
     */
    public class UsbEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.example.kiosk.USB_PERMISSION")) {
                return;
            }
            if (intent.getAction().equalsIgnoreCase("ACTION_USB_PERMISSION_ISSUER")) {
                if (UsbImporter.this.permissionSent) {
                    // Removing a pending 524289 first means several replies within five seconds
                    // lead to a single recheck.
                    if (UsbImporter.this.handler.hasMessages(524289)) {
                        UsbImporter.this.handler.removeMessages(524289);
                    }
                    UsbImporter.this.handler.sendEmptyMessageDelayed(524289, 5000L);
                    showStatus(UsbImporter.this, "准备读取中...");
                }
            } else if (intent.getAction().equalsIgnoreCase("android.hardware.usb.action.USB_DEVICE_ATTACHED")) {
            } else {
                if (intent.getAction().equalsIgnoreCase("android.hardware.usb.action.USB_DEVICE_DETACHED")) {
                    UsbImporter.this.busy = false;
                    UsbImporter.this.devicePath = null;
                } else if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
                    UsbImporter.this.busy = false;
                    UsbImporter.this.permissionSent = false;
                    // Clearing the flag lets checkDevice import the newly mounted stick.
                    AppContext.usbImported = false;
                    UsbImporter.this.mountPath = null;
                    AppContext.usbMounted = true;
                    UsbImporter.this.checkDevice();
                } else if (intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED)) {
                    UsbImporter.this.devicePath = null;
                } else if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                    UsbImporter.this.busy = false;
                    AppContext.usbImported = false;
                    UsbImporter.this.devicePath = null;
                } else if (intent.getAction().equals(Intent.ACTION_MEDIA_BAD_REMOVAL)) {
                }
            }
        }
    }

    /**
     * Forwards text to onMessage only when a listener is set.
     */
    public static void showStatus(UsbImporter importer, String text) {
        if (importer.listener != null) {
            importer.listener.onMessage(text);
        }
    }

    /**
     * Called on the error or empty-product path of onPostExecute, always just before notifyDone.
     */
    public static void notifyStart(UsbImporter importer) {
        if (importer.listener != null) {
            importer.listener.onCleared();
        }
    }
}

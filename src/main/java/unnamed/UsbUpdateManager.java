/*
 * Detects a USB stick, reads its first FAT32 partition directly, and imports an optional app
 * package plus display content into local storage. A broadcast receiver and a Handler drive
 * scanUsbDevices. That method gets USB permission through a custom broadcast round trip, then
 * mounts the stick and starts a SyncTask. The task's background half copies the package,
 * fingerprints the data folder and, when it changed, imports media and per-slot product fields
 * into goods. onPostExecute then builds the shared product list, applies two text configs, queues
 * a weight command and saves. The busy flag and AppContext.usbSynced, shared with the receiver,
 * keep each insertion to one sync.
 */
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.core.content.FileProvider;

import com.minotra.sharedme.AppContext;
import com.minotra.sharedme.bean.AdDefault;
import com.minotra.sharedme.bean.AdDefaults;
import com.minotra.sharedme.bean.AdFlashMeta;
import com.minotra.sharedme.bean.AdGood;
import com.minotra.sharedme.bean.AdGoodConfig;
import com.minotra.sharedme.bean.AdGoodData;
import com.minotra.sharedme.bean.AdGoods;
import com.minotra.sharedme.bean.AdProductMeta;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;

public class UsbUpdateManager {
    private static final String USB_PERMISSION = "com.minotra.padshow.USB_PERMISSION";
    final static String[] PERMISSIONS = {"android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE" };
    private static final String[] TYPE = {
            "bmp", "jpg", "gif", "tif", "png", "BMP", "JPG", "GIF", "TIF", "PNG", "RM", "RMVB", "AVI",
            "MPEG", "WMV", "3GP", "MP4", "DAT", "VOB", "FLV", "rm", "rmvb", "avi", "mpeg", "wmv", "3gp", "mp4", "dat", "vob", "flv" };
    /**
     * Used when the archive's versionCode equals an installed one. installApp only launches the
     * installer for a positive result, so this value decides whether an equal version is
     * reinstalled.
     */
    public static int matchResult;
    /**
     * Products found on the stick, keyed by slot number (for example 3 for a folder named D03).
     * scanAndImport fills it, and onPostExecute copies it into the shared product list in
     * ascending key order.
     */
    public SparseArray<AdGood> goods = new SparseArray<>();
    /**
     * Each of these local paths stays null until a matching file is copied. doInBackground resets
     * only ecConfigPath and nonePicPath before a run, so configPath and ecPath can carry over from
     * an earlier sync.
     */
    public String configPath = null;
    public String ecConfigPath = null;
    public String ecPath = null;
    public String nonePicPath = null;
    /**
     * Set by scanAndCopy or scanAndImport. Cleared by installApp once the installer is launched,
     * and again when a new volume is mounted.
     */
    public String apkPath = null;
    public UsbDeviceHolder[] usbDevices;
    /**
     * Root directory of the mounted FAT32 volume. scanUsbDevices sets it before a SyncTask starts;
     * the task walks it and writes the log archive into it.
     */
    public FileNode rootFile;
    public Activity activity = null;
    public SyncListener listener = null;
    public UsbEventReceiver receiver;
    /**
     * True from the start of a SyncTask until onPostExecute, or until a detach, mount or unmount
     * broadcast arrives. While it is true, scanUsbDevices returns at once.
     */
    public boolean busy = false;
    public String mountPath = null;
    /**
     * The first pass without permission sends the custom broadcast and sets this flag. Later
     * passes call UsbManager.requestPermission instead. A media-mounted broadcast clears it.
     */
    public boolean permissionRequested = false;


    /**
     * Builds a used/max usage string, then starts a scan. The scan's own guards decide whether
     * anything happens.
     */
    public void reportUsage() {
        StringBuilder sb = StringUtils.newBuilder("Used:").append(AppContext.instance.getUsbUsed());
        sb.append(", Max:");
        sb.append(AppContext.instance.getUsbMaxUsed());
        String tag = sb.toString();

        scanUsbDevices();
    }



    /**
     * Callbacks only arrive when a listener is set. onStart comes just before a SyncTask executes,
     * onReady after every completed sync, and onFinish only on the authorization-failure paths.
     */
    public interface SyncListener{
        void onStart();
        void onProgress(String status);
        void onFinish();
        void onError(String error);
        void onStatus(String message);
        void onReady();

    }


    /**
     * Launches the system installer for the archive at apkPath when usbApkAllowed is set and the
     * comparison below gives a positive result. Returns true only when the install intent was
     * started. It then clears apkPath and usbApkAllowed, so one insertion installs at most once.
     */
    public final boolean installApp() {

        StringUtils.log("installApp: ","/jstarapp/sies.apk".toUpperCase());

        if (AppContext.usbApkAllowed && apkPath != null){
            File apkFile = new File(apkPath);
            if (apkFile.exists()){
                String archiveFilePath = apkFile.getAbsolutePath();
                PackageManager pm = activity.getPackageManager();
                // Reads the package name and versionCode from the archive file itself, without
                // installing it.
                PackageInfo pi = pm.getPackageArchiveInfo(archiveFilePath, PackageManager.GET_ACTIVITIES);
                int version = pi.versionCode;
                String pkg = pi.packageName;
                // 1 when no installed package matches
                int result = 1;
                List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
                // Only installed packages whose name the archive's package name ends with are
                // compared. An equal version takes matchResult and a newer archive takes 2, and
                // both stop the loop. Any other case leaves result at its start value.
                for (PackageInfo packageInfo : packages) {
                    String pi2 = packageInfo.packageName;
                    int ver2 = packageInfo.versionCode;
                    if (pkg.endsWith(pi2)) {
                        if (version == ver2) {
                            result = matchResult;
                            break;
                        } else if (version > ver2) {
                            result = 2;
                            break;
                        }
                    }
                }

                if ( result > 0 ) {
                    // The startup mode and the current time in milliseconds are saved in
                    // preferences before the installer activity takes over.
                    AppContext.putStringPref("startup_reinstall", AppContext.getStartupMode());
                    AppContext.putStringPref("last_app_updated", "" + System.currentTimeMillis());
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Activity a = activity;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //版本在7.0以上是不能直接通过uri访问的
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // The authority passed here must match a FileProvider declared in the
                        // manifest, or getUriForFile throws. The read grant flag lets the
                        // installer open the content URI.
                        Uri uri = FileProvider.getUriForFile(a, "com.jstar.plus.provider", apkFile);
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    } else {
                        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                        // On older releases the plain file URI is passed, and only this branch
                        // sets FLAG_ACTIVITY_NEW_TASK.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    activity.startActivity(intent);
                    AppContext.usbApkAllowed = false;
                    apkPath = null;
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * These static helpers let the inner SyncTask report through the outer manager. Each drops the
     * event silently when no listener is set.
     */
    public static void notifyReady(UsbUpdateManager manager) {
        if (manager.listener != null) {
            manager.listener.onReady();
        }
    }

    public static void notifyError(UsbUpdateManager manager, String message) {
        if (manager.listener != null){

            StringUtils.log("fireUsbSetupError: ", message);
            manager.listener.onError(message);
        }
    }

    public static void notifyProgress(UsbUpdateManager manager, String status) {
        if (manager.listener != null) {
            manager.listener.onProgress(status);
        }
    }

    /**
     * Runs installApp for the inner task. doInBackground calls it on the worker thread;
     * onPostExecute calls it on the main thread.
     */
    public static boolean installPending(UsbUpdateManager manager) {
        return manager.installApp();
    }

    public static void notifyFinish(UsbUpdateManager manager) {
        if (manager.listener != null) {
            manager.listener.onFinish();
        }
    }

    public static void forwardStatus(UsbUpdateManager manager, String message) {
        manager.fireStatusMessage(message);
    }

    /**
     * Resets the sync state on media and USB broadcasts, and schedules a rescan when the custom
     * permission broadcast arrives.
     */
    public class UsbEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent arg1) {

            if (arg1.getAction().equalsIgnoreCase(USB_PERMISSION)) {
            }else if(arg1.getAction().equalsIgnoreCase("ACTION_USB_PERMISSION_ISSUER")) {
                // scanUsbDevices sends this action itself, and the permission PendingIntent
                // delivers it too. It only schedules a rescan once a first request has been made.
                if (permissionRequested) {
                    // A pending 524289 is removed before a new one is posted. Several broadcasts
                    // within 5 seconds therefore lead to a single rescan, 5000 ms after the last
                    // one.
                    if (handler.hasMessages(524289)) {
                        handler.removeMessages(524289);
                    }
                    handler.sendEmptyMessageDelayed(524289, 5000);
                    fireStatusMessage("准备读取中...");
                }

            }else if(arg1.getAction().equalsIgnoreCase(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
            }else if(arg1.getAction().equalsIgnoreCase(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
                // Clearing busy on detach lets the next insertion start a scan even if a sync
                // never reached onPostExecute.
                busy = false;
                mountPath = null;
            } else if (arg1.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
                // A newly mounted volume resets everything a sync depends on: the permission flag,
                // the sync flag, apkPath and the install allowance. It then scans right away.
                busy = false;
                permissionRequested = false;
                AppContext.usbSynced = false;
                apkPath = null;
                AppContext.usbApkAllowed = true;
                scanUsbDevices();
            } else if (arg1.getAction().equals(Intent.ACTION_MEDIA_REMOVED)) {
                mountPath = null;
            } else if(arg1.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                // Unmount also clears usbSynced, so the next mount runs a full sync again.
                busy = false;
                AppContext.usbSynced = false;
                mountPath = null;
            }
        }

    }

    /**
     * Created during field initialization with the no-argument constructor, so it is bound to the
     * Looper of the thread that builds the manager.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {


            String errorMessage;
            // 524288: show a status message, 524289: rescan the USB devices
            switch (msg.what) {
                 case 524288:
                    // Removing the queued messages with the same code collapses duplicates into
                    // this one run.
                    handler.removeMessages(msg.what);
                    errorMessage = msg.obj.toString();
                    fireStatusMessage(errorMessage);
                    break;
                case 524289:
                    handler.removeMessages(msg.what);
                    scanUsbDevices();
                    break;
                 }
             super.handleMessage(msg);

        }
    };
    /**
     * Logs the text and forwards it to onStatus. Without a listener nothing is logged or shown.
     */
    public final void fireStatusMessage(String status){
        if (listener != null){
            StringUtils.log("fireStatusMessage: ",status);
            listener.onStatus(status);
        }
    }

    /**
     * If the Activity is already finishing, the constructor returns early, leaving activity and
     * receiver null, and nothing is registered.
     */
    public UsbUpdateManager(Activity act) {
        if (act.isFinishing()) {
            return;
        }
        activity = act;

        // Any exception while registering is swallowed, and the registrations after the failing
        // one are skipped.
        try {

            // The media actions carry file: data URIs, which is why this filter declares the file
            // scheme.
            IntentFilter intent = new IntentFilter();
            intent.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
            intent.addAction(Intent.ACTION_MEDIA_MOUNTED);
            intent.addAction(Intent.ACTION_MEDIA_REMOVED);
            intent.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            intent.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            intent.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            intent.addDataScheme("file");
            receiver = new UsbEventReceiver();
            act.registerReceiver(receiver, intent);

            //注册监听自定义广播
            IntentFilter filterPermission = new IntentFilter(USB_PERMISSION);
            // The same receiver instance is registered once per filter, so all three actions reach
            // the one onReceive.
            act.registerReceiver(receiver,filterPermission);

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("ACTION_USB_PERMISSION_ISSUER");
            act.registerReceiver(receiver,intentFilter);

        }
        catch (Exception ex){
        }
    }

    /**
     * Returns at once unless AppContext reports USB mode and no sync is running. Only the first
     * device found is examined.
     */
    public final void scanUsbDevices() {
        if(!AppContext.instance.isUsbModel()){
            return;
        }
        if (busy){
            return;
        }

        String tag1;
        UsbDeviceHolder[] usbDevices = UsbDeviceHolder.findDevices(activity);
        // The device list is rebuilt on every call and kept in the field, replacing the previous
        // scan's result.
        this.usbDevices = usbDevices;


        if(usbDevices.length > 0) {
            UsbManager usbManager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
            UsbDeviceHolder d = usbDevices[0];
            if (usbManager.hasPermission(d.device))
            {
                fireStatusMessage("正在读取USB设备数据...");
                try {
                    // Only the first partition is used, and it is cast to Fat32FileSystem. Another
                    // file-system type, or any open or mount failure, lands in the catch, which
                    // shows the replug toast and status.
                    d.open();
                    Partition firstPartition = null;
                    if (d.partitions.size() > 0) {
                        firstPartition = d.partitions.get(0);
                    }
                    if(firstPartition == null) {
                        fireStatusMessage("U盘格式无法读取");
                        return;
                    }else {
                        FileSystemHandle sfs = firstPartition.openFileSystem();
                        Fat32FileSystem fileSystem = (Fat32FileSystem)sfs;
                        fileSystem.mount();
                        FileNode rootDir = fileSystem.getRootDir();
                        rootFile = rootDir;

                        fireStatusMessage("成功找到USB数据块...");

                        // A SyncTask starts only when no sync has finished since the last mount or
                        // unmount. busy is set first, so receiver-triggered rescans return early
                        // until onPostExecute clears it.
                        if (!AppContext.usbSynced) {
                            busy = true;
                            if (listener != null) {
                                listener.onStart();
                            }
                            new SyncTask().execute();
                        }
                        return;
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    tag1 = "糟糕！USB不能访问，请拔掉重新插入";
                    AppContext.showToast(tag1);
                    fireStatusMessage(tag1);
                }

            }
            else if (!permissionRequested) {
                // First pass without permission: the custom broadcast carries the vendor and
                // product IDs. This class's own receiver also gets it and, since
                // permissionRequested is now true, schedules a rescan 5 s later.
                UsbDevice ud = d.device;
                int vid = ud.getVendorId();
                int pid = ud.getProductId();
                Intent intent = new Intent();
                intent.setAction("ACTION_USB_PERMISSION_ISSUER");
                intent.putExtra("packageName","com.minotra.padshow");
                intent.putExtra("vendorId",vid);
                intent.putExtra("productId",pid);
                activity.sendBroadcast(intent);
                permissionRequested = true;
            }
            else{
                // Later passes ask UsbManager directly. The PendingIntent broadcasts the same
                // custom action once the user answers, which again schedules a rescan through the
                // receiver.
                UsbDevice ud = d.device;
                int vid = ud.getVendorId();
                int pid = ud.getProductId();
                Intent intent = new Intent();
                intent.setAction("ACTION_USB_PERMISSION_ISSUER");
                intent.putExtra("packageName","com.minotra.padshow");
                intent.putExtra("vendorId",vid);
                intent.putExtra("productId",pid);

                PendingIntent mPermissionIntent = PendingIntent.getBroadcast(activity, 0, intent, 0);
                usbManager.requestPermission(d.device, mPermissionIntent);
            }
        }

    }


    /**
     * Imports one stick. doInBackground returns "OKAPP", "OKSIES" or "ERROR:" plus the exception
     * text, and onPostExecute branches on that string. The three fields hold the fingerprint
     * computed by checkDataChanged for this run.
     */
    public class SyncTask extends AsyncTask<String, String, String> {
        public boolean changed = false;
        public long totalModified = 0;
        public int fileCount = 0;

        @Override
        public String doInBackground(String... params) {

            try {
                // Clearing goods and the two paths first keeps slots from a previous stick out of
                // this run's product list.
                goods.clear();
                ecConfigPath = null;
                nonePicPath = null;
                FileNode rootDir = rootFile;
                // The app folder is looked up by its lowercase name, then uppercase. If both miss,
                // scanAndCopy receives null and its catch ends the call without copying anything.
                FileNode dir = ((DirEntry) rootDir).findNode("/jstarapp");
                if (dir == null) {
                    dir = ((DirEntry) rootFile).findNode("/jstarapp".toUpperCase());
                }
                scanAndCopy(dir, AppContext.sdcardDir);
                // A successful install ends the task with "OKAPP" and skips the data import
                // entirely.
                if (AppContext.usbApkAllowed) {
                    boolean installed = installPending(UsbUpdateManager.this);
                    if (installed) {
                        return "OKAPP";
                    }
                }

                rootDir=rootFile;
                dir = ((DirEntry) rootDir).findNode("/SIES");


                // Import runs only when the fingerprint changed or the product list is empty.
                // Otherwise goods stays empty, and onPostExecute reports that no product data was
                // updated.
                if (checkDataChanged(dir)){
                    fireStatusMessage("正在清理旧数据...");
                    // Cleaning comes before import. cleanOldFiles keeps anything modified within
                    // the last hour, including copies made moments earlier by scanAndCopy.
                    cleanDirectory(AppContext.sdcardDir);
                    fireStatusMessage("正在装载更新数据...");
                    AdDefaults.getInstance().clean();
                    scanAndImport(dir,AppContext.sdcardDir);
                }

                return "OKSIES";
            } catch (Exception ex) {
                return "ERROR:" + ex.toString();
            }
        }

        /**
         * Recursively copies every .apk in the tree into newDir under its own file name. With
         * several packages, apkPath ends up at the last one copied. Hidden names and paths
         * containing ".xls" or "tmp" anywhere are skipped, as in the other walkers.
         */
        public final void scanAndCopy(FileNode node, String newDir) {
            try {
                if (!node.isDirectory()) return;
                for (FileNode file : node.listFiles()) {

                    if (file.getName().startsWith(".")) {
                        continue;
                    }

                    // Each entry is cast to DirEntry to read its full path. A failing cast or any
                    // other exception ends the rest of this directory's listing through the catch.
                    DirEntry entry = (DirEntry) file;
                    if( entry.getPath().toLowerCase().contains(".xls")
                            ||  entry.getPath().toLowerCase().contains("tmp") ){
                        continue;
                    }
                    if (file.isDirectory()) {

                        scanAndCopy(file, newDir);
                    } else {
                        if (entry.getPath().toLowerCase().endsWith(".apk")){
                            String newImage = newDir + "/" + new File(file.getName()).getName();
                            if (copyFileToLocal(file, newImage,false)){
                                apkPath = newImage;

                            }
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result == null || TextUtils.isEmpty(result)) {
                busy = false;
                AppContext.usbSynced = true;
                notifyError(UsbUpdateManager.this, "失败！不可能出现这情况");
                notifyReady(UsbUpdateManager.this);
            }else if (result.toLowerCase().startsWith("error")){
                busy = false;
                AppContext.usbSynced = true;
                notifyError(UsbUpdateManager.this, "出错了！");
                notifyReady(UsbUpdateManager.this);
            }else if (result.equalsIgnoreCase("okapp")){
                busy = false;
                AppContext.usbSynced = true;
                notifyReady(UsbUpdateManager.this);
            }else {
                // Empty goods is reported here, but the method continues into AdManager init and
                // the authorization check. The authorized branch then returns before touching the
                // product list.
                if (goods.size() == 0){
                    busy = false;
                    AppContext.usbSynced = true;
                    notifyError(UsbUpdateManager.this,"无展品数据更新");
                    notifyReady(UsbUpdateManager.this);
                }
                if (AdManager.instance == null){
                    AdManager.instance = new AdManager();
                }
                AdManager.instance.init(activity);
                // Compares the allowed number of USB loads with the number already used. 0
                // allowed, or used at or above max, takes an unauthorized branch; for example, max
                // 5 with used 4 loads and then raises used to 5.
                String count = "" + AppContext.instance.getUsbMaxUsed();
                String configFile = configPath;
                if (count.equalsIgnoreCase("0")) {
                    busy = false;
                    AppContext.usbSynced = true;
                    notifyReady(UsbUpdateManager.this);
                    fireStatusMessage("请联系供应商获得授权");
                    notifyProgress(UsbUpdateManager.this, "请联系供应商获得授权");
                    // The activation key is cleared and onFinish sent only when the device UUID or
                    // the activation date is empty.
                    if (AppContext.instance.getDeviceUuid().length() == 0 || AppContext.instance.getActKeyDate().length() == 0) {
                        AppContext.instance.setActKey("");
                        notifyFinish(UsbUpdateManager.this);
                    }
                }else if (Integer.parseInt(count) > AppContext.instance.getUsbUsed()){
                    if (goods.size() == 0) return; // no product data: reported above, nothing loaded and no use counted
                    // A placeholder picture from the stick replaces the configured one before the
                    // placeholder slots below copy it.
                    if (nonePicPath != null){
                        AppContext.adGoods.data.config.none_image_file = nonePicPath;
                    }
                    AppContext.adGoods.data.products.size();
                    if (goods.size() > 0){

                        // SparseArray.valueAt walks keys in ascending order, so slots 1, 3 and 7
                        // become positions 0, 1 and 2. The 1-based numbers in the text configs
                        // below refer to these positions, not to slot numbers.
                        AppContext.adGoods.data.products.clear();
                        for (int i = 0; i < goods.size(); i++) {
                            AdGood good = goods.valueAt(i);
                            // Slots flagged by an N file become enabled placeholders that show the
                            // none image with no video.
                            if (good.isNull){
                                good.enabled = true;
                                good.name = "N.JPG";
                                good.image = good.thumb =  AppContext.adGoods.data.config.none_image_file;
                                good.video_url = "";

                            }
                            AppContext.adGoods.data.products.add(good);

                        }
                    }

                    int len = AppContext.adGoods.data.products.size();
                    for (int i = 0; i < len; i++) {
                        AdGood good = AppContext.adGoods.data.products.get(i);

                        if (!TextUtils.isEmpty(good.getHtmlUrl())){
                            good.getHtmlTmpPath();
                        }
                    }

                    // Each line is lowercased and trimmed. A bracketed line switches section, and
                    // "key = value" lines (spaces around = allowed) apply to the current section,
                    // with [system] in effect before any header.
                    if (ecConfigPath != null){

                        AppContext.adGoods.data.config.ec_config_file = ecConfigPath;
                        String content = DateUtil.readFile(ecConfigPath);
                        if (content != null){
                            String section = "[system]";
                            for (String line : content.split("\n")){
                                String nextLine = line.toLowerCase().trim();
                                if (TextUtils.isEmpty(nextLine)) continue;
                                if (nextLine.startsWith("[") && nextLine.endsWith("]")) section = nextLine;
                                // Header lines and lines without exactly one = split into a part
                                // count other than two, and are skipped by the next check.
                                String[] arr = nextLine.trim().split("\\s*=\\s*");
                                if (arr.length != 2) continue;
                                if (section.equalsIgnoreCase("[system]")) {
                                    // interface_type 0 selects "gd" and 1 selects "weight"; any
                                    // other value leaves run_model unchanged.
                                    if (arr[0].equalsIgnoreCase("interface_type")){
                                        if (arr[1].equalsIgnoreCase("0")){
                                            AppContext.adGoods.data.config.run_model = "gd";
                                        }else if (arr[1].equalsIgnoreCase("1")){
                                            AppContext.adGoods.data.config.run_model = "weight";
                                        }
                                    }
                                }
                                // Lines read "position = weight" with a 1-based position and apply
                                // only in weight mode. For example, "2 = 350" sets the second
                                // product's weight to "350" when at least two products exist.
                                if (section.equalsIgnoreCase("[weight]")){
                                    if (AppContext.adGoods.data.config.isWeightModel()){
                                        int index = Integer.parseInt(arr[0].trim());
                                        String weight = arr[1].trim();
                                        if (AppContext.adGoods.data.products.size() >= index) AppContext.adGoods.data.products.get(index-1).weight= weight;
                                    }
                                }
                                // Lines read "position = port". A positive port is used as the
                                // serial index. Zero or less derives one from the hub settings:
                                // hub 2, hub_cjq 5 and position 3 give 2*100+5+2 = 207. Both cases
                                // enable the product.
                                if (section.equalsIgnoreCase("[default port]")){
                                    int variant = Integer.parseInt(arr[0].trim());
                                    int variant2 = Integer.parseInt(arr[1].trim());
                                    if (variant2 > 0){
                                        if (AppContext.adGoods.data.products.size() >= variant) {
                                            AppContext.adGoods.data.products.get(variant - 1).serial_index = variant2;
                                            AppContext.adGoods.data.products.get(variant - 1).enabled = true;
                                        }
                                    }else{
                                        AdGoodData data = AppContext.adGoods.data;
                                        AdGoodConfig config = data.config;
                                        int port = config.hub * 100 + config.hub_cjq;
                                        if (data.products.size() >= variant) {
                                            AppContext.adGoods.data.products.get(variant - 1).serial_index = port + (variant - 1);
                                            AppContext.adGoods.data.products.get(variant-1).enabled = true;
                                        }
                                    }
                                }
                            }
                        }

                    }

                    // Section [展品] is in effect from the start. "id = n" selects the n-th product
                    // (1-based, bounds-checked), and later name, price and desc lines apply to it
                    // until another id or header. Stored values are lowercase, because the whole
                    // line was lowercased.
                    if (ecPath != null){

                        AppContext.adGoods.data.config.ec_file = ecPath;
                        String content = DateUtil.readFile(ecPath);
                        if (content != null){
                            String section = "[展品]";
                            AdGood adGood = null;
                            for (String line : content.split("\n")){
                                String nextLine = line.toLowerCase().trim();
                                if (TextUtils.isEmpty(nextLine)) continue;
                                if (nextLine.startsWith("[") && nextLine.endsWith("]")){
                                    section = nextLine;
                                    adGood = null;
                                }
                                String[] arr = nextLine.trim().split("\\s*=\\s*");
                                if (arr.length != 2) continue;
                                if (section.equalsIgnoreCase("[展品]")) {
                                    if (arr[0].equalsIgnoreCase("id")){
                                        int variant = Integer.parseInt(arr[1]);
                                        if (variant > 0 && variant <= AppContext.adGoods.data.products.size()){
                                            adGood = AppContext.adGoods.data.products.get(variant - 1);
                                        }
                                    }else if (arr[0].equalsIgnoreCase("name")){
                                        if (adGood != null) adGood.name = arr[1];
                                    }else if (arr[0].equalsIgnoreCase("price")){
                                        if (adGood != null) adGood.price = arr[1];
                                    }else if (arr[0].equalsIgnoreCase("desc")){
                                        if (adGood != null) adGood.meta_title = adGood.description = arr[1];
                                    }
                                }
                            }
                        }

                    }


                    busy = false;
                    AppContext.usbSynced = true;

                    // weight command: E1..E9, each weight left-padded to 4 digits, 5000 when empty or invalid
                    StringBuilder cmd = new StringBuilder("CHGWT");
                    AdGood ds;
                    int len2 = AppContext.adGoods.data.products.size();
                    // Always nine entries of six characters each, so the command is 5 + 54 = 59
                    // characters long. Products beyond the ninth are left out, and missing slots
                    // get 5000.
                    for (int i = 0; i < 9; i++) {
                        String key = "E" + (i + 1);
                        String item;
                        if (i < len2) {
                            ds = AppContext.adGoods.data.products.get(i);
                            if (ds.isNull) {
                                item = key + "5000";
                            } else {
                                String weight = ds.weight;
                                // Example: weight "35" pads to "0035", giving "E10035" for the
                                // first slot. "12345" is longer than four characters and becomes
                                // "5000". An empty weight pads to "0000", which also becomes
                                // "5000".
                                while (weight.length() < 4) {
                                    weight = "0" + weight;
                                }
                                if (weight.length() > 4) {
                                    weight = "5000";
                                }
                                if (weight.equalsIgnoreCase("0000")) {
                                    weight = "5000";
                                }
                                item = key + weight;
                            }
                        } else {
                            item = key + "5000";
                        }
                        cmd.append(item);
                    }
                    // Queued under the key equal to the queue's current size plus one.
                    AppContext.commandQueue.append(AppContext.commandQueue.size() + 1, cmd.toString());
                    // 清除后台分类缓存
                    AppContext.adGoods.data.categorys.clear();

                    // Persists the rebuilt product list together with the config values set above.
                    AdGoods.save(AppContext.instance);

                    notifyReady(UsbUpdateManager.this);

                    // The crash folder is zipped to external storage and copied to the stick root
                    // as jstarlog.zip, but only when getFreeSpace reports more than 10. Any
                    // failure is swallowed, so the load count below still runs.
                    try {
                        // save latest crash file
                        String crashDir = Environment.getExternalStorageDirectory() + "/crash/";
                        double freeSpace = DiskUtils.getFreeSpace(crashDir, 1);
                        if (freeSpace > 10) {
                            DiskUtils.zipFolder(crashDir, getLogPath()); // 需要些时间
                            try {
                                // A fixed 2 s pause separates zipping from reading the archive
                                // back.
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                            }
                            if (rootFile != null) {
                                FileNode crashFile = rootFile.createFile("jstarlog.zip");
                                FileSinkStream outs = new FileSinkStream(crashFile);
                                FileInputStream ins = new FileInputStream(getLogPath());
                                byte[] tmp = new byte[4096];

                                int read;
                                while ((read = ins.read(tmp)) != -1) {
                                    outs.write(tmp, 0, read);
                                }
                                ins.close();
                                outs.output.flush();
                                outs.close();
                            }
                        }
                    } catch (Exception e) {
                    }

                    // A load is counted only on this path, after the products have been saved.
                    AppContext.instance.addUsbUsed(1);
                    AppContext.showToast("载入完成！请拔出USB盘");
                    // A package found during import is installed now that the data is saved, if
                    // the allowance is still set.
                    if (AppContext.usbApkAllowed) installPending(UsbUpdateManager.this);
                } else
                {
                    // Unauthorized because used has reached max. Here the activation key is
                    // cleared and onFinish sent unconditionally, in addition to the conditional
                    // pair above.
                    busy = false;
                    AppContext.usbSynced = true;
                    notifyReady(UsbUpdateManager.this);
                    fireStatusMessage("请联系供应商获得授权");
                    notifyProgress(UsbUpdateManager.this, "请联系供应商获得授权");
                    if (AppContext.instance.getDeviceUuid().length() == 0 || AppContext.instance.getActKeyDate().length() == 0) {
                        AppContext.instance.setActKey("");
                        notifyFinish(UsbUpdateManager.this);
                    }
                    AppContext.instance.setActKey("");
                    notifyFinish(UsbUpdateManager.this);
                }
            }
        }

        @Override
        public void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Progress text goes to onStatus through fireStatusMessage, not to onProgress.
            forwardStatus(UsbUpdateManager.this, values[0]);
        }

        /**
         * Local zip of the crash folder. It is built before being copied to the stick.
         */
        public final String getLogPath() {
            return Environment.getExternalStorageDirectory() + "/padshowlog.zip";
        }

        // Copies a USB file to a local path unless an up-to-date copy is already there
        public final boolean copyFileToLocal(FileNode file, String newFile, boolean checkExists) {
            // With checkExists true, any existing file counts as up to date. Media copies pass
            // true; apk and text-config copies pass false and compare modification times.
            if (checkExists && new File(newFile).exists()) {
                return true;
            }

            File localFile = new File(newFile);
            if (localFile.exists()) {
                long serverModified = 0;
                long localModified = 0;
                try {
                    // Both timestamps go through the same formatDate/parseDate round trip, so they
                    // compare at that format's precision. A failed conversion leaves 0; if both
                    // fail, the values match, the copy is skipped and true is returned.
                    localModified = DateUtil.parseDate(DateUtil.formatDate(new Date(localFile.lastModified()))).getTime();
                } catch (Exception e) {
                }
                try {
                    serverModified = DateUtil.parseDate(DateUtil.formatDate(new Date(file.lastModified()))).getTime();
                } catch (Exception e) {
                }

                if (localModified == serverModified) {
                    return true;
                }
            }
            try {
                FileSourceStream ins = new FileSourceStream(file);
                FileOutputStream outs = new FileOutputStream(newFile);
                // Copies in 4 KiB chunks. Any exception while opening, reading or writing returns
                // false.
                byte[] tmp = new byte[4 * 1024];
                int len;
                while ((len = ins.read(tmp)) != -1) {
                    outs.write(tmp, 0, len);
                }
                ins.close();
                outs.flush();
                outs.close();
            } catch (Exception ex) {
                return false;
            }
            return true;
        }

        /**
         * Adds each eligible file's normalized modification time to totalModified and counts the
         * file; two files at 1000 and 2000 ms give 3000. It uses the same skip rules as the import
         * walker, and a conversion failure ends the rest of that directory listing.
         */
        public final void measureFiles(FileNode node){
            try {
                if (!node.isDirectory()) return;
                for (FileNode file : node.listFiles()) {

                    if (file.getName().startsWith(".")) {
                        continue;
                    }

                    DirEntry entry = (DirEntry) file;
                    if (entry.getPath().toLowerCase().contains(".xls")
                            ||  entry.getPath().toLowerCase().contains("tmp")){
                        continue;
                    }

                    if (file.isDirectory()) {
                        measureFiles(file);
                    } else {
                        fileCount++;
                        long modified = DateUtil.parseDate(DateUtil.formatDate(new Date(file.lastModified()))).getTime();
                        totalModified += modified;
                    }
                }
            } catch (Exception ex) {

            }

        }


        /**
         * Recursively copies each eligible file into newDir under a digest-based name. It sorts
         * files by path into the config folder, DEFAULT media, EC slot folders, and other text
         * configs, recording paths and goods fields as it goes.
         */
        public final void scanAndImport(FileNode node, String newDir) {
            try {
                if (!node.isDirectory()) return;
                for (FileNode file : node.listFiles()) {
                    if (file.getName().startsWith(".")) {
                        continue;
                    }


                    DirEntry entry = (DirEntry) file;

                    if (entry.getPath().toLowerCase().contains(".xls")
                            ||  entry.getPath().toLowerCase().contains("tmp")){
                        continue;
                    }

                    if (file.isDirectory()) {
                        scanAndImport(file, newDir);
                    } else {
                        // The first name is the digest of the uppercased path. In the config
                        // folder, only a file named after deviceId is copied, compared
                        // case-insensitively with or without dashes, so "AB-12" matches "ab12";
                        // other files there are skipped entirely.
                        String newFile = newDir + "/" + DigestUtil.digest(entry.getPath().toUpperCase());    // 复制到这个文件夹去
                        if (entry.getPath().toLowerCase().contains("/config/")){
                            String fileName = file.getName();
                            if (fileName.equalsIgnoreCase(AppContext.deviceId)
                                    || fileName.replaceAll("-", "").equalsIgnoreCase(AppContext.deviceId.replaceAll("-", ""))){

                                copyFileToLocal(file, newFile,false);
                                configPath = newFile;
                            }else {
                                continue;
                            }

                        }

                        // The name is recomputed with the current time in milliseconds appended to
                        // the path, so copies get new names on each run rather than matching
                        // earlier ones.
                        long closeBatch = System.currentTimeMillis();
                        newFile = newDir + "/" + DigestUtil.digest(entry.getPath().toUpperCase() + closeBatch);
                        // A package matched by this path suffix gets an .apk extension and becomes
                        // apkPath when the copy succeeds.
                        if (entry.getPath().toLowerCase().endsWith("sies.apk")){
                            newFile += ".apk";
                            if (copyFileToLocal(file, newFile,false)){
                                apkPath = newFile;
                            }
                        }
                        onProgressUpdate("装入: " + entry.getPath());
                        String path2 = entry.getPath().toUpperCase();
                        // Under DEFAULT, mp4, jpg and png files are copied with a matching
                        // extension and registered as default ads and flash URLs.
                        if (path2.contains("/DEFAULT/")) {
                            if (file.getName().toLowerCase().contains("mp4")) {
                                newFile = newFile.concat(".mp4");
                                if (copyFileToLocal(file, newFile, true)) {
                                    AdFlashMeta.saveAdFlashUrl(newFile);
                                    AdDefault adDef = new AdDefault(DigestUtil.digest(newFile),newFile);
                                    AdDefaults.getInstance().add(adDef);
                                }
                            }
                            if (file.getName().toLowerCase().endsWith("jpg")) {
                                newFile = newFile.concat(".jpg");
                                if (copyFileToLocal(file, newFile, true)) {
                                    AdFlashMeta.saveAdFlashUrl(newFile);
                                    AdDefault adDef = new AdDefault(DigestUtil.digest(newFile),newFile);
                                    AdDefaults.getInstance().add(adDef);
                                }
                            }
                            if (file.getName().toLowerCase().endsWith("png")) {
                                newFile = newFile.concat(".png");
                                if (copyFileToLocal(file, newFile, true)) {
                                    AdFlashMeta.saveAdFlashUrl(newFile);
                                    AdDefault adDef = new AdDefault(DigestUtil.digest(newFile),newFile);
                                    AdDefaults.getInstance().add(adDef);
                                }
                            }

                        } else if (path2.contains("/EC/")) {

                            // /EC/Dnn/<item>/ holds ec.txt, P/V/Q/D/N files and .名称/.配对号/.价格/.描述 marker files
                            int variant = 0;
                            // The slot number comes from the fourth path component.
                            // "/X/EC/D03/P1.JPG" splits into "", "X", "EC", "D03", "P1.JPG"; that
                            // is 5 parts, and "D03".substring(1) gives 3. Shorter paths keep slot
                            // 0, and a non-numeric slot name throws into the catch.
                            String[] ps = path2.split("/");
                            if (ps.length > 4) {
                                String dir = ps[3];
                                variant =  Integer.parseInt(dir.substring(1));
                            }


                            if (file.getName().equalsIgnoreCase("ec.txt")) {

                                String str = DateUtil.readNodeText(file);
                                // The slot's entry is created or reused. Full-width separators are
                                // normalized and newlines removed, then "key=value" pairs are
                                // split on ";". For example, "name=Tea;price=12" sets name Tea and
                                // price 12.
                                AdGood adGood = goods.get(variant, new AdGood());
                                goods.put(variant, adGood); // kept when ec.txt is listed before the slot's media
                                str = str.trim();
                                if (str.length() > 0) {
                                    str = str.replaceAll("；", ";").replaceAll("＝", "=").replaceAll("\n", "");
                                    String[] lines = str.split(";");
                                    for (String line : lines) {
                                        line = line.trim();
                                        if (line.length() > 0) {
                                            String[] itm = line.split("=");
                                            if (itm.length == 2) {
                                                String env = itm[0];
                                                String value = itm[1];
                                                // The serial index is taken from the digits that
                                                // DateUtil.extractDigits returns. A value above zero
                                                // enables the slot. Zero, or a non-digit result,
                                                // disables it; the non-digit case also resets the
                                                // index to 0.
                                                if (env.trim().equalsIgnoreCase("配对号") || env.trim().equalsIgnoreCase("sn")) {
                                                    String sInt = DateUtil.extractDigits(value.trim());
                                                    if (TextUtils.isDigitsOnly(sInt)) {
                                                        adGood.serial_index = Long.parseLong(sInt);
                                                        if (adGood.serial_index > 0) {
                                                            adGood.enabled = true;
                                                        } else {
                                                            adGood.enabled = false;
                                                        }
                                                    } else {
                                                        adGood.enabled = false;
                                                        adGood.serial_index = 0;

                                                    }
                                                } else if (env.trim().equalsIgnoreCase("名称") || env.trim().equalsIgnoreCase("name")) {
                                                    adGood.name = value.trim();
                                                } else if (env.trim().equalsIgnoreCase("价格") || env.trim().equalsIgnoreCase("Price")) {
                                                    adGood.price = value.trim();
                                                } else if (env.trim().equalsIgnoreCase("描述") || env.trim().equalsIgnoreCase("Description")) {
                                                    adGood.meta_title = adGood.description = value.trim();
                                                }
                                            }
                                        }
                                    }

                                }

                            }


                            // Marker files carry their value in the name: "12.配对号" or "12.SN"
                            // gives serial 12. These checks come before the media prefixes, so
                            // "Pepsi.名称" sets a name rather than being copied as a picture.
                            if (file.getName().endsWith(".配对号") || file.getName().endsWith("SN")) {

                                String env = file.getName();
                                env = env.replace(".配对号", "").trim();
                                env = env.replace(".SN", "");

                                AdGood adGood = goods.get(variant, new AdGood());

                                String sInt = DateUtil.extractDigits(env);
                                if (TextUtils.isDigitsOnly(sInt)) {
                                    adGood.serial_index = Long.parseLong(sInt);
                                    if (adGood.serial_index > 0) {
                                        adGood.enabled = true;
                                    } else {
                                        adGood.enabled = false;
                                    }
                                } else {
                                    adGood.enabled = false;
                                    adGood.serial_index = 0;

                                }
                                goods.put(variant, adGood);
                            } else if (file.getName().endsWith(".名称") || file.getName().endsWith("Name")) {
                                String env = file.getName();
                                env = env.replace(".名称", "");
                                env = env.replace(".Name", "");
                                AdGood adGood = goods.get(variant, new AdGood());
                                adGood.name = env;
                                goods.put(variant, adGood);
                            } else if (file.getName().endsWith(".价格") || file.getName().endsWith("Price")) {
                                String env = file.getName();
                                env = env.replace(".价格", "");
                                env = env.replace(".Price", "");
                                AdGood adGood = goods.get(variant, new AdGood());
                                adGood.price = env;
                                goods.put(variant, adGood);
                            } else if (file.getName().endsWith(".描述") || file.getName().endsWith("Description")) {
                                AdGood adGood = goods.get(variant, new AdGood());
                                String env = file.getName();
                                env = env.replace(".描述", "");
                                env = env.replace(".Description", "");
                                adGood.meta_title = adGood.description = env;
                                goods.put(variant, adGood);
                            } else if (file.getName().toUpperCase().startsWith("P")
                                    || file.getName().toUpperCase().startsWith("V")
                                    || file.getName().toUpperCase().startsWith("N")
                                    || file.getName().toUpperCase().startsWith("Q")
                                    || file.getName().toUpperCase().startsWith("D")) {
                                // Media files are copied and mark the slot enabled. product_id is
                                // the slot number, key is the path digest, and the first letter
                                // chooses which field gets the local path.
                                if (copyFileToLocal(file, newFile, true)) {
                                    AdGood adGood = goods.get(variant, new AdGood());
                                    adGood.enabled = true;
                                    adGood.product_id = "" + variant; // from 1
                                    adGood.key = DigestUtil.digest(entry.getPath().toUpperCase());

                                    if (file.getName().toUpperCase().startsWith("P")) {
                                        adGood.thumb = newFile;
                                        adGood.image = newFile;
                                    } else if (file.getName().toUpperCase().startsWith("V")) {      // 优先Mp4，次之VR
                                        // For V files, mp4 goes to video_url and .vr goes to
                                        // html_url. Any other extension is also treated as a
                                        // video.
                                        if (file.getName().toLowerCase().endsWith(".mp4")) {
                                            adGood.video_url = newFile;
                                        } else if (file.getName().toLowerCase().endsWith(".vr")) {
                                            adGood.html_url = newFile;
                                        } else {
                                            adGood.video_url = newFile;
                                        }
                                    } else if (file.getName().toUpperCase().startsWith("Q")) {
                                        adGood.qrimg = newFile;
                                    } else if (file.getName().toUpperCase().startsWith("D")) {
                                        adGood.href = newFile;
                                        adGood.meta_desc = newFile;

                                    } else if (file.getName().toUpperCase().startsWith("N")) {
                                        // An N file disables the slot and flags it as a
                                        // placeholder; onPostExecute later turns it into an
                                        // enabled slot showing the none image.
                                        adGood.enabled = false;
                                        adGood.isNull = true;
                                    }
                                    goods.put(variant, adGood);
                                }
                            }
                        } else {

                            // Outside DEFAULT and EC, files are matched by name: ec.txt,
                            // ec_config.txt and the config variants record their paths. The first
                            // file whose name starts with n becomes the placeholder picture. An
                            // ec.txt inside an EC slot is handled above instead.
                            if (file.getName().toLowerCase().equalsIgnoreCase("ec.txt")) {
                                if (copyFileToLocal(file, newFile, false)) ecPath = newFile;
                            } else if (file.getName().toLowerCase().equalsIgnoreCase("ec_config.txt")) {
                                if (copyFileToLocal(file, newFile, false)) ecConfigPath = newFile;
                            } else if (file.getName().toLowerCase().equalsIgnoreCase("config.db") || file.getName().toLowerCase().equalsIgnoreCase("config.txt") || file.getName().toLowerCase().equalsIgnoreCase(("config"))) {
                                if (copyFileToLocal(file, newFile, false)) configPath = newFile;
                            } else if (file.getName().toLowerCase().startsWith("n")) {
                                if (nonePicPath == null && copyFileToLocal(file, newFile, true)) {
                                    nonePicPath = newFile;
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }

        /**
         * Compares this run's fingerprint with the stored one. Data also counts as changed when
         * the product list is empty. The new sum is always stored, so a stored "3000" and a new
         * sum of 3000 with products present returns false.
         */
        public final boolean checkDataChanged(FileNode node) {
            changed = false;
            totalModified = 0;
            fileCount = 0;
            measureFiles(node);
            String oldValue = AppContext.getStringPref("uDiskFileLastChangeTimes", "0");
            if (!oldValue.equalsIgnoreCase(String.valueOf(totalModified))) {
                changed = true;
            }
            if (AppContext.adGoods.data.products.size() == 0) {
                changed = true;
            }
            AppContext.putStringPref("uDiskFileLastChangeTimes", String.valueOf(totalModified));
            return changed;
        }
    }

    /**
     * Clears old files from the local import folder before new data is copied in.
     */
    public final void cleanDirectory(String dir) {
        cleanOldFiles(new File(dir));
    }

    /**
     * Recursively deletes files in the tree, keeping the path stored under
     * TAG_CACHE_AD_PRODUCT_URLS and any file modified within the last hour; directories are kept.
     * A file modified 30 minutes ago survives, while one modified 2 hours ago is deleted.
     */
    public final void cleanOldFiles(File dir){
        if(dir == null
                || !dir.exists()
                || !dir.isDirectory())
            return;
        for (File file : dir.listFiles())
        {
            if (file.isFile()){
                boolean keep = false;
                // The preference is read once per file, and the path comparison ignores case.
                String checkFile = AppContext.getStringPref(AdProductMeta.TAG_CACHE_AD_PRODUCT_URLS);
                if( file.getPath().equalsIgnoreCase(checkFile)){
                    StringUtils.log("config file OK: ",checkFile);
                    keep = true;
                }
                Date now = new Date();
                if((now.getTime() - file.lastModified()) < 60*60 * 1000){
                    keep = true;
                }
                if (!keep){
                    file.delete();
                }
            }else if (file.isDirectory()){
                cleanOldFiles(file);
            }
        }
    }

}

// Stand-in for the USB mass-storage library's device (a device): the attached stick is the
// mass-storage UsbDevice that the platform UsbManager lists (its permission is the platform's too);
// its contents are a plain folder on this machine named by the setting SETTING (res/values/config.xml).
package unnamed;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UsbDeviceHolder {
    public static final String SETTING = "usb_folder";
    public static final String DEFAULT_FOLDER = "/sdcard/usbdisk";

    public UsbDevice device;
    public File folder;
    public List<Partition> partitions = new ArrayList<>();

    public UsbDeviceHolder(UsbDevice device, File folder) {
        this.device = device;
        this.folder = folder;
    }

    /** One holder for each attached mass-storage device; never null. */
    public static UsbDeviceHolder[] findAll(Context context) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        List<UsbDeviceHolder> holders = new ArrayList<>();
        if (usbManager != null && usbManager.getDeviceList() != null) {
            File folder = new File(getFolderSetting(context));
            for (UsbDevice device : usbManager.getDeviceList().values()) {
                if (isMassStorage(device)) {
                    // Every device found gets the same folder, so all attached sticks show the
                    // same contents rather than each one's own.
                    holders.add(new UsbDeviceHolder(device, folder));
                }
            }
        }
        return holders.toArray(new UsbDeviceHolder[0]);
    }

    public static UsbDeviceHolder[] findDevices(Context context) {
        return findAll(context);
    }

    public static String getFolderSetting(Context context) {
        int id = context.getResources().getIdentifier(SETTING, "string", context.getPackageName());
        String folder = id == 0 ? DEFAULT_FOLDER : context.getString(id);
        // "/sdcard" names the device's external storage, as on a device
        return folder.startsWith("/sdcard/") ? Environment.getExternalStorageDirectory() + folder.substring(7) : folder;
    }

    public static boolean isMassStorage(UsbDevice device) {
        if (device.getDeviceClass() == UsbConstants.USB_CLASS_MASS_STORAGE) {
            return true;
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_MASS_STORAGE) {
                return true;
            }
        }
        return false;
    }

    /** Reads the partition table: one partition while the stick's folder is there, none otherwise. */
    public void load() {
        // Partitions come from a local folder rather than from the device's partition table; the
        // device itself is never read.
        partitions.clear();
        if (folder.isDirectory()) {
            partitions.add(new Partition(folder));
        }
    }

    public void open() {
        // Opening only re-reads the folder; nothing is claimed or read over USB.
        load();
    }

    @Override
    public String toString() {
        return "UsbDeviceHolder{" + (device == null ? null : device.getDeviceName()) + ", " + folder + "}";
    }
}

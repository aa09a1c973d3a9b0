/*
 * Record of a single ad item, filled from a network copy. dataRule sets the item's enabled state
 * from the global AppContext.adGoods config. Helpers classify video_url by file extension to
 * choose the video, the still image or the VR source. getHtmlTmpPath uses cacheHtml to save the
 * html_url content into a folder under AppContext.tmpDir, named after the URL's last path segment.
 * It then searches that folder for an html file and keeps the path in html_index_url.
 */
package com.minotra.sharedme.bean;

import android.text.TextUtils;

import com.minotra.sharedme.AppContext;

import java.io.File;

import unnamed.DateUtil;
import unnamed.DiskUtils;

public class AdGood {
    public String product_id;
    public String thumb;
    public String name;
    public String price;
    public String description;
    public String href;
    public String image;
    public String video_url;
    public String video_url_updatetime;
    public boolean video_url_changed = false;

    public boolean image_changed = false;
    public String image_updatetime;

    public boolean qrimg_changed = false;
    public String qrimg_updatetime;
    public String html_url;

    public int c1;
    public int c2;
    public String weight  = "";

    public String isbn;
    public String qrimg;
    public String key;
    public String meta_title;
    public String meta_desc;

    /**
     * Exactly 10 becomes "A"; any other value becomes its decimal text, for example 3 gives "3"
     * and 12 gives "12".
     */
    public String getC1SerialCmd() {
        String result = "";
        if (c1 < 10) {
            result = c1 + "";
        }
        else if (c1 == 10) {
            result = "A";
        } else {
            result = c1 + "";
        }
        return result;
    }

    /**
     * Values below 10 get one leading zero: 7 gives "07", while 15 gives "15".
     */
    public String getC2SerialCmd() {
        String result = "";
        if (c2 < 10) {
            result = "0" + c2 + "";
        }
        else {
            result = c2 + "";
        }
        return result;
    }

    /**
     * 是否开启状态
     */
    public long serial_index = 0;
    public boolean enabled = false;;

    public boolean isNull = false;
    public String jan = "";

    /**
     * 是否可以移除
     */
    public  boolean canRemove = false;

    public AdHuarun huarun = new AdHuarun();


    /**
     * index.html
     */
    public String html_index_url;


    /**
     * 规则
     */
    public void dataRule() {

        // Sets enabled from the global config. TYPx 9 needs a jan that DateUtil.clean turns
        // into a positive number. TYPx 0 always enables. WKMx 5 enables for TYPx 0 or 2. Other
        // TYPx values leave enabled as it was.
        AdGoods adGoods = AppContext.adGoods;
        // Without the global config, serial_index and enabled keep their current values.
        if (adGoods == null) {
            return;
        }

        AdGoodConfig adGoodConfig = adGoods.data.config;
        if (adGoodConfig.TYPx == 9) {
            if (!TextUtils.isEmpty(this.jan)) {
                String index_date = DateUtil.clean(this.jan);
                // If the cleaned jan is not all digits, serial_index and enabled are left
                // unchanged.
                if (TextUtils.isDigitsOnly(index_date)) {
                    this.serial_index = Long.parseLong(index_date);

                    if (this.serial_index > 0) {
                        this.enabled = true;
                    } else {
                        this.enabled = false;
                    }
                }
            } else {
                this.serial_index = 0;
                this.enabled = false;
            }
        }

        if (adGoodConfig.TYPx == 0) {
            this.enabled = true;
        }

        if (adGoodConfig.TYPx == 0 || adGoodConfig.TYPx == 2) {
            if (adGoodConfig.WKMx == 5) {
                this.enabled = true;
            }
        }

    }


    /**
     * Copies the content and URL fields along with jan, then reruns dataRule to recompute enabled.
     * It does not copy c1, c2, weight, the *_changed flags, canRemove or huarun. A null argument
     * changes nothing.
     */
    public void fillDataForNet(AdGood adGood) {

        if (adGood == null) {
            return;
        }
        this.product_id = adGood.product_id;
        thumb = adGood.thumb;
        name = adGood.name;
        description = adGood.description;
        price = adGood.price;
        href = adGood.href;
        image = adGood.image;
        video_url = adGood.video_url;
        video_url_updatetime  = adGood.video_url_updatetime;
        image_updatetime = adGood.image_updatetime;
        qrimg_updatetime = adGood.qrimg_updatetime;
        html_url = adGood.html_url;
        isbn = adGood.isbn;
        qrimg = adGood.qrimg;
        key = adGood.key;
        meta_title = adGood.meta_title;
        meta_desc = adGood.meta_desc;

        this.jan = adGood.jan;

        dataRule();
    }

    /**
     * Returns "" when video_url is missing or names an image. The test ignores case, so "A.JPG"
     * also gives "".
     */
    public String getVideoUrl() {
        if (TextUtils.isEmpty(video_url)) {
            return "";
        }

        if (video_url.toLowerCase().endsWith(".jpg") || video_url.toLowerCase().endsWith(".png")) {
            return "";
        }

        return video_url;
    }

    /**
     * A video_url ending in .jpg or .png is itself used as the image; in every other case image is
     * returned.
     */
    public String getPlayImage() {

        if (!TextUtils.isEmpty(video_url)) {
            if (video_url.toLowerCase().endsWith(".jpg") || video_url.toLowerCase().endsWith(".png")) {
                return video_url;
            }

            return image;
        }

        return image;
    }

    /**
     * Returns video_url only when it ends in ".vr", ignoring case; otherwise "".
     */
    public String getVRUrl() {
        if (!TextUtils.isEmpty(video_url)) {
            if (video_url.toLowerCase().endsWith(".vr")) {
                return video_url;
            }
        }
        return "";
    }

    public String getHtmlUrl() {

        if (!TextUtils.isEmpty(html_url)) {

            return html_url;
        }
        return "";
    }

    public String getHtmlTmpPath() {
        String oldvalue = getHtmlUrl();
        if (TextUtils.isEmpty(oldvalue)) {
            return "";
        }


        if (!TextUtils.isEmpty(oldvalue)) {
            // The folder takes its name from the last path segment: ".../x/page.zip" maps to
            // tmpDir + "/page.zip".
            String[] ovs = oldvalue.split("/");
            String filename = ovs[ovs.length - 1];

            String tmppath = AppContext.tmpDir + "/" + filename;
            // The download and search happen only while html_index_url is unset. Once a file has
            // been found, later calls return it without downloading again.
            if (TextUtils.isEmpty(html_index_url)) {

                if (cacheHtml()) {
                    File dir = new File(tmppath);
                    if (dir.exists()) {
                        findIndexHtml(dir);
                    }
                }
            }
        }

        if (TextUtils.isEmpty(html_index_url)) {
            return "";
        }

        return html_index_url;
    }

    public boolean hasQrcode() {
        return !TextUtils.isEmpty(isbn);
    }

    /**
     * Recreates the folder at the same tmpDir path that getHtmlTmpPath uses, then saves the
     * html_url content there through DiskUtils.saveTo. Returns true when no exception is thrown
     * and false when any exception occurs.
     */
    public boolean cacheHtml() {

        String oldvalue = getHtmlUrl();
        if (TextUtils.isEmpty(oldvalue)) {
            return  false;
        }

        String tmppath = "";
        if (!TextUtils.isEmpty(oldvalue)) {
            String[] ovs = oldvalue.split("/");
            String filename = ovs[ovs.length - 1];

            tmppath = AppContext.tmpDir + "/" + filename;
        } else {
            return false;
        }
        try {
            File file = new File(tmppath);
            if (file.exists()) {
                file.delete();
            }
            file.mkdir();

            DiskUtils.saveTo(oldvalue, file.getPath());

            return true;
        } catch (Exception e) {
        }

        return false;
    }

    public boolean hasMoreLink() {
        return !TextUtils.isEmpty(meta_desc);
    }

    public boolean hasQrimage() {
        return !TextUtils.isEmpty(qrimg);
    }


    /**
     * Walks the tree depth-first. Each file whose name ends in "html", ignoring case, overwrites
     * html_index_url, so the last match in listing order is kept.
     */
    private void findIndexHtml(File file) {

        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File f: files) {
                findIndexHtml(f);
            }
        } else {
            if (file.getName().toLowerCase().endsWith("html")) {
                html_index_url = file.getPath();
            }
        }
    }
}

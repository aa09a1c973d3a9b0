/*
 * Frees storage by deleting every file under the app's storage folder that no current product
 * still uses, and reports the count to the requesting client. clear walks the file tree through
 * getFiles and asks needSaved about each file. needSaved matches the md5 of each media URL in the
 * file name, two fixed config paths, and a one-day age grace.
 */
package com.minotra.sharedme.bean;

import android.text.TextUtils;

import com.minotra.sharedme.AppContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.DigestUtil;
import unnamed.StringUtils;

public class ClearCacheMeta extends Meta {
	public static String TAG_TYPE = "clear_cache";

	public static void DoProcess(String data, Meta meta) {
		int did = clear();

		Ret(TAG_TYPE, meta.from_client_id, meta.from_client_name, "" + did);
	}
	
	public static int clear() {
		int had_deleted = 0;
		List<File> allfiles = new ArrayList<File>();
		allfiles = getFiles(AppContext.sdcardDir + "/", allfiles);

		// A file is kept if any product, top-level or inside a category, claims it; deletion waits
		// until every product has been checked.
		for (File f : allfiles) {
			boolean needSaved = false;
			for (AdGood good : AppContext.adGoods.data.products) {
				if (needSaved(f, good))
					needSaved = true;
			}

			for (AdCategory cat : AppContext.adGoods.data.categorys) {
				if (cat.products == null)
					continue;
				for (AdGood good : cat.products) {
					if (needSaved(f, good))
						needSaved = true;
				}
			}

			// with no product to check, the file, flash and recent-file rules still apply
			if (!needSaved && needSaved(f, new AdGood()))
				needSaved = true;
			if (!needSaved) {
				f.delete();
				had_deleted++;
			}
		}

		return had_deleted;
	}

	/**
	 * Appends into the given list and returns it; a path that is not a directory, or cannot be
	 * listed, adds nothing.
	 */
	public static List<File> getFiles(String path, List<File> filelist) {
		File realFile = new File(path);
		if (realFile.isDirectory()) {
			File[] subfiles = realFile.listFiles();
			if (subfiles == null)
				return filelist;
			for (File file : subfiles) {
				if (file.isDirectory()) {
					getFiles(file.getAbsolutePath(), filelist);
				} else {
					filelist.add(file);
				}
			}
		}
		return filelist;
	}

	public static boolean needSaved(File file, AdGood good) {
		boolean needSaved = false;

		// A file counts as used when its name contains the md5 of one of the product's URLs
		// anywhere.
		if (!TextUtils.isEmpty(good.getVideoUrl())) {
			String video = good.getVideoUrl();
			String hash = DigestUtil.md5(video);
			if (file.getName().contains(hash)) {
				StringUtils.log("config file OK: ", video);
				needSaved = true;
			}
		}

		if (!TextUtils.isEmpty(good.getPlayImage())) {
			String play_image = good.getPlayImage();
			String hash = DigestUtil.md5(play_image);
			if (file.getName().contains(hash)) {
				StringUtils.log("config file OK: ", play_image);
				needSaved = true;
			}
		}

		if (!TextUtils.isEmpty(good.image)) {
			String image = good.image;
			String hash = DigestUtil.md5(image);
			if (file.getName().contains(hash)) {
				StringUtils.log("config file OK: ", image);
				needSaved = true;
			}
		}

		if (!TextUtils.isEmpty(good.qrimg)) {
			String qrimg = good.qrimg;
			String hash = DigestUtil.md5(qrimg);
			if (file.getName().contains(hash)) {
				StringUtils.log("config file OK: ", qrimg);
				needSaved = true;
			}
		}

		if (good.hasMoreLink()) {
			String mores = good.meta_desc;
			String hash = DigestUtil.md5(mores);
			if (file.getName().contains(hash)) {
				StringUtils.log("config file OK: ", mores);
				needSaved = true;
			}
		}

		String urlsfile = AppContext.getStringPref(AdProductMeta.TAG_CACHE_AD_PRODUCT_URLS);
		// The stored product URL list file returns at once, skipping the remaining checks.
		if (file.getPath().equalsIgnoreCase(urlsfile)) {
			StringUtils.log("config file OK: ", urlsfile);
			return true;
		}

		String adflashfile = AdFlashMeta.getAdFlashUrl();
		if (file.getPath().equalsIgnoreCase(adflashfile)) {
			StringUtils.log("config file OK: ", adflashfile);
			needSaved = true;
		}

		if (!needSaved) {
			Date currentdate = new Date();
			// 24 * 3600 * 1000 = 86,400,000 ms. An unused file modified 25 hours ago fails this
			// and is deleted; one from 2 hours ago is kept.
			boolean modifiedWithinDay = currentdate.getTime() - file.lastModified() < (24 * 3600 * 1000) ? true : false;
			if (modifiedWithinDay) {
				StringUtils.log("config file 180day: ", adflashfile);
				needSaved = true;
			}
		}

		return needSaved;
	}

}

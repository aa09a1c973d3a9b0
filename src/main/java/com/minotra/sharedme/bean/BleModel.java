/*
 * Holds one device model's product details, can be serialized, and keeps a copy in
 * SharedPreferences. save_bleinfo/load and save_obdinfo/load_obdinfo are two matching pairs. Each
 * pair writes and reads the same eleven string fields in its own preference file named after the
 * model, so a load sees only what the matching save wrote. check_timeout compares last_update with
 * max_time.
 */
package com.minotra.sharedme.bean;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;

import unnamed.DigestUtil;

public class BleModel implements Serializable
{

	public static final long serialVersionUID = 1L;
	public String product_id;
	public String name;
	public String image;
	public String sku;
	public boolean canShow;
	public String model;
	public String upc;
	public String product_status;
	public String isbn;
	public String mpn;
	public String meta_description;
	public String meta_keyword;
	public long last_update;       //获取数据的时间

	/**
	 * Freshness window: 65 * 1000 = 65,000 ms, i.e. 65 seconds.
	 */
	public long max_time = 65 * 1000;

	// key built from model and the digest of mpn
	public String DTC()
	{
		return DigestUtil.digest(model + DigestUtil.digest(mpn));
	}

	public int index;

	// true while last_update is still within max_time
	public boolean check_timeout()
	{
		// Elapsed time is now minus last_update. Data fetched 30 s ago gives 30,000 < 65,000, so
		// true; 70 s ago gives false. An unset last_update stays 0, so the result is false.
		if ((System.currentTimeMillis() - last_update) < max_time)
			return true;
		return false;
	}

	public Object o;

	public void setTo(Object payload)
	{
		this.o = payload;
	}

	public void save_bleinfo(Context ctx)
	{
		// The file name ends with model, so each model gets its own file; a null model yields the
		// suffix "null" through Java concatenation.
		SharedPreferences sp = ctx.getSharedPreferences("BleModel-bleinfo-" + model, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("image", image);
		edit.putString("meta_description", meta_description);
		edit.putString("meta_keyword", meta_keyword);
		edit.putString("model", model);
		edit.putString("name", name);
		edit.putString("product_id", product_id);
		edit.putString("product_status", product_status);
		edit.putString("mpn", mpn);
		edit.putString("sku", sku);
		edit.putString("isbn", isbn);
		edit.putString("upc", upc);
		edit.commit();
	}

	/**
	 * Reads by the model argument, not this.model, so it can fill a fresh instance; absent keys
	 * become null, and last_update, canShow, index and o are left untouched.
	 */
	public void load(Context ctx, String model)
	{
		SharedPreferences sp = ctx.getSharedPreferences("BleModel-bleinfo-" + model, Context.MODE_PRIVATE);
		image = sp.getString("image", null);
		meta_description = sp.getString("meta_description", "");
		meta_keyword = sp.getString("meta_keyword", null);
		this.model = sp.getString("model", null);
		name = sp.getString("name", null);
		product_id = sp.getString("product_id", null);
		product_status = sp.getString("product_status", null);
		mpn = sp.getString("mpn", null);
		sku = sp.getString("sku", null);
		isbn = sp.getString("isbn", null);
		upc = sp.getString("upc", null);
	}

	public void save_obdinfo(Context ctx)
	{
		// Uses the obdinfo file, kept apart from bleinfo so the two copies for one model never
		// overwrite each other.
		SharedPreferences sp = ctx.getSharedPreferences("BleModel-obdinfo-" + model, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("image", image);
		edit.putString("meta_description", meta_description);
		edit.putString("meta_keyword", meta_keyword);
		edit.putString("model", model);
		edit.putString("name", name);
		edit.putString("product_id", product_id);
		edit.putString("product_status", product_status);
		edit.putString("mpn", mpn);
		edit.putString("sku", sku);
		edit.putString("isbn", isbn);
		edit.putString("upc", upc);
		edit.commit();
	}

	public void load_obdinfo(Context ctx, String model)
	{
		SharedPreferences sp = ctx.getSharedPreferences("BleModel-obdinfo-" + model, Context.MODE_PRIVATE);
		image = sp.getString("image", null);
		meta_description = sp.getString("meta_description", "");
		meta_keyword = sp.getString("meta_keyword", null);
		this.model = sp.getString("model", null);
		name = sp.getString("name", null);
		product_id = sp.getString("product_id", null);
		product_status = sp.getString("product_status", null);
		mpn = sp.getString("mpn", null);
		sku = sp.getString("sku", null);
		isbn = sp.getString("isbn", null);
		upc = sp.getString("upc", null);
	}

}

/*
 * Serializable record of a car's product codes and location. It can be stored in and read back
 * from SharedPreferences, using one preferences file per model.
 */
package com.minotra.sharedme.bean;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;


public class SCCarBaseModel implements Serializable{
	public static final long serialVersionUID = 1L;
	public String product_id;
	/** 型号*/
	public String model;
 
	public String sku;
    public String upc;
    public String ean;
    public String jan;
    public String isbn; // ECU
    public String mpn;
	public String location;
	public String play_hall;
 
	public String docOK;
	

	/**
	 * The ECU value is stored in the isbn field, so reading or setting the ECU means using isbn.
	 */
	public String getECU() {
		return this.isbn;
	}

	/**
	 * Reads from the file named "SCCarBaseModel-" plus savePathKey. Because save names the file
	 * after model, savePathKey must equal the model that was current when save ran, or nothing
	 * saved is found.
	 */
	public void load(Context mContext, String savePathKey) {
		SharedPreferences shared = mContext.getSharedPreferences("SCCarBaseModel-" + savePathKey, Context.MODE_PRIVATE);
		
        // When a key is missing, product_id falls back to "-1" and model to the empty string;
        // every other field falls back to null.
        this.product_id = shared.getString("product_id", "-1");
        model = shared.getString("model", "");
        sku = shared.getString("sku", null);
        upc = shared.getString("upc", null);
        ean = shared.getString("ean", null);
        jan = shared.getString("jan", null);
        isbn = shared.getString("isbn", null);
        mpn = shared.getString("mpn", null);

		location = shared.getString("location",null);
		play_hall = shared.getString("play_hall",null);

        docOK = shared.getString("docOK", null);
	}

	
	public void save(Context mContext) {
		// The file name comes from model. Saving under a new model therefore writes a new file and
		// leaves the old one in place.
		SharedPreferences shared = mContext.getSharedPreferences("SCCarBaseModel-" + model, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		editor.putString("product_id", this.product_id);
		editor.putString("model", this.model);
		editor.putString("sku", this.sku);
		editor.putString("upc", this.upc);
		editor.putString("ean", this.ean);
		editor.putString("jan", this.jan);
		editor.putString("isbn", this.isbn);
		editor.putString("mpn", this.mpn);

		editor.putString("location",this.location);
		editor.putString("play_hall",this.play_hall);

		editor.putString("docOK", this.docOK);
		// commit writes synchronously on the calling thread; its success flag is not checked.
		editor.commit();
	}
}

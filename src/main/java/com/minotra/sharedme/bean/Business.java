/*
 * Holds one store's listing data and builds coloured display text for its price-per-person and
 * opening-hours lines.
 */
package com.minotra.sharedme.bean;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.jstar.plus.R;

public class Business {
	public String description;
	public float score;
	public float lat;
	public float lng;
	public String tel;
	public int store_id;
	public int state;
	public String store_name;
	public int supply_card;
	public String address;
	public int is_collected;
	public String open_time;
	public float store_score;
	public String pic_url;
	public float capita;
	public int enter_type;
	public String distance = "";

	public Spannable getCapita(Context ctx) {
		// The cast drops the fraction (35.9 shows as 35); the span starts at index 3, colouring
		// the currency sign and number but not the label.
		Spannable spn = new SpannableStringBuilder("人均:￥" + (int) capita);
		spn.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.btn_yellow_normal)), 3, spn.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spn;
	}

	public Spannable getOpenTime(Context ctx) {
		Spannable spn = new SpannableStringBuilder("营业时间:" + open_time);
		// Index 5 skips the five-character label, so only open_time is coloured.
		spn.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.btn_bule_normal)), 5, spn.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spn;
	}
}

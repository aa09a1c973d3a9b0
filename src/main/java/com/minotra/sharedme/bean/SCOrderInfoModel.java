/*
 * Serializable summary of one order. It holds the order's totals as code, title and display text,
 * its status, its shipping details and booking time, and the image, name, price and quantity of
 * its first product.
 */
package com.minotra.sharedme.bean;

import java.io.Serializable;

public class SCOrderInfoModel implements Serializable {
	public static final long serialVersionUID = 1L;
	public String order_id;
	public String invoice_no;
	public String total;
	
	public String total_code;
	public String total_title;
	public String total_text;
	
	public String sub_total_code;
	public String sub_total_title;
	public String sub_total_text;
	
	public String order_status_id;
	public String order_status_name;
	public String date_added;
	public String shipping_code;
	public String shipping_name;
	public String shipping_address;
	public String shipping_title;
	public String shipping_mobile;
	public String shipping_method;
	public String shipping_text;//预约时间
	public String play_time;//预约时间
	public String location;//定位地址
	public String play_hall;//定位地址
	public String image;//第一个产品的图片
	public String name;//第一个产品的名字
	public String price;//第一个产品的价格
	public String quantity;//第一个产品的数量
	public String sku;
}

/*
 * Holds the device's display, serial-port, run-mode and hospital-nutrition layout settings as
 * public fields with defaults, and offers several ways to change them. fillConfig copies matching
 * keys from a map by reflection. fillData copies a chosen subset from another instance, with
 * guards on some values. setNameValue and setType set single values. The other methods derive
 * values from the fields: the QR code size is parsed from the "WxH" text in qrcode, and the run
 * mode is read from run_model, with TYPx also able to mark weight mode. Field names double as map
 * keys for fillConfig and setNameValue, so renaming a field changes which input key fills it.
 */
package com.minotra.sharedme.bean;

import android.text.TextUtils;

import com.google.gson.internal.LinkedTreeMap;

import java.lang.reflect.Field;

public class AdGoodConfig {

    /**
     * These are the values of run_model. setType maps numeric type codes onto them, and isGDModel
     * and isWeightModel compare against them ignoring case.
     */
    public static final String TAG_RUNMODEL_GD = "gd";    // 广东模式
    public static final String TAG_RUNMODEL_WEIGHT = "weight";    // 重量模式
    public static final String TAG_RUNMODEL_RFIDQRBR = "rfid_qr_br";    // 医院营养模式...

    public int is_show_default_loading = 1;    // 是否显示默认加载界面

    public int grid_column_count = 5;    // 商品列数

    public int grid_column_height = 300;    // 商品默认显示高度(网格行高度)

    /**
     * Held in milliseconds, as the default 30 * 1000 shows; a map value of 45 read by fillConfig
     * ends up as 45000.
     */
    public long timeback = 30 * 1000;    // 取货后多少毫秒无操作... 默认: 30s

    public int price_fontsize = 50;    // 商品价格字体大小

    public String price_color = "fffd2351";    // 商品价格字体颜色

    public String none_image_file = null;    // 无商品时提示图片的路径

    public String ec_config_file = null;    // 二维码配置文件的路径

    public String ec_file = null;    // 二维码文件的路径

    public double grid_item_height_ratio = 0.6;    // 默认网格高度来自于宽度的: 0.6倍...

    public int vpanel_pos = 3;    // 播放区域的位置

    public int vpanel_width = 300;    // 播放区域的宽度

    public int VideoProductPosWidth = 300;    // 视频商品列表的区域

    public boolean IsShowVpanelBackground = false;    // 是否显示播放器区域"背景图"

    public double VpanelBackgroundAlpha = 0.5;    // 播放器区域"背景图"透明度

    public boolean AutoCheckSerialStatus = true;    // 是否"自动"自检电机状态

    /**
     * Has no initializer, so it starts false until a config sets it.
     */
    public boolean IsShowProductGrid;    // 是否显示Grid方式的商品列表

    public boolean IsShowProductPrice = true;    // 是否显示商品价格

    public boolean IsShowProductQrcode = true;    // 是否显示商品二维码

    public boolean IsShowProductMore = true;    // 是否显示"更多..."

    public boolean onlyShowWebUrl = false;    // 只显示网址

    public int category_pos = 1;    // 分类的位置

    public String serial_id = "ttyS";    // 硬件串口设备号

    public int serial_num = 3;    // 硬件串口设备编号->/dev/ttyS(3)

    public int serial_btl = 9600;    // 硬件串口波特率

    public int hub = 1;    // uhub1设备 层数

    public int hub_cjq = 1;    // 采集器设备 层数

    /**
     * Read by isWeightModel: 1 or 2 makes the device count as weight mode even when run_model
     * names another mode.
     */
    public int TYPx = -1;    // 0-普通 1-计数 2-重量

    public int WKMx = -1;    // 0-点动 1-脉冲

    public int PTMx = -1;    // 电机类型

    public int name_textsize = 30;    // 商品名称的字体大小

    public int desc_textsize = 30;    // 商品描述的字体大小

    public String name_color = "ff0080ff";    // 商品名称的字体颜色

    public String desc_color = "ff40ff00";    // 商品描述的字体颜色

    public boolean isShowProductName = true;    // 是否显示商品名称

    public boolean isShowProductDesc = true;    // 是否显示商品描述

    /**
     * Width and height as "WxH". fillData expands a single number such as "200" to "200x200", and
     * getQrcodeWidth and getQrcodeHeight split on 'x'.
     */
    public String qrcode = "150x150";    // 二维码的宽度和高度

    public int category_item_height = 0;    // 分类项目默认高度

    public boolean isShowCategoryToolbarBackground = false;    // 是否显示分类工具条背景

    public double categoryToolbarAlpha = 0.7;    // 分类工具条上背景透明度

    public int send_serial_pick_index = 0;    // 合并串口中发送串口脚标

    public int rev_serial_pick_index = 0;    // 合并串口中接收串口脚标

    public int pickup_mult_video_model = 0;    // 取货视频模式

    /**
     * fillData ignores a negative incoming value here, so -1 keeps the current count.
     */
    public int pickup_mult_concurrent_service = 1;    // 取货并发服务

    public int pickdown_not_do_close_video = 0;    // 关闭视频不退回, 默认退回

    /**
     * fillData treats -1 in the source as unset and keeps the current value; the same holds for
     * appInnerUse3ThidWebBrower.
     */
    public int extWeblinkUse3ThidCheckBox = 0;    // 扩展商品链接使用第三方浏览器

    public int appInnerUse3ThidWebBrower = 0;    // 应用内使用第三方浏览器

    public int speechMasterEnable = 0;    // [主] 语音识别使能

    public int speechEnable = 0;    // [从] 语音识别使能

    public int speechMasterOnlyListEnable = 0;    // [主] 是否只使用商品列表查询

    /**
     * fillData does not copy this field; it changes only through fillConfig, setNameValue or
     * setType.
     */
    public String run_model = TAG_RUNMODEL_GD;    // 默认为广东模式

    public String extWeblink = null;    // 第三方扩展链接

    public String extWeblinkImage = null;    // 第三方扩展链接使用的二维码图片路径

    public int app_ui_model = 0;    // 应用界面模式: 0-默认

    /**
     * fillData copies each hr_* value only when it is above zero, so a source holding 0 or less
     * keeps the current value.
     */
    public int hr_product_name_textsize = 50;    // 医院营养模型: 商品名称字体大小

    public int hr_infob_name_en_textsize = 30;    // 医院营养模型: 英文名称字体大小

    public int hr_cqxx_textsize = 30;    // 医院营养模型: 产权信息字体大小

    public int hr_gq_width = 20;    // 医院营养模型: 过期小标签宽

    public int hr_gq_height = 15;    // 医院营养模型: 过期小标签高

    public int hr_ycg_textsize = 12;    // 医院营养模型: 优秀厂商字体大小

    public int hr_group_title_textsize = 13;    // 医院营养模型: 组合字体大小

    public int hr_fw_textsize = 10;    // 医院营养模型: 服务相关字体大小

    public int hr_xjsj_value_textsize = 12;    // 医院营养模型: 新价时间值字体大小

    public int hr_xjsj_title_textsize = 10;    // 医院营养模型: 新价时间标题字体大小

    public int hr_bz_padding_top = 50;    // 医院营养模型: 标准标志padding-top

    public int hr_bz_padding_right = 80;    // 医院营养模型: 标准标志padding-right

    public int hr_bz_image_width = 150;    // 医院营养模型: 标准标志图片大小-宽

    public int hr_bz_image_height = 300;    // 医院营养模型: 标准标志图片大小-高

    public int hr_bz_textsize = 10;    // 医院营养模型: 标准标志字体大小

    public int hr_bz_text_padding_top = 70;    // 医院营养模型: 标准标志字体padding-top

    public int hr_zc_image_width = 50;    // 医院营养模型: 执照标志图片大小-宽

    /**
     * 更新配置
     */
    public void fillConfig(LinkedTreeMap row) {

        if ( row == null ) { return ; }

        // getDeclaredFields also returns the static constants and has no guaranteed order, so the
        // order in which fields are filled is not fixed.
        Field[] fields = AdGoodConfig.class.getDeclaredFields();

        String value = "";

        try {
            for (Field field : fields) {
                field.setAccessible(true);

                String name = field.getName();

                // Only fields whose exact name is a key are touched, and absent keys keep their
                // current values. The match is case-sensitive here, unlike in setNameValue.
                if ( ! row.containsKey(name) ) {
                    continue;
                }

                // A key mapped to null throws here, and the catch below then ends the whole loop.
                value = row.get(name).toString();

                // getGenericType of a primitive prints as its bare name ("boolean", "int", "long",
                // "double"), so these tests pick primitive fields. A String field prints as a
                // class name and falls to the last branch.
                if ( field.getGenericType().toString().equalsIgnoreCase("boolean") ) {

                    // Only the text "1", in any case, gives true; "0", "true" or any other text
                    // gives false.
                    value = value.equalsIgnoreCase("1") ? "true" : "false";

                    field.set(this, Boolean.valueOf(value));

                } else if ( field.getGenericType().toString().equalsIgnoreCase("int") ) {

                    // Integer.valueOf needs plain integer text: "30" works, but "30.0" throws
                    // NumberFormatException and stops the filling.
                    field.set(this, Integer.valueOf(value));
                } else if ( field.getGenericType().toString().equalsIgnoreCase("long") ) {
                    /**
                     * timeback 以秒为单位传入, 转换为毫秒
                     */
                    if ( name.equalsIgnoreCase("timeback") ) {
                        field.set(this, Long.valueOf(value) * 1000);
                    }
                    else {
                        field.set(this, Long.valueOf(value));
                    }
                } else if ( field.getGenericType().toString().equalsIgnoreCase("double") ) {
                    field.set(this, Double.valueOf(value));
                } else {
                    // Any other field type, String included, gets the raw text. A field of a type
                    // that cannot take a String makes set throw, which ends the loop.
                    field.set(this, value);
                }
            }
        } catch (Exception e) {
            // A failure stops the loop silently: fields set before it keep their new values, and
            // the rest stay as they were.
            e.toString();
        }
    }

    /**
     * Copies a chosen set of fields from config onto this instance. Fields not assigned here keep
     * their current values, such as run_model, TYPx, WKMx, PTMx, serial_id, serial_num,
     * serial_btl, is_show_default_loading, extWeblink, extWeblinkImage and the three file paths.
     */
    public void fillData(AdGoodConfig config) {

        if ( config == null ) { return ; }

        price_fontsize = config.price_fontsize;
        grid_column_count = config.grid_column_count;
        grid_column_height = config.grid_column_height;
        timeback = config.timeback;
        vpanel_pos = config.vpanel_pos;
        vpanel_width = config.vpanel_width;
        price_fontsize = config.price_fontsize;
        price_color = config.price_color;
        category_pos = config.category_pos;
        category_item_height = config.category_item_height;
        grid_item_height_ratio = config.grid_item_height_ratio;    // 默认网格高度来自于宽度的: 0.6倍...
        IsShowProductGrid = config.IsShowProductGrid;
        AutoCheckSerialStatus = config.AutoCheckSerialStatus;
        IsShowProductPrice = config.IsShowProductPrice;
        IsShowProductQrcode = config.IsShowProductQrcode;
        IsShowProductMore = config.IsShowProductMore;
        VideoProductPosWidth = config.VideoProductPosWidth;
        hub = config.hub;
        hub_cjq = config.hub_cjq;
        name_textsize = config.name_textsize;
        desc_textsize = config.desc_textsize;
        name_color = config.name_color;
        desc_color = config.desc_color;
        isShowProductName = config.isShowProductName;
        isShowProductDesc = config.isShowProductDesc;

        // config.qrcode must not be null. A value without 'x' is treated as square, so "200" is
        // stored as "200x200", while "200x120" is kept as it is.
        if ( config.qrcode.contains("x") ) {
            qrcode = config.qrcode;
        } else {
            qrcode = config.qrcode + "x" + config.qrcode;
        }

        send_serial_pick_index = config.send_serial_pick_index;

        rev_serial_pick_index = config.rev_serial_pick_index;

        isShowCategoryToolbarBackground = config.isShowCategoryToolbarBackground;

        categoryToolbarAlpha = config.categoryToolbarAlpha;

        IsShowVpanelBackground = config.IsShowVpanelBackground;
        VpanelBackgroundAlpha = config.VpanelBackgroundAlpha;

        pickup_mult_video_model = config.pickup_mult_video_model;

        // A negative source value keeps the current one; 0 is accepted.
        if ( (config.pickup_mult_concurrent_service >= 0) ) {
            pickup_mult_concurrent_service = config.pickup_mult_concurrent_service;
        }

        onlyShowWebUrl = config.onlyShowWebUrl;

        pickdown_not_do_close_video = config.pickdown_not_do_close_video;

        // -1 means unset and keeps the current value; any other number, even a negative one, is
        // copied.
        if ( config.extWeblinkUse3ThidCheckBox != -1 ) {
            extWeblinkUse3ThidCheckBox = config.extWeblinkUse3ThidCheckBox;
        }

        if ( config.appInnerUse3ThidWebBrower != -1 ) {
            appInnerUse3ThidWebBrower = config.appInnerUse3ThidWebBrower;
        }

        speechEnable = config.speechEnable;
        speechMasterEnable = config.speechMasterEnable;
        speechMasterOnlyListEnable = config.speechMasterOnlyListEnable;

        app_ui_model = config.app_ui_model;

        /**
         * 医院营养的模型参数
         */
        if ( config.hr_product_name_textsize > 0 ) {
            // The same guard is used for every hr_* size and padding below, so a source with 0
            // never shrinks these to nothing.
            hr_product_name_textsize = config.hr_product_name_textsize;
        }
        if ( config.hr_infob_name_en_textsize > 0 ) {
            hr_infob_name_en_textsize = config.hr_infob_name_en_textsize;
        }
        if ( config.hr_cqxx_textsize > 0 ) {
            hr_cqxx_textsize = config.hr_cqxx_textsize;
        }
        if ( config.hr_gq_width > 0 ) {
            hr_gq_width = config.hr_gq_width;
        }
        if ( config.hr_gq_height > 0 ) {
            hr_gq_height = config.hr_gq_height;
        }
        if ( config.hr_ycg_textsize > 0 ) {
            hr_ycg_textsize = config.hr_ycg_textsize;
        }
        if ( config.hr_group_title_textsize > 0 ) {
            hr_group_title_textsize = config.hr_group_title_textsize;
        }
        if ( config.hr_fw_textsize > 0 ) {
            hr_fw_textsize = config.hr_fw_textsize;
        }
        if ( config.hr_xjsj_title_textsize > 0 ) {
            hr_xjsj_title_textsize = config.hr_xjsj_title_textsize;
        }
        if ( config.hr_xjsj_value_textsize > 0 ) {
            hr_xjsj_value_textsize = config.hr_xjsj_value_textsize;
        }
        if ( config.hr_zc_image_width > 0 ) {
            hr_zc_image_width = config.hr_zc_image_width;
        }
        if ( config.hr_bz_image_height > 0 ) {
            hr_bz_image_height = config.hr_bz_image_height;
        }
        if ( config.hr_bz_image_width > 0 ) {
            hr_bz_image_width = config.hr_bz_image_width;
        }
        if ( config.hr_bz_textsize > 0 ) {
            hr_bz_textsize = config.hr_bz_textsize;
        }
        if ( config.hr_bz_text_padding_top > 0 ) {
            hr_bz_text_padding_top = config.hr_bz_text_padding_top;
        }
        if ( config.hr_bz_padding_right > 0 ) {
            hr_bz_padding_right = config.hr_bz_padding_right;
        }
        if ( config.hr_bz_padding_top > 0 ) {
            hr_bz_padding_top = config.hr_bz_padding_top;
        }
    }

    /**
     * 二维码的高度
     */
    public int getQrcodeHeight() {

        // "200x120" gives height 120; a single size such as "200" is square and gives 200. 150 is
        // returned only when qrcode is null or empty.
        if ( !TextUtils.isEmpty(qrcode) ) {
            String[] size = qrcode.split("x");
            return Integer.parseInt(size[size.length - 1]);
        }

        return 150;
    }

    public int getQrcodeWidth() {

        if ( !TextUtils.isEmpty(qrcode) ) {
            // The part before the first 'x' is the width, so "200x120" gives 200 and "200" also
            // gives 200. 150 comes back only for null or empty text, and a non-numeric part throws
            // NumberFormatException.
            return Integer.parseInt(qrcode.split("x")[0]);
        }

        return 150;
    }

    public boolean isGDModel() {

        // run_model must be non-null. The match ignores case, so "GD" also counts.
        if ( run_model.equalsIgnoreCase(TAG_RUNMODEL_GD) ) {
            return true;
        }

        return false;
    }

    /**
     * Returns true for the weight run mode, or when TYPx is 1 or 2. This means a device whose
     * run_model is gd can report true from both isGDModel and isWeightModel.
     */
    public boolean isWeightModel() {

        if ( run_model.equalsIgnoreCase(TAG_RUNMODEL_WEIGHT) ) {
            return true;
        }

        if ( TYPx == 1 || TYPx == 2 ) {
            return true;
        }

        return false;
    }

    /**
     * Assigns value as a String to each field whose name matches, ignoring case. Only String
     * fields accept it: for an int, boolean or double field, set throws, the exception is dropped
     * and the search ends, so such a call changes nothing.
     */
    public void setNameValue(String name, String value) {
        Field[] fields = AdGoodConfig.class.getDeclaredFields();

        try {
            for (Field field : fields) {
                field.setAccessible(true);

                if ( !field.getName().equalsIgnoreCase(name) ) {
                    continue;
                }

                field.set(this, value);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Maps numeric type codes onto run_model: "0" gives gd, "1" or "2" gives weight, "9" gives
     * rfid_qr_br, and any other text falls back to gd. A null value leaves run_model as it is.
     */
    public void setType(String value) {

        if ( value == null  ) {
            return ;
        }

        if ( value.equalsIgnoreCase("0") ) {
            run_model = TAG_RUNMODEL_GD;
        }
        else if ( value.equalsIgnoreCase("1") || value.equalsIgnoreCase("2") ) {
            run_model = TAG_RUNMODEL_WEIGHT;
        }
        else if ( value.equalsIgnoreCase("9") ) {
            run_model = TAG_RUNMODEL_RFIDQRBR;
        } else {
            run_model = TAG_RUNMODEL_GD;
        }

    }
}

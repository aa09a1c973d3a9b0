/*
 * Edits the display settings held in AppContext.adGoods.data.config for the goods screens.
 * onCreate copies each setting into a number editor, a checkbox or a color label. saveConfig reads
 * them back, checks ranges in a fixed order, persists with AdGoods.save and closes the screen. The
 * position button writes to the config right away, and the shared color picker updates its labels,
 * while the screen is open. Without loaded config data, the screen shows a reason and closes
 * before any view is bound.
 */
package com.minotra.padshow.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;
import com.jstar.plus.R;
import com.minotra.sharedme.AppContext;
import com.minotra.sharedme.bean.AdGoods;
import com.minotra.sharedme.view.NumEditorView;

import unnamed.ConfigGoodsColorChangedListener;
import unnamed.ConfigGoodsColorClickListener;
import unnamed.ConfigGoodsColorSelectedListener;
import unnamed.ConfigGoodsFinishListener;
import unnamed.ImageUtils;

public class ConfigGoodsUIActivity extends Activity {

    /**
     * Shows the idle return time in whole seconds, while the config stores it in milliseconds; it
     * is converted on load and on save.
     */
    public NumEditorView timeoutEditor;
    public NumEditorView goodsCountEditor;
    public NumEditorView qrcodeSizeEditor;
    public NumEditorView advideoPanelWidthEditor;
    public NumEditorView goodsImageHeightEditor;
    /**
     * Fractional editor (step 0.1, one digit), read back with getDouble rather than getValue.
     */
    public NumEditorView goodsImageHeightRatioEditor;
    public NumEditorView nameTextSizeEditor;
    public NumEditorView descTextSizeEditor;
    public NumEditorView priceTextSizeEditor;
    public NumEditorView backgroundAlphaEditor;/*展品浮层透明度*/


    public CheckBox showGridCheckBox;
    public CheckBox showVpanelBackgroundCheckBox;
    public CheckBox soonPlayChangeVideoCheckBox;
    public CheckBox showNameCheckBox;
    public CheckBox showDescCheckBox;
    public CheckBox showQrcodeCheckBox;
    public CheckBox showPriceCheckBox;
    public CheckBox showMoreCheckBox;
    public CheckBox showWebCheckBox;
    public CheckBox concurrentServiceCheckBox;
    public CheckBox notCloseVideoCheckBox;
    public CheckBox extWeblinkCheckBox;
    public CheckBox speechEnableCheckBox;
    public CheckBox speechMasterEnableCheckBox;
    public CheckBox speechMasterOnlyListCheckBox;


    public TextView adInfoPositionView;

    /**
     * Null until the first showColorPicker call, which looks the view up and attaches its
     * listeners once.
     */
    public ColorPickerView colorPickerView = null;


    /**
     * Set by showColorPicker from its target argument: 0 from the price color label, 2 from the
     * description color label.
     */
    public int colorTarget = 0;

    /**
     * Static entry points the click listeners call; each forwards to the instance method on the
     * given activity.
     */
    public static void OnSaveClicked(ConfigGoodsUIActivity activity) {
        activity.saveConfig();
    }

    public static void OnVpanelPosClicked(ConfigGoodsUIActivity activity) {
        activity.cycleVpanelPos();
    }

    /**
     * Maps vpanel_pos to a label with three leading spaces: -1 gone, 0 right, 1 bottom, 2 left, 3
     * top. Any other value leaves the label blank.
     */
    public final void updateVpanelPosText() {
        String pos = "";
        // Reads the live config each time, so the label reflects cycleVpanelPos changes even
        // before save.
        int p = AppContext.adGoods.data.config.vpanel_pos;
        if (p == -1) {
            pos = String.format("%s%s", "   ", getResources().getString(R.string.text_config_option_gone));
        } else if (p == 0) {
            pos = String.format("%s%s", "   ", getResources().getString(R.string.text_config_option_right));
        } else if (p == 1) {
            pos = String.format("%s%s", "   ", getResources().getString(R.string.text_config_option_bottom));
        } else if (p == 2) {
            pos = String.format("%s%s", "   ", getResources().getString(R.string.text_config_option_left));
        } else if (p == 3) {
            pos = String.format("%s%s", "   ", getResources().getString(R.string.text_config_option_top));
        }
        adInfoPositionView.setText(pos);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_goods_ui);
        // Checked before any view binding. Without data the activity finishes here, every editor
        // and checkbox field stays null, and no click handler is set up. The toast text depends on
        // the running mode, with a general message as the fallback.
        if (AppContext.adGoods == null) {
            String reason = getResources().getString(R.string.text_no_config_data);
            if (AppContext.instance.isXlsModel()) {
                reason = getResources().getString(R.string.text_need_login_admin_config_data);
            } else if (AppContext.instance.isUsbModel()) {
                reason = getResources().getString(R.string.text_need_use_usb_config_data);
            }
            AppContext.showToast(reason);
            finish();
            return;
        }

        findViewById(R.id.close_button).setOnClickListener(new ConfigGoodsFinishListener(this));
        findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnSaveClicked(ConfigGoodsUIActivity.this);
            }
        });

        findViewById(R.id.btn_change_ad_info_position).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnVpanelPosClicked(ConfigGoodsUIActivity.this);
            }
        });

        timeoutEditor = new NumEditorView(this);
        // The cast applies to timeback before the division, so the value is truncated to whole
        // seconds: 30000 ms shows as 30 and 2500 ms as 2.
        timeoutEditor.setValue((int) AppContext.adGoods.data.config.timeback / 1000);
        timeoutEditor.setStep(1.0);
        ((LinearLayout) findViewById(R.id.layout_timeout)).addView(timeoutEditor);

        goodsImageHeightEditor = new NumEditorView(this);
        goodsImageHeightEditor.setValue(AppContext.adGoods.data.config.grid_column_height);
        ((LinearLayout) findViewById(R.id.layout_goods_image_height)).addView(goodsImageHeightEditor);

        goodsImageHeightRatioEditor = new NumEditorView(this);
        goodsImageHeightRatioEditor.setStep(0.1);
        goodsImageHeightRatioEditor.setDigitCount(1);
        goodsImageHeightRatioEditor.setValue(AppContext.adGoods.data.config.grid_item_height_ratio);
        ((LinearLayout) findViewById(R.id.layout_goods_image_height_ratio)).addView(goodsImageHeightRatioEditor);

        goodsCountEditor = new NumEditorView(this);
        goodsCountEditor.setValue(AppContext.adGoods.data.config.grid_column_count);
        goodsCountEditor.setStep(1.0);
        ((LinearLayout) findViewById(R.id.layout_goods_count)).addView(goodsCountEditor);

        qrcodeSizeEditor = new NumEditorView(this);
        // Seeded from getQrcodeWidth, while saveConfig writes the qrcode string as width "x"
        // width.
        qrcodeSizeEditor.setValue(AppContext.adGoods.data.config.getQrcodeWidth());
        ((LinearLayout) findViewById(R.id.layout_qrcode_size)).addView(qrcodeSizeEditor);

        advideoPanelWidthEditor = new NumEditorView(this);
        advideoPanelWidthEditor.setValue(AppContext.adGoods.data.config.VideoProductPosWidth);
        ((LinearLayout) findViewById(R.id.layout_advideo_panel_width)).addView(advideoPanelWidthEditor);

        showVpanelBackgroundCheckBox = (CheckBox) findViewById(R.id.showVpanelBackgroundCheckBox);
        showVpanelBackgroundCheckBox.setChecked(AppContext.adGoods.data.config.IsShowVpanelBackground);

        backgroundAlphaEditor = new NumEditorView(this);
        backgroundAlphaEditor.setStep(0.1);
        backgroundAlphaEditor.setDigitCount(1);
        backgroundAlphaEditor.setValue(AppContext.adGoods.data.config.VpanelBackgroundAlpha);
        ((LinearLayout) findViewById(R.id.layout_goods_detail_background_alpha)).addView(backgroundAlphaEditor);

        showGridCheckBox = (CheckBox) findViewById(R.id.showProductGridCheckBox);
        showGridCheckBox.setChecked(AppContext.adGoods.data.config.IsShowProductGrid);

        showQrcodeCheckBox = (CheckBox) findViewById(R.id.showQrcodeCheckbox);
        showQrcodeCheckBox.setChecked(AppContext.adGoods.data.config.IsShowProductQrcode);

        showPriceCheckBox = (CheckBox) findViewById(R.id.showPriceCheckbox);
        showPriceCheckBox.setChecked(AppContext.adGoods.data.config.IsShowProductPrice);

        // Each color label holds the color as text and shows it as its background. saveConfig
        // later reads that text, so whatever the label says is what gets stored.
        String priceColor = AppContext.adGoods.data.config.price_color;
        ((TextView)findViewById(R.id.price_color_textView)).setText(priceColor);
        ((TextView)findViewById(R.id.price_color_textView)).setBackgroundColor(ImageUtils.parseColor(priceColor));
        ((TextView) findViewById(R.id.price_color_textView)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the shared picker with target 0, starting from the label's current text.
                showColorPicker(ConfigGoodsUIActivity.this, 0,
                        ((TextView) findViewById(R.id.price_color_textView)).getText().toString());
            }
        });

        priceTextSizeEditor = new NumEditorView(this);
        priceTextSizeEditor.setValue(AppContext.adGoods.data.config.price_fontsize);
        priceTextSizeEditor.setStep(1.0);
        ((FrameLayout) findViewById(R.id.layout_price_textsize)).addView(priceTextSizeEditor);

        adInfoPositionView = (TextView)findViewById(R.id.ad_info_position_textView);
        // Needs adInfoPositionView bound on the line above, since updateVpanelPosText writes into
        // it.
        updateVpanelPosText();

        showMoreCheckBox = (CheckBox) findViewById(R.id.showMoreCheckbox);
        showMoreCheckBox.setChecked(AppContext.adGoods.data.config.IsShowProductMore);


        String nameColor = AppContext.adGoods.data.config.name_color;
        String descColor = AppContext.adGoods.data.config.desc_color;

        ((TextView)findViewById(R.id.name_color_textView)).setText(nameColor);
        ((TextView)findViewById(R.id.name_color_textView)).setBackgroundColor(ImageUtils.parseColor(nameColor));

        ((TextView)findViewById(R.id.desc_color_textView)).setText(descColor);
        ((TextView)findViewById(R.id.desc_color_textView)).setBackgroundColor(ImageUtils.parseColor(descColor));

        ((TextView) findViewById(R.id.name_color_textView)).setText(AppContext.adGoods.data.config.name_color);
        ((TextView) findViewById(R.id.name_color_textView)).setOnClickListener(new ConfigGoodsColorClickListener(this));

        ((TextView) findViewById(R.id.desc_color_textView)).setText(AppContext.adGoods.data.config.desc_color);
        ((TextView) findViewById(R.id.desc_color_textView)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same shared picker as the price label, with target 2.
                showColorPicker(ConfigGoodsUIActivity.this, 2,
                        ((TextView) findViewById(R.id.desc_color_textView)).getText().toString());
            }
        });

        showNameCheckBox = (CheckBox) findViewById(R.id.showNameCheckbox);
        showDescCheckBox = (CheckBox) findViewById(R.id.showDescCheckbox);

        showNameCheckBox.setChecked(AppContext.adGoods.data.config.isShowProductName);
        showDescCheckBox.setChecked(AppContext.adGoods.data.config.isShowProductDesc);

        nameTextSizeEditor = new NumEditorView(this);
        nameTextSizeEditor.setStep(1.0);
        nameTextSizeEditor.setValue(AppContext.adGoods.data.config.name_textsize);
        ((FrameLayout)findViewById(R.id.layout_name_textsize)).addView(nameTextSizeEditor);

        descTextSizeEditor = new NumEditorView(this);
        descTextSizeEditor.setStep(1.0);
        descTextSizeEditor.setValue(AppContext.adGoods.data.config.desc_textsize);
        ((FrameLayout)findViewById(R.id.layout_desc_textsize)).addView(descTextSizeEditor);

        soonPlayChangeVideoCheckBox = (CheckBox)findViewById(R.id.soonPlayChangeProductVideoCheckBox);
        // Inverted mapping: the box is checked when pickup_mult_video_model is 0, and saveConfig
        // writes 0 back when it is checked.
        soonPlayChangeVideoCheckBox.setChecked(AppContext.adGoods.data.config.pickup_mult_video_model == 0);

        showWebCheckBox = (CheckBox)findViewById(R.id.soonShowWebCheckbox);
        showWebCheckBox.setChecked(AppContext.adGoods.data.config.onlyShowWebUrl);

        concurrentServiceCheckBox = (CheckBox)findViewById(R.id.pickup_mult_concurrent_serviceCheckbox);
        // These int settings show checked only when the stored value is exactly 1. Any other value
        // shows unchecked and is rewritten as 0 on save.
        concurrentServiceCheckBox.setChecked(AppContext.adGoods.data.config.pickup_mult_concurrent_service == 1);

        notCloseVideoCheckBox = (CheckBox)findViewById(R.id.pickdown_not_do_close_videoCheckbox);
        notCloseVideoCheckBox.setChecked(AppContext.adGoods.data.config.pickdown_not_do_close_video == 1);

        extWeblinkCheckBox = (CheckBox)findViewById(R.id.extweblink_use_3thid_CheckBox);
        extWeblinkCheckBox.setChecked(AppContext.adGoods.data.config.extWeblinkUse3ThidCheckBox == 1);

        speechEnableCheckBox = (CheckBox)findViewById(R.id.speechEnableCheckBox);
        speechEnableCheckBox.setChecked(AppContext.adGoods.data.config.speechEnable == 1);

        speechMasterEnableCheckBox = (CheckBox)findViewById(R.id.speechMasterEnableCheckBox);
        speechMasterEnableCheckBox.setChecked(AppContext.adGoods.data.config.speechMasterEnable == 1);

        speechMasterOnlyListCheckBox = (CheckBox)findViewById(R.id.speechMasterOnlyListEnableCheckBox);
        speechMasterOnlyListCheckBox.setChecked(AppContext.adGoods.data.config.speechMasterOnlyListEnable == 1);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reads every control back into the shared config in a fixed order. At the first failed check
     * it shows a three-second snackbar and returns without closing the screen. Fields assigned
     * before that check are already changed on AppContext.adGoods, even though AdGoods.save is not
     * reached. When all checks pass it saves and finishes; with no config loaded it only finishes.
     */
    public final void saveConfig() {
        if (AppContext.adGoods != null) {
            AppContext.adGoods.data.config.grid_column_height = goodsImageHeightEditor.getValue();
            // Values of 50 or less are rejected, so 51 is the smallest accepted height.
            if (AppContext.adGoods.data.config.grid_column_height <= 50) {
                AppContext.showSnackbar(AppContext.currentActivity,"展品列表最小高度须大于等于 50 ", 3000);
                return;
            }
            AppContext.adGoods.data.config.grid_column_count = goodsCountEditor.getValue();
            if (AppContext.adGoods.data.config.grid_column_count < 1) {
                AppContext.showSnackbar(AppContext.currentActivity,"列表每行显示展品数须大于等于 1 ", 3000);
                return;
            }
            // Converts the editor's seconds back to milliseconds: 2 gives 2000 and is rejected,
            // while 3 gives 3000 and passes.
            AppContext.adGoods.data.config.timeback = 1000 * (int)timeoutEditor.getValue();
            if (AppContext.adGoods.data.config.timeback <= 2000) {
                AppContext.showSnackbar(AppContext.currentActivity,"无使用操作返回等待时间须大于等于 2 秒 ", 3000);
                return;
            }
            // A ratio of exactly 0 passes; only negative ratios are rejected.
            AppContext.adGoods.data.config.grid_item_height_ratio = (double) goodsImageHeightRatioEditor.getDouble();
            if (AppContext.adGoods.data.config.grid_item_height_ratio < 0) {
                AppContext.showSnackbar(AppContext.currentActivity,"展品图（高/宽）比例 须大于等于 0 ", 3000);
                return;
            }
            AppContext.adGoods.data.config.VideoProductPosWidth = advideoPanelWidthEditor.getValue();
            // Rejects widths of 20 or less, so 21 is the smallest accepted value.
            if (AppContext.adGoods.data.config.VideoProductPosWidth <= 20) {
                AppContext.showSnackbar(AppContext.currentActivity,"视频播放时产品信息显示宽度 须大于等于 20 ", 3000);
                return;
            }
            AppContext.adGoods.data.config.IsShowProductGrid = showGridCheckBox.isChecked();
            AppContext.adGoods.data.config.IsShowProductQrcode = showQrcodeCheckBox.isChecked();
            AppContext.adGoods.data.config.IsShowProductPrice = showPriceCheckBox.isChecked();

            // Price color and size are validated and written only while price display is on. When
            // it is off, the previous values stay in the config and an out-of-range size editor
            // does not block saving.
            if (showPriceCheckBox.isChecked()) {
                if(priceTextSizeEditor.getValue() <= 5) {
                    AppContext.showSnackbar(AppContext.currentActivity,"价格文字大小须大于等于5", 3000);
                    return;
                }
                AppContext.adGoods.data.config.price_color = ((TextView) findViewById(R.id.price_color_textView)).getText().toString();
                AppContext.adGoods.data.config.price_fontsize = priceTextSizeEditor.getValue();
            }

            AppContext.adGoods.data.config.isShowProductName = showNameCheckBox.isChecked();
            AppContext.adGoods.data.config.isShowProductDesc = showDescCheckBox.isChecked();

            // Same rule for name and description: the size must exceed 5, and color and size are
            // stored only when the matching box is checked.
            if (showNameCheckBox.isChecked()) {
                if (nameTextSizeEditor.getValue() <= 5) {
                    AppContext.showSnackbar(AppContext.currentActivity,"展品名称文字大小须大于等于5", 3000);
                    return;
                }
                AppContext.adGoods.data.config.name_color = ((TextView) findViewById(R.id.name_color_textView)).getText().toString();
                AppContext.adGoods.data.config.name_textsize = nameTextSizeEditor.getValue();
            }
            if (showDescCheckBox.isChecked()) {
                if (descTextSizeEditor.getValue() <= 5) {
                    AppContext.showSnackbar(AppContext.currentActivity,"展品描述文字大小须大于等于5", 3000);
                    return;
                }
                AppContext.adGoods.data.config.desc_color = ((TextView) findViewById(R.id.desc_color_textView)).getText().toString();
                AppContext.adGoods.data.config.desc_textsize = descTextSizeEditor.getValue();
            }

            // Checked on the editor before anything is written, so a size below 10 leaves qrcode
            // unchanged. 10 passes and is stored as "10x10".
            if (qrcodeSizeEditor.getValue() < 10) {
                AppContext.showSnackbar(AppContext.currentActivity,"二维码大小须大于等于10", 3000);
                return;
            }
            AppContext.adGoods.data.config.qrcode = qrcodeSizeEditor.getValue() + "x" + qrcodeSizeEditor.getValue();
            AppContext.adGoods.data.config.IsShowProductMore = showMoreCheckBox.isChecked();

            AppContext.adGoods.data.config.IsShowVpanelBackground = showVpanelBackgroundCheckBox.isChecked();
            // Read as a fractional value, matching the editor's one-digit, 0.1-step setup.
            AppContext.adGoods.data.config.VpanelBackgroundAlpha = backgroundAlphaEditor.getDouble();

            if (soonPlayChangeVideoCheckBox.isChecked()) {
                AppContext.adGoods.data.config.pickup_mult_video_model = 0;
            } else {
                AppContext.adGoods.data.config.pickup_mult_video_model = 1;
            }

            AppContext.adGoods.data.config.onlyShowWebUrl = showWebCheckBox.isChecked();

            if (concurrentServiceCheckBox.isChecked()) {
                AppContext.adGoods.data.config.pickup_mult_concurrent_service = 1;
            } else {
                AppContext.adGoods.data.config.pickup_mult_concurrent_service = 0;
            }

            if (notCloseVideoCheckBox.isChecked()) {
                AppContext.adGoods.data.config.pickdown_not_do_close_video = 1;
            } else {
                AppContext.adGoods.data.config.pickdown_not_do_close_video = 0;
            }
            if (extWeblinkCheckBox.isChecked()) {
                AppContext.adGoods.data.config.extWeblinkUse3ThidCheckBox = 1;
            } else {
                AppContext.adGoods.data.config.extWeblinkUse3ThidCheckBox = 0;
            }

            // Speech and terminal-master modes cannot both be on. This check runs after most other
            // settings have already been written to the config.
            if(speechEnableCheckBox.isChecked() && speechMasterEnableCheckBox.isChecked()) {
                AppContext.showSnackbar(AppContext.currentActivity,"启用演讲功能、信息终端主控不能同时勾选", 3000);
                return;
            }

            if (speechEnableCheckBox.isChecked()) {
                AppContext.adGoods.data.config.speechEnable = 1;
            } else {
                AppContext.adGoods.data.config.speechEnable = 0;
            }

            if (speechMasterEnableCheckBox.isChecked()) {
                AppContext.adGoods.data.config.speechMasterEnable = 1;
            } else {
                AppContext.adGoods.data.config.speechMasterEnable = 0;
            }
            // The only-list flag is saved whatever the master setting is.
            if (speechMasterOnlyListCheckBox.isChecked()) {
                AppContext.adGoods.data.config.speechMasterOnlyListEnable = 1;
            } else {
                AppContext.adGoods.data.config.speechMasterOnlyListEnable = 0;
            }

            // In the code shown, this is the only place the edited config is persisted; the
            // position change made by cycleVpanelPos is saved here too.
            AdGoods.save(this);
        }
        finish();
    }


    /**
     * Steps vpanel_pos through -1, 0, 1, 2, 3 and back to -1, writing straight to the shared
     * config. For example, 3 + 1 = 4 exceeds 3 and wraps to -1. A stored value below -1 only steps
     * up by one, so -3 becomes -2, which updateVpanelPosText shows as blank.
     */
    public final void cycleVpanelPos() {
        int p = AppContext.adGoods.data.config.vpanel_pos + 1;
        if (p > 3) {
            p = -1;
        }

        AppContext.adGoods.data.config.vpanel_pos = p;
        updateVpanelPosText();

    }

    /**
     * Records which color field is being edited before anything else. It binds the picker and its
     * two listeners only on the first call, so repeated opens do not stack listeners. It then
     * seeds the picker with the parsed current color and makes the picker layout visible.
     */
    public static void showColorPicker(ConfigGoodsUIActivity activity, int target, String color) {
        activity.colorTarget = target;
        if (activity.colorPickerView == null) {
            activity.colorPickerView = (ColorPickerView) activity.findViewById(R.id.color_picker_view);
            activity.colorPickerView.addOnColorChangedListener(new ConfigGoodsColorChangedListener(activity));
            activity.colorPickerView.addOnColorSelectedListener(new ConfigGoodsColorSelectedListener(activity));
        }
        // Passing false tells the library not to fire its color callbacks for this programmatic
        // change.
        activity.colorPickerView.setColor(ImageUtils.parseColor(color),false);
        activity.findViewById(R.id.layout_select_color).setVisibility(View.VISIBLE);
    }


}

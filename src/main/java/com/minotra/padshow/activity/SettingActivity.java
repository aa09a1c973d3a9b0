/*
 * Runs a settings screen that edits the shared config in AppContext.adGoods.data.config and the
 * two serial values kept as int prefs. Opening the screen copies the current values into the
 * fields and labels. The position, grid, price and QR buttons change the config in memory at each
 * click and never call AdGoods.save. The two width buttons also change it only in memory. Only the
 * save button writes the prefs, calls AdGoods.save and then relaunches the app's launch activity.
 */
package com.minotra.padshow.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jstar.plus.R;
import com.minotra.sharedme.AppContext;
import com.minotra.sharedme.bean.AdGoods;

public class SettingActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        EditText edittext_serial_num;
        EditText edittext_serial_btl;

        // The second arguments, 0 and 9600, are the defaults passed to getIntPref, and the fields
        // show whatever it returns.
        int serial_num = AppContext.getIntPref("TAG_SERIAL_NUM", 0);
        int serial_btl = AppContext.getIntPref("TAG_SERIAL_BTL", 9600);

        edittext_serial_num = (EditText) findViewById(R.id.serial_num);
        edittext_serial_btl = (EditText) findViewById(R.id.serial_btl);

        // String concatenation turns the int into field text, so 9600 becomes "9600".
        edittext_serial_num.setText("" + serial_num);
        edittext_serial_btl.setText("" + serial_btl);

        Button button_save;
        button_save = (Button) findViewById(R.id.btn_save);
        button_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The views are looked up again, so the text is read as it stands at click time
                // rather than when the screen opened.
                EditText edittext_serial_num = (EditText) findViewById(R.id.serial_num);
                EditText edittext_serial_btl = (EditText) findViewById(R.id.serial_btl);

                // Both fields must hold int text. Empty or non-numeric input is refused before
                // either pref is written.
                int serial_num;
                int serial_btl;
                try {
                    // parseInt takes a leading sign, so "-1" is accepted, while " 1" with a space
                    // throws; "0009600" parses to 9600.
                    serial_num = Integer.parseInt(edittext_serial_num.getText().toString());
                    serial_btl = Integer.parseInt(edittext_serial_btl.getText().toString());
                } catch (NumberFormatException e) {
                    AppContext.showToast("请输入数字");
                    return;
                }
                // The prefs are written first and the config copy second, and AdGoods.save then
                // runs with the toggled flags and widths already in the config.
                AppContext.putIntPref("TAG_SERIAL_NUM", serial_num);
                AppContext.putIntPref("TAG_SERIAL_BTL", serial_btl);
                // The port is opened from the config (AppContext.onReset), so the values go there too.
                AppContext.adGoods.data.config.serial_num = serial_num;
                AppContext.adGoods.data.config.serial_btl = serial_btl;
                AdGoods.save(SettingActivity.this);

                // The app's own launch intent with FLAG_ACTIVITY_CLEAR_TOP brings back the launch
                // activity and clears activities above it in the task.
                Intent i = getPackageManager().getLaunchIntentForPackage(getApplication().getPackageName());
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        Button btn_product_position = (Button) findViewById(R.id.product_detail_position_button);
        // The label follows the stored position; any value outside -1..3 matches no branch and
        // keeps the layout's text.
        int pos = AppContext.adGoods.data.config.vpanel_pos;
        if (pos == -1) {
            btn_product_position.setText("【不】显示");
        } else if (pos == 0) {
            btn_product_position.setText("显示在【右侧】");
        } else if (pos == 1) {
            btn_product_position.setText("显示在【底部】");
        } else if (pos == 2) {
            btn_product_position.setText("显示在【左侧】");
        } else if (pos == 3) {
            btn_product_position.setText("显示在【顶部】");
        }
        btn_product_position.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = AppContext.adGoods.data.config.vpanel_pos;
                // The position cycles -1, 0, 1, 2, 3 and back to -1; at 3, pos++ gives 4, which is
                // above 3 and wraps to -1.
                pos++;
                if (pos > 3) {
                    pos = -1;
                }
                // Set before the label changes, so the config and the text agree after each click;
                // btn_save stores it with the other values.
                AppContext.adGoods.data.config.vpanel_pos = pos;
                if (pos == -1) {
                    ((Button)v).setText("【不】显示");
                } else if (pos == 0) {
                    ((Button)v).setText("显示在【右侧】");
                } else if (pos == 1) {
                    ((Button)v).setText("显示在【底部】");
                } else if (pos == 2) {
                    ((Button)v).setText("显示在【左侧】");
                } else if (pos == 3) {
                    ((Button)v).setText("显示在【顶部】");
                }
            }
        });

        // finish() does not undo values the other buttons have already put into the shared config.
        View button_close = findViewById(R.id.close_button);
        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (AppContext.adGoods.data.config.IsShowProductGrid) {
            ((Button)findViewById(R.id.show_product_grid)).setText("显示商品列表");
        } else {
            ((Button)findViewById(R.id.show_product_grid)).setText("不显示商品列表");
        }
        findViewById(R.id.show_product_grid).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click inverts the flag and then picks the label from the new value, so the
                // text always names the current state.
                AppContext.adGoods.data.config.IsShowProductGrid = !AppContext.adGoods.data.config.IsShowProductGrid;
                if (AppContext.adGoods.data.config.IsShowProductGrid) {
                    ((Button)v).setText("显示商品列表");
                } else {
                    ((Button)v).setText("不显示商品列表");
                }
            }
        });

        if (AppContext.adGoods.data.config.IsShowProductPrice) {
            ((Button)findViewById(R.id.show_product_price)).setText("[显示] 商品价格");
        } else {
            ((Button)findViewById(R.id.show_product_price)).setText("【不显示】商品价格");
        }
        findViewById(R.id.show_product_price).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works like the grid toggle, but on IsShowProductPrice.
                AppContext.adGoods.data.config.IsShowProductPrice = !AppContext.adGoods.data.config.IsShowProductPrice;
                if (AppContext.adGoods.data.config.IsShowProductPrice) {
                    ((Button)v).setText("[显示] 商品价格");
                } else {
                    ((Button)v).setText("【不显示】商品价格");
                }
            }
        });

        if (AppContext.adGoods.data.config.IsShowProductQrcode) {
            ((Button)findViewById(R.id.show_product_qrcode)).setText("[显示] 商品二维码");
        } else {
            ((Button)findViewById(R.id.show_product_qrcode)).setText("【不显示】商品二维码");
        }
        findViewById(R.id.show_product_qrcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works like the grid toggle, but on IsShowProductQrcode.
                AppContext.adGoods.data.config.IsShowProductQrcode = !AppContext.adGoods.data.config.IsShowProductQrcode;
                if (AppContext.adGoods.data.config.IsShowProductQrcode) {
                    ((Button)v).setText("[显示] 商品二维码");
                } else {
                    ((Button)v).setText("【不显示】商品二维码");
                }
            }
        });

        // The width is applied only when the set button is pressed, not as the text is typed. A
        // field that does not parse as an int is refused.
        int width = AppContext.adGoods.data.config.VideoProductPosWidth;
        ((EditText)findViewById(R.id.edit_product_pos_width)).setText("" + width);
        findViewById(R.id.btn_set_product_pos_width).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable edit = ((EditText)findViewById(R.id.edit_product_pos_width)).getEditableText();
                int width;
                try {
                    width = Integer.parseInt(edit.toString());
                } catch (NumberFormatException e) {
                    AppContext.showToast("请输入数字");
                    return;
                }
                // Only the in-memory config changes here; the value is saved only when btn_save
                // runs AdGoods.save.
                AppContext.adGoods.data.config.VideoProductPosWidth = width;
            }
        });

        // The field is filled from getQrcodeWidth, but the set button stores the config's qrcode
        // string rather than a width.
        int qrcode_width = AppContext.adGoods.data.config.getQrcodeWidth();
        ((EditText)findViewById(R.id.edit_qrcode_width)).setText("" + qrcode_width);
        findViewById(R.id.btn_set_qrcode_width).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable edit = ((EditText)findViewById(R.id.edit_qrcode_width)).getEditableText();
                int qrcode_width;
                try {
                    qrcode_width = Integer.parseInt(edit.toString());
                } catch (NumberFormatException e) {
                    AppContext.showToast("请输入数字");
                    return;
                }
                // The one number is used for both sides, so 200 is stored as "200x200"; a square
                // size is the only shape this screen can set.
                AppContext.adGoods.data.config.qrcode = "" + qrcode_width + "x" + qrcode_width;
            }
        });
    }
}

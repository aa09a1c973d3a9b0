/*
 * Lets the user step a number up or down, or type it, then confirm it through a callback. It works
 * in one of two modes. Once setValue has been given a string list, the left and right buttons walk
 * data_index along that list and show the entry, stopping at both ends. Otherwise they subtract or
 * add step to the number in the field and format the result with digitCount decimals. readValue is
 * the shared parser: it turns bad text into a hint toast and null, so dec, add and confirm stop
 * quietly. The confirm button starts hidden and appears only through setConfirmButtonEnabled.
 */
package com.minotra.sharedme.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.jstar.plus.R;
import com.minotra.sharedme.AppContext;

/**
 * 数字编辑器
 */
public class NumEditorView extends FrameLayout {

    public int mWidth = LayoutParams.MATCH_PARENT;
    public int mHeight = LayoutParams.WRAP_CONTENT;
    public Context mContext = null;

    public EditText editText = null;
    public Button rightButton, leftButton, confimButton;

    /**
     * Amount that add and dec move the value by in numeric mode; set it with setStep.
     */
    public double step = 10;
    /**
     * Decimals used when formatting stepped values; 0 gives whole numbers.
     */
    public int digitCount = 0;
    /**
     * Once non-null, the buttons stay in list mode; no method here sets it back to null.
     */
    public String data[] = null;
    /**
     * Index of the list entry shown by the last list step; the step methods clamp it at the list's
     * ends.
     */
    public int data_index = 0;


    public NumEditorView(Context context, AttributeSet attrs, int defStyle, int width, int height) {
        super(context, attrs, defStyle);
        mContext = context;
        mWidth = width;
        mHeight = height;
        init();

    }

    public NumEditorView(Context context) {
        this(context, null, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public NumEditorView(Context context, int width, int height) {
        this(context, null, width, height);
    }

    public NumEditorView(Context context, AttributeSet attrs, int width, int height) {
        this(context, attrs, 0, width, height);
    }


    public void setValue(int value) {
        // Concatenation gives plain digits, e.g. 5 shows as "5".
        editText.setText(value + "");
    }

    public void setValue(Double value) {
        // Not formatted with digitCount: 5.0 shows as "5.0" and 2.5 as "2.5".
        editText.setText(value + "");
    }

    /**
     * Every entry must parse as an int. The last entry equal to value wins. If none matches,
     * data_index keeps its previous position, at most the new list's last entry, while the field
     * shows value.
     */
    public void setValue(int value, String values[]) {

        this.setValue(value);

        if (values == null) {
            return;
        }

        data = values;
        data_index = Math.min(data_index, values.length - 1);

        for (int i = 0; i < values.length; i++) {
            if (Integer.parseInt(values[i]) == value) {
                data_index = i;
            }
        }
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.num_editor_view, this, true);
        FrameLayout layout = (FrameLayout) findViewById(R.id.root_layout);
        layout.setPadding(1, 1, 1, 1);
        // Edits the root's existing params in place, then reapplies them so the new width and
        // height take effect.
        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        layoutParams.width = mWidth;
        layoutParams.height = mHeight;
        layout.setLayoutParams(layoutParams);

        leftButton = (Button) findViewById(R.id.leftButton);
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dec();
            }
        });
        rightButton = (Button) findViewById(R.id.rightButton);
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                add();
            }
        });
        confimButton = (Button) findViewById(R.id.confimButton);
        confimButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                confirm();
            }
        });
        // Hidden by default; only setConfirmButtonEnabled shows it.
        confimButton.setVisibility(View.GONE);
        editText = (EditText) findViewById(R.id.editText);
    }

    public String key = null;

    public INumEditorCallback callback = null;

    public void setCallback(INumEditorCallback callbackValue, String keyValue) {
        key = keyValue;
        callback = callbackValue;
    }

    public void setCallback(INumEditorCallback callbackValue) {
        callback = callbackValue;
    }

    private void updateUI() {
        FrameLayout layout = (FrameLayout) findViewById(R.id.root_layout);

    }

    private void add() {
        // In list mode, moves one entry forward and shows it; at the last entry the index stays
        // put and the same entry is shown again.
        if (data != null) {
            this.doNextDataIndex();
            editText.setText(data[data_index]);
        } else {
            // The field must hold a number; empty or non-numeric text leaves it unchanged.
            Double value = readValue();
            if (value == null) {
                return;
            }
            // Example: field "12", step 10, digitCount 0 gives format "%.0f" and shows "22".
            value += step;
            editText.setText(String.format(getFormatString(), value));
        }
    }

    private void dec() {
        if (data != null) {
            this.doPreDataIndex();
            editText.setText(data[data_index]);
        } else {
            Double value = readValue();
            if (value == null) {
                return;
            }
            value -= step;
            // A result below zero is refused with a toast and the field keeps its old text, e.g.
            // "5" minus step 10 would be -5; adding has no upper bound.
            if (value < 0) {
                AppContext.showToast("数值不能小于 0 ");
            } else {
                editText.setText(String.format(getFormatString(), value));
            }
        }
    }

    /**
     * Builds "%.Nf" from digitCount, e.g. 2 gives "%.2f", so 3.5 shows as "3.50".
     */
    private String getFormatString() {
        StringBuilder formatBuffer = new StringBuilder();
        formatBuffer.append("%.").append(digitCount).append("f");
        return formatBuffer.toString();
    }

    private void confirm() {

        if (callback != null) {
            // key is whatever the two-argument setCallback last stored; it stays null if only the
            // one-argument form was used. A field that holds no number is not reported.
            Double value = readValue();
            if (value == null) {
                return;
            }
            // Passes both the parsed number and the raw text, so a listener can keep the user's
            // exact digits.
            callback.onButtonClick(key, value, this.getStringValue());
        }
    }


    public void setConfirmButtonEnabled(boolean enabled, String title) {
        if (enabled) {
            confimButton.setVisibility(View.VISIBLE);
        } else {
            confimButton.setVisibility(View.GONE);
        }
        // A null or empty title keeps the button's current text.
        if (!TextUtils.isEmpty(title)) {
            confimButton.setText(title);
        }
    }

    public void setStep(double stepValue) {
        step = stepValue;
    }

    public void setDigitCount(int digitCountValue) {
        digitCount = digitCountValue;
    }

    /**
     * Truncates toward zero, e.g. 7.9 gives 7. Like getDouble, it throws NumberFormatException on
     * text that is not a number, including empty text.
     */
    public int getValue() {
        return (int) this.getDouble();
    }

    public double getDouble() {
        return Double.parseDouble(this.getStringValue());
    }

    public String getStringValue() {
        return editText.getText().toString();
    }

    /**
     * The field's number, or null with a hint when it is empty or not a number.
     */
    private Double readValue() {
        try {
            return this.getDouble();
        } catch (NumberFormatException e) {
            AppContext.showToast("请输入数字");
            return null;
        }
    }


    public interface INumEditorCallback {
        public void onButtonClick(String key, double value, String text);
    }


    private void doNextDataIndex() {
        // Example with three entries: at index 2 it goes to 3, fails the bound and steps back to
        // 2.
        data_index++;
        if (data_index >= data.length) {
            data_index--;
        }
    }

    private void doPreDataIndex() {
        // Stops at the first entry instead of going negative.
        data_index--;
        if (data_index < 0) {
            data_index = 0;
        }
    }


}

/*
 * The size given through setTextSize becomes the upper bound, and the text is refit whenever the
 * text, the width or that size changes. refitText tries sizes on a separate Paint copied from the
 * view's own paint. It steps down one pixel at a time until the text fits or the 8sp floor is
 * reached, then applies the result in pixels.
 */
package com.minotra.sharedme.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A single-line TextView that shrinks its text size until the text fits its width (down to
 * minTextSize), and grows back up to the size it was given.
 */
public class AutofitTextView extends TextView {
    public float maxTextSize;
    public float minTextSize;
    /**
     * This is a separate paint, so trial sizes never change the paint that draws the text.
     */
    private final Paint measurePaint = new Paint();

    public AutofitTextView(Context context) {
        this(context, null);
    }

    public AutofitTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutofitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        maxTextSize = getTextSize();
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8,
                context.getResources().getDisplayMetrics());
        setSingleLine();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        maxTextSize = getTextSize();
        refitText();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            refitText();
        }
    }

    public void refitText() {
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        // Before the first layout the width is zero, so nothing is measured; the refit runs again
        // when onSizeChanged reports the new width.
        if (available <= 0 || maxTextSize <= 0) {
            return;
        }
        String text = getText().toString();
        measurePaint.set(getPaint());
        float size = maxTextSize;
        measurePaint.setTextSize(size);
        while (size > minTextSize && measurePaint.measureText(text) > available) {
            // Example: maxTextSize 40px with text measuring 320px in 300px available; at 38px it
            // measures about 304px, at 37px about 296px, so the loop stops at 37px.
            size -= 1;
            measurePaint.setTextSize(size);
        }
        if (size != getTextSize()) {
            // This calls the superclass directly because this class's override would overwrite
            // maxTextSize with the shrunk size and refit again.
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}

// Stand-in for the colour picker library's view (com.flask.colorpicker.ColorPickerView), written
// from its callers: a plain grid of colour swatches (hues by lightness, plus greys). Moving a finger
// over it reports each colour to the changed listeners; lifting it reports the colour to the
// selected listeners. Picked colours keep the alpha of the colour last set.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerView extends View {
    private static final int COLUMNS = 12;
    private static final int ROWS = 5;

    private final List<OnColorChangedListener> changedListeners = new ArrayList<>();
    private final List<OnColorSelectedListener> selectedListeners = new ArrayList<>();
    private final Paint paint = new Paint();
    private int color = Color.WHITE;

    public ColorPickerView(Context context) {
        super(context);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addOnColorChangedListener(OnColorChangedListener listener) {
        changedListeners.add(listener);
    }

    public void addOnColorSelectedListener(OnColorSelectedListener listener) {
        selectedListeners.add(listener);
    }

    /** Sets the current colour; notify tells the changed listeners. */
    public void setColor(int color, boolean notify) {
        this.color = color;
        invalidate();
        if (notify) {
            for (OnColorChangedListener l : changedListeners) {
                l.onColorChanged(color);
            }
        }
    }

    /** Swatch colour at grid cell (col, row): rows 0-3 hues from light to dark, row 4 greys. */
    private int swatch(int col, int row) {
        int rgb;
        if (row == ROWS - 1) {
            int v = Math.round(255f * col / (COLUMNS - 1));
            rgb = Color.rgb(v, v, v);
        } else {
            float[] hsv = {360f * col / COLUMNS, row < 2 ? 0.4f + 0.3f * row : 1f, row < 2 ? 1f : 1f - 0.35f * (row - 2)};
            rgb = Color.HSVToColor(hsv);
        }
        return (color & 0xff000000) | (rgb & 0x00ffffff);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / (float) COLUMNS;
        float h = getHeight() / (float) ROWS;
        for (int r = 0; r < ROWS; r++) {
            for (int c = 0; c < COLUMNS; c++) {
                int s = swatch(c, r);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(s | 0xff000000);
                canvas.drawRect(c * w, r * h, (c + 1) * w, (r + 1) * h, paint);
                if (s == color) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(4);
                    paint.setColor(Color.BLACK);
                    canvas.drawRect(c * w + 2, r * h + 2, (c + 1) * w - 2, (r + 1) * h - 2, paint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        int c = Math.min(COLUMNS - 1, Math.max(0, (int) (event.getX() * COLUMNS / getWidth())));
        int r = Math.min(ROWS - 1, Math.max(0, (int) (event.getY() * ROWS / getHeight())));
        int picked = swatch(c, r);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setColor(picked, true);
                return true;
            case MotionEvent.ACTION_UP:
                setColor(picked, true);
                for (OnColorSelectedListener l : selectedListeners) {
                    l.onColorSelected(picked);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}

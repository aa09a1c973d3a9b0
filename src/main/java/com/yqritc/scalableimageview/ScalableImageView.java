package com.yqritc.scalableimageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import unnamed.Dimension;
import unnamed.MatrixCalculator;
import unnamed.Pivot;
import unnamed.ScaleMode;

/**
 * An ImageView that rebuilds its image matrix from scalableType on every layout.
 */
public class ScalableImageView extends ImageView {

    public ScaleMode scalableType = ScaleMode.NONE;

    public ScalableImageView(Context context) {
        this(context, null);
    }

    public ScalableImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScalableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without attributes the mode stays NONE and the scale type is left unchanged.
        if (attrs == null) {
            return;
        }

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.scaleStyle, 0, 0);
        if (a == null) {
            return;
        }
        int type = a.getInt(R.styleable.scaleStyle_scalableType, ScaleMode.NONE.ordinal());
        a.recycle();
        // The attribute holds a ScaleMode ordinal. A value outside that range throws here.
        scalableType = ScaleMode.values()[type];
        // MATRIX is required or setImageMatrix has no visible effect.
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }

        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        // Drawables with no intrinsic size report -1, such as a plain color, and leave the matrix
        // unchanged.
        if (drawableWidth <= 0 || drawableHeight <= 0) {
            return;
        }

        // Padding is excluded. A 200-wide view with 10 padding on each side gives 180.
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }

        Dimension viewSize = new Dimension(viewWidth, viewHeight);
        Dimension drawableSize = new Dimension(drawableWidth, drawableHeight);
        MatrixCalculator imageScale = new MatrixCalculator(viewSize, drawableSize);

        Matrix imageMatrix = null;
        // cases follow the declaration order of the scale modes
        switch (scalableType.ordinal()) {
            case 0:
                imageMatrix = new Matrix();
                imageMatrix.postScale(1.0f, 1.0f);
                break;
            case 1:
                imageMatrix = new Matrix();
                // Each axis scales on its own. A 150x50 drawable in a 300x200 view scales by 2.0
                // and 4.0.
                imageMatrix.postScale((float) viewSize.width / drawableSize.width,
                        (float) viewSize.height / drawableSize.height);
                break;

            case 2:
                imageMatrix = imageScale.fitScale(Pivot.LEFT_TOP);
                break;
            case 3:
                imageMatrix = imageScale.fitScale(Pivot.CENTER);
                break;
            case 4:
                imageMatrix = imageScale.fitScale(Pivot.RIGHT_BOTTOM);
                break;

            case 5:
                imageMatrix = imageScale.originalScale(Pivot.LEFT_TOP);
                break;
            case 6:
                imageMatrix = imageScale.originalScale(Pivot.LEFT_CENTER);
                break;
            case 7:
                imageMatrix = imageScale.originalScale(Pivot.LEFT_BOTTOM);
                break;
            case 8:
                imageMatrix = imageScale.originalScale(Pivot.CENTER_TOP);
                break;
            case 9:
                imageMatrix = imageScale.originalScale(Pivot.CENTER);
                break;
            case 10:
                imageMatrix = imageScale.originalScale(Pivot.CENTER_BOTTOM);
                break;
            case 11:
                imageMatrix = imageScale.originalScale(Pivot.RIGHT_TOP);
                break;
            case 12:
                imageMatrix = imageScale.originalScale(Pivot.RIGHT_CENTER);
                break;
            case 13:
                imageMatrix = imageScale.originalScale(Pivot.RIGHT_BOTTOM);
                break;

            case 14:
                imageMatrix = imageScale.cropScale(Pivot.LEFT_TOP);
                break;
            case 15:
                imageMatrix = imageScale.cropScale(Pivot.LEFT_CENTER);
                break;
            case 16:
                imageMatrix = imageScale.cropScale(Pivot.LEFT_BOTTOM);
                break;
            case 17:
                imageMatrix = imageScale.cropScale(Pivot.CENTER_TOP);
                break;
            case 18:
                imageMatrix = imageScale.cropScale(Pivot.CENTER);
                break;
            case 19:
                imageMatrix = imageScale.cropScale(Pivot.CENTER_BOTTOM);
                break;
            case 20:
                imageMatrix = imageScale.cropScale(Pivot.RIGHT_TOP);
                break;
            // Crop modes anchor at the given pivot.
            case 21:
                imageMatrix = imageScale.cropScale(Pivot.RIGHT_CENTER);
                break;
            case 22:
                imageMatrix = imageScale.cropScale(Pivot.RIGHT_BOTTOM);
                break;

            case 23:
                // Modes 23 to 25 never enlarge. A 100x80 drawable in a 200x200 view keeps its own
                // size, and larger drawables are fitted.
                if (drawableSize.width <= viewSize.width && drawableSize.height <= viewSize.height) {
                    imageMatrix = imageScale.originalScale(Pivot.LEFT_TOP);
                } else {
                    imageMatrix = imageScale.fitScale(Pivot.LEFT_TOP);
                }
                break;
            case 24:
                if (drawableSize.width <= viewSize.width && drawableSize.height <= viewSize.height) {
                    imageMatrix = imageScale.originalScale(Pivot.CENTER);
                } else {
                    imageMatrix = imageScale.fitScale(Pivot.CENTER);
                }
                break;
            case 25:
                if (drawableSize.width <= viewSize.width && drawableSize.height <= viewSize.height) {
                    imageMatrix = imageScale.originalScale(Pivot.RIGHT_BOTTOM);
                } else {
                    imageMatrix = imageScale.fitScale(Pivot.RIGHT_BOTTOM);
                }
                break;
        }

        // An ordinal above 25 leaves the matrix null, so the previous image matrix stays in place.
        if (imageMatrix != null) {
            setImageMatrix(imageMatrix);
        }
    }

    /**
     * The new mode is applied on the next layout pass, not immediately.
     */
    public void setScalableType(ScaleMode scalableType) {
        setScaleType(ScaleType.MATRIX);
        this.scalableType = scalableType;
    }
}

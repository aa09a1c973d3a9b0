package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;

public class CircleBorderDrawable extends ColorDrawable {
    public Paint strokePaint;
    public Paint fillPaint;
    public Paint shaderPaint;
    public float strokeWidth;

    public CircleBorderDrawable(int color) {
        super(color);

        PaintHolder strokePaintHolder = ImageUtils.obtainPaintHolder();
        this.strokePaint = strokePaintHolder.paint;
        strokePaint.setStyle(Paint.Style.STROKE);
        // strokeWidth is still zero here; draw() sizes it from the canvas width
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(0xFF9E9E9E);

        PaintHolder fillPaintHolder = ImageUtils.obtainPaintHolder();
        this.fillPaint = fillPaintHolder.paint;
        this.fillPaint.setStyle(Paint.Style.FILL);
        // Starts transparent. Each draw replaces it with getColor().
        this.fillPaint.setColor(0x00000000);

        PaintHolder shaderPaintHolder = ImageUtils.obtainPaintHolder();
        this.shaderPaint = shaderPaintHolder.paint;
        Shader mShadow = ImageUtils.createShader(26);
        this.shaderPaint.setShader(mShadow);
    }

    @Override
    public void draw(Canvas canvas) {
        // The circle is sized from canvas width alone, so height is ignored. Shadow, fill and
        // border are drawn in that order, so the gray border stays on top.
        canvas.drawColor(0);

        float mRadius = (float) canvas.getWidth() / 2f;
        // For a width of 160: radius 80, stroke 10, and all circles use radius 70, with the stroke
        // centred on that edge.
        strokeWidth = mRadius / 8f;
        this.strokePaint.setStrokeWidth(strokeWidth);
        int color = getColor();

        this.fillPaint.setColor(color);

        canvas.drawCircle(mRadius, mRadius, mRadius - strokeWidth, this.shaderPaint);

        canvas.drawCircle(mRadius, mRadius, mRadius - strokeWidth, this.fillPaint);

        canvas.drawCircle(mRadius, mRadius, mRadius - strokeWidth, this.strokePaint);
    }

    @Override
    public void setColor(int color) {
        super.setColor(color);
        // Redraws so the next draw picks up the new fill color.
        invalidateSelf();
    }
}

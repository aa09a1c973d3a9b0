package unnamed;

import android.animation.TypeEvaluator;

public class ArgbEvaluator implements TypeEvaluator {

    public static final ArgbEvaluator sInstance = new ArgbEvaluator();

    
    public static ArgbEvaluator getInstance() {
        return sInstance;
    }

    
    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        int startInt = (Integer) startValue;

        
        float startA = ((startInt >> 24) & 0xff) / 255.0f;
        float startR = ((startInt >> 16) & 0xff) / 255.0f;
        float startG = ((startInt >>  8) & 0xff) / 255.0f;
        float startB = ((startInt)       & 0xff) / 255.0f;

        // sRGB to linear
        startR = (float) Math.pow(startR, 2.2);
        startG = (float) Math.pow(startG, 2.2);
        startB = (float) Math.pow(startB, 2.2);

        
        int endInt = (Integer) endValue;

        
        float endA = ((endInt >> 24) & 0xff) / 255.0f;
        float endR = ((endInt >> 16) & 0xff) / 255.0f;
        float endG = ((endInt >>  8) & 0xff) / 255.0f;
        float endB = ((endInt)       & 0xff) / 255.0f;

        
        endR = (float) Math.pow(endR, 2.2);
        endG = (float) Math.pow(endG, 2.2);
        endB = (float) Math.pow(endB, 2.2);

        
        float a = StringUtils.interpolate(endA, startA, fraction, startA);
        float r = StringUtils.interpolate(endR, startR, fraction, startR);
        float g = StringUtils.interpolate(endG, startG, fraction, startG);
        float b = StringUtils.interpolate(endB, startB, fraction, startB);

        // linear back to sRGB
        r = (float) Math.pow(r, 1.0/2.2) * 255.0f;
        g = (float) Math.pow(g, 1.0/2.2) * 255.0f;
        b = (float) Math.pow(b, 1.0/2.2) * 255.0f;

        // Alpha is rounded from 0-1 and is never gamma-converted.
        return Math.round(a * 255) << 24 | Math.round(r) << 16
                | Math.round(g) << 8 | Math.round(b);
    }
}

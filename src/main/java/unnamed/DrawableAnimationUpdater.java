package unnamed;

import android.animation.ValueAnimator;

public class DrawableAnimationUpdater implements ValueAnimator.AnimatorUpdateListener {
        public final SpinnerDrawable drawable;
        public final SpinnerDrawable.SpinnerState state;

        public DrawableAnimationUpdater(SpinnerDrawable drawable, SpinnerDrawable.SpinnerState state) {
            this.drawable = drawable;
            this.state = state;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The cast assumes the animator produces Float values; any other value type throws
            // ClassCastException here.
            float fraction = (Float) animation.getAnimatedValue();
            drawable.updateRingColor(fraction, state);
            drawable.applyTransformation(fraction, state, false);
            // Invalidated last so the redraw sees both the new color and the new transformation.
            drawable.invalidateSelf();
        }
    }

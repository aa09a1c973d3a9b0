/*
 * Hides one image view when the animation it listens to ends, and ignores the start and repeat
 * events. The activity argument is accepted but not kept.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

public class HideOnAnimationEndListener implements Animation.AnimationListener {

    public final ImageView imageView;

    public HideOnAnimationEndListener(Activity activity, ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void onAnimationStart(Animation animation) { }

    @Override
    public void onAnimationEnd(Animation animation) {
        // GONE also frees the view's space in the layout, unlike INVISIBLE.
        imageView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) { }

}

package unnamed;

import android.app.Activity;
import android.widget.ImageView;

/**
 * Fade-out end of a placeholder image (GoodsGridActivity, Fullscreen4Activity): the image is GONE
 * once its animation ends, as HideOnAnimationEndListener does for the ad screen.
 */
public class FadeOutListener extends HideOnAnimationEndListener {

    public FadeOutListener(Activity activity, ImageView imageView) {
        super(activity, imageView);
    }
}

package unnamed;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * 下拉Layout，进度条变化
 * */
public class SwipeProgressAnimation extends Animation {
    public final SwipeRefreshLayout refreshLayout;

    public SwipeProgressAnimation(SwipeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        float targetY = refreshLayout.y;
        // Progress is y*(1 - t). With y = 0.8 it is 0.8 at t = 0 and falls linearly to 0 at t = 1.
        refreshLayout.setAnimationProgress(-targetY * interpolatedTime + targetY);
        refreshLayout.c(interpolatedTime);
    }
}

/*
 * HTTP callback that reduces the result, a List or a single SwitchImage, to a list of SwitchImage
 * and drops anything else. The pictures are appended to the activity's images list and to the
 * pager. The dot row is then rebuilt from the adapter's full count, and the auto-scroll task is
 * restarted on the activity's handler. onFinish does nothing.
 */
package unnamed;

import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.Toast;

import com.jstar.plus.R;
import com.minotra.padshow.activity.Fullscreen6Activity;
import com.minotra.sharedme.bean.Activity;
import com.minotra.sharedme.bean.impl.SwitchImage;
import com.minotra.sharedme.http.HttpCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * The carousel's picture list (home/yager_mtlist): the pictures go into the pager, one pointer dot
 * is made per picture (the first one white), and the auto-scroll starts. With no pictures, or when
 * the request fails, the screen's idle timeout is armed so that it closes.
 */
public class MtListCallback implements HttpCallBack<Activity> {

    public final Fullscreen6Activity activity;

    public MtListCallback(Fullscreen6Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result, Object... extras) {
        ArrayList<SwitchImage> items = new ArrayList<>();
        // Elements that are not SwitchImage are skipped, so a list holding only other objects
        // counts as empty.
        if (result instanceof List) {
            for (Object o : (List<?>) result) {
                if (o instanceof SwitchImage) {
                    items.add((SwitchImage) o);
                }
            }
        } else if (result instanceof SwitchImage) {
            items.add((SwitchImage) result);
        }
        if (items.isEmpty()) {
            // Sends message 4097 to timeoutHandler after 10 000 ms, the same message the failure
            // path sends.
            activity.timeoutHandler.sendEmptyMessageDelayed(4097, 10000L);
            return;
        }
        // The pictures are appended, not replaced, so a second successful call adds to those
        // already shown.
        activity.images.addAll(items);
        activity.imagePager.addImages(items);

        // Cleared first because a dot is made for every picture in the adapter, including earlier
        // ones; without this the dots would repeat.
        activity.pointerLayout.removeAllViews();
        // 3 dp converted to pixels, e.g. 9 px at density 3.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                activity.getResources().getDisplayMetrics());
        int current = activity.imagePager.getCurrentItem();
        for (int i = 0; i < activity.imagePager.getAdapter().getCount(); i++) {
            ImageView imageView = new ImageView(activity);
            imageView.setPadding(padding, padding, padding, padding);
            // Only the current item's dot is white, e.g. current 0 with 4 pictures gives white,
            // gray, gray, gray.
            imageView.setImageResource(i == current ? R.drawable.white_point : R.drawable.gray_point);
            activity.pointerLayout.addView(imageView);
        }

        // Removing first leaves a single pending autoScrollTask, so repeated calls do not stack
        // scroll timers.
        activity.handler.removeCallbacks(activity.autoScrollTask);
        activity.handler.postDelayed(activity.autoScrollTask, activity.autoScrollDelay);
    }

    @Override
    public void onFailure(Throwable error, String message) {
        // A null message falls back to the fixed text "加载失败".
        Toast.makeText(activity, message == null ? "加载失败" : message, Toast.LENGTH_SHORT).show();
        activity.timeoutHandler.sendEmptyMessageDelayed(4097, 10000L);
    }

    @Override
    public void onFinish() {
        // Both outcomes are handled above.
    }
}

/*
 * Reports the outcome of a station phone change on UserInfoAct. Success or failure each show a
 * toast, and finishing closes the loading dialog. On success the new number goes into the
 * activity's station phone field, and the server's reply body is not read.
 */
package unnamed;

import android.widget.TextView;

import com.minotra.sharedme.http.HttpCallBack;
import com.minotra.sharedme.usercenter.UserInfoAct;

/** customer/edit_station_tel result: shows the new station phone once the server took it. */
public class TelUpdateCallback implements HttpCallBack<String> {
    public final UserInfoAct activity;
    public final String newValue;

    public TelUpdateCallback(UserInfoAct act, String tel) {
        activity = act;
        newValue = tel;
    }

    @Override
    public void onFailure(Throwable e, String s) {
        activity.showToast("修改失败");
    }

    @Override
    public void onFinish() {
        activity.closeLoadingDialog();
    }

    @Override
    public void onSuccess(Object result, Object... objs) {
        activity.showToast("修改成功");
        // Shows newValue, the number that was sent, not anything taken from result.
        target().setText(newValue);
    }

    /** The station field this edit shows in. */
    public TextView target() {
        return activity.stationTelText;
    }
}

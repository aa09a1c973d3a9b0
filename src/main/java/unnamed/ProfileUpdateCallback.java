/*
 * Handles an HTTP callback carrying newName. On failure it shows a failure toast; on success it
 * shows a success toast and writes newName into the activity's stationNameText. onFinish does
 * nothing.
 */
package unnamed;

import com.minotra.sharedme.http.HttpCallBack;
import com.minotra.sharedme.usercenter.UserInfoAct;

public class ProfileUpdateCallback implements HttpCallBack<String> {
    public final UserInfoAct activity;
    public final String newName;

    public ProfileUpdateCallback(UserInfoAct act, String newName) {
        super();
        activity = act;
        this.newName = newName;
    }

    @Override
    public void onFailure(Throwable e, String s) {
        activity.showToast("修改失败");
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onSuccess(Object result, Object... objs) {
        activity.showToast("修改成功");
        activity.stationNameText.setText(newName);
    }
}

package unnamed;

import com.minotra.sharedme.http.HttpCallBack;
import com.minotra.sharedme.usercenter.UserInfoAct;

/** customer/edit_station_tel result: shows the new station phone once the server took it. */
public class TelUpdateCallback implements HttpCallBack<String> {
    public final UserInfoAct activity;
    public final String newTel;

    public TelUpdateCallback(UserInfoAct act, String tel) {
        activity = act;
        newTel = tel;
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
        activity.stationTelText.setText(newTel);
    }
}

package unnamed;

import com.minotra.sharedme.http.HttpCallBack;
import com.minotra.sharedme.usercenter.UserInfoAct;

/** customer/edit_station_addr result: shows the new station address once the server took it. */
public class AddrUpdateCallback implements HttpCallBack<String> {
    public final UserInfoAct activity;
    public final String newAddr;

    public AddrUpdateCallback(UserInfoAct act, String addr) {
        activity = act;
        newAddr = addr;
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
        activity.stationAddrText.setText(newAddr);
    }
}

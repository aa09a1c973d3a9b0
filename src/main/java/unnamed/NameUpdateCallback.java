/*
 * Runs when the name edit request answers. On success the stored User is reloaded, given
 * nameText's text and activity.gender, and saved back. On failure the message is toasted. Either
 * way, onFinish closes the loading dialog.
 */
package unnamed;

import com.minotra.sharedme.AppContext;
import com.minotra.sharedme.bean.User;
import com.minotra.sharedme.usercenter.UserInfoAct;

import com.minotra.sharedme.http.HttpCallBack;

/** users/editname result: keeps the shown name and gender as the user's, and says so. */
public class NameUpdateCallback implements HttpCallBack<Object> {
    public final UserInfoAct activity;

    public NameUpdateCallback(UserInfoAct act) {
        activity = act;
    }

    @Override
    public void onSuccess(Object result, Object... objs) {
        UserPreferences preferences = new UserPreferences(activity.getApplicationContext());
        // The user is read fresh from preferences, so the other stored fields are kept when it is
        // saved back.
        User user = preferences.loadUser();
        user.real_name = activity.nameText.getText().toString();
        user.gender = activity.gender;
        preferences.saveUser(user);
        // A null result is shown as empty text.
        activity.showSaveResult(result == null ? "" : result.toString());
    }

    @Override
    public void onFailure(Throwable e, String s) {
        activity.showToast(s);
    }

    @Override
    public void onFinish() {
        activity.closeLoadingDialog();
    }
}

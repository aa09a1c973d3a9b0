/*
 * Checks the two fields, then builds an HttpClent POST whose "data" node is parsed as a User and
 * reported back to this activity through HttpCallBack. On success the user is saved in
 * UserPreferences and announced through LoginStateNotifier, and the screen finishes with
 * RESULT_OK. onFinish closes the loading dialog that is opened after the request is sent.
 */
package com.minotra.sharedme.usercenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.jstar.plus.R;
import com.minotra.sharedme.bean.User;
import com.minotra.sharedme.http.HttpCallBack;
import com.minotra.sharedme.http.HttpClent;
import com.minotra.sharedme.impl.BaseActivity;

import unnamed.InjectView;
import unnamed.LoginStateNotifier;
import unnamed.UserPreferences;

/**
 * 注册: posts the mobile number and password to users/register; the user the server returns is
 * signed in and RESULT_OK tells LoginAct to close.
 */
public class RegisterAct extends BaseActivity implements HttpCallBack<User> {

    @InjectView
    public EditText mobileEdit;

    @InjectView
    public EditText passwordEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addView(R.layout.act_register);
        setTitle("注册");
        setButtonText(btnRight2, "提交");
    }

    @Override
    public void btnright2Click() {
        // The mobile is trimmed but the password is kept as typed, so spaces around the password
        // count toward it. A mobile made only of spaces fails the empty check.
        String mobile = mobileEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(password)) {
            showToast("编辑项不能为空");
            return;
        }
        HttpClent<User> client = new HttpClent<User>(getApplicationContext());
        client.setUrlPath("users/register");
        client.addParam("mobile", mobile);
        client.addParam("password", password);
        client.addNode("data", User.class);
        client.setHttpCallBack(this);
        client.sendPostRequest();
        showLoadingDialog("正在注册，请稍候！");
    }

    @Override
    public void onSuccess(Object result, Object... extras) {
        User user = (User) result;
        // When the returned user has no mobile, the trimmed number from the field is used, so the
        // saved user still carries one.
        if (TextUtils.isEmpty(user.mobile)) {
            user.mobile = mobileEdit.getText().toString().trim();
        }
        new UserPreferences(getApplicationContext()).saveUser(user);
        LoginStateNotifier.getInstance().notifyLogin(user);
        showToast("注册成功");
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onFailure(Throwable error, String message) {
        showToast(message);
    }

    @Override
    public void onFinish() {
        closeLoadingDialog();
    }
}

/*
 * Shows the password reset screen and handles HttpCallBack results. A failure shows its message,
 * every finished request closes the loading dialog, and success shows a toast and finishes with
 * RESULT_OK.
 */
package com.minotra.sharedme.usercenter;

import android.os.Bundle;

import com.jstar.plus.R;
import com.minotra.sharedme.http.HttpCallBack;
import com.minotra.sharedme.impl.BaseActivity;

public class ReSetPassWord extends BaseActivity implements HttpCallBack<Object>
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        addView(R.layout.act_resetpasswork);
        setTitle("密码重置");
    }

    @Override
    public void onFailure(Throwable arg0, String message)
    {
        showToast(message);
    }

    @Override
    public void onFinish()
    {
        closeLoadingDialog();
    }

    /**
     * The response content is ignored; only the fact that the request succeeded matters.
     */
    @Override
    public void onSuccess(Object obj, Object... obj2)
    {
        showToast("修改成功");
        setResult(RESULT_OK);
        finish();
    }
}

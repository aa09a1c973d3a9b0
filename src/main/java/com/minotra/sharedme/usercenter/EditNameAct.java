/*
 * Edits one line of text. onCreate fills the field from the "name" extra. The save button returns
 * the text to the caller with RESULT_OK, or, when the field is empty, shows a toast and leaves the
 * screen open.
 */
package com.minotra.sharedme.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.jstar.plus.R;
import com.minotra.sharedme.impl.BaseActivity;

import unnamed.InjectView;

public class EditNameAct extends BaseActivity
{

    @InjectView
    public EditText nameEdit;

    @Override
    public void btnright2Click()
    {
        // Only zero-length text is refused: a single space passes TextUtils.isEmpty and is
        // returned as the result.
        if (TextUtils.isEmpty(nameEdit.getText().toString()))
        {
            showToast("编辑项不能为空");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("name", nameEdit.getText().toString());
        intent.putExtra("addr", nameEdit.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addView(R.layout.act_editname);
        setButtonText(btnRight2, "保存");
        setTitle("编辑");
        nameEdit.setText(getIntent().getStringExtra("name"));
    }

}

/*
 * Builds one clickable table row without being a view itself. The constructor inflates the row
 * layout with no parent and gives it full-width, content-height LinearLayout params. Callers then
 * add getLayout() to their own container. setText stores a title and code and shows the title; a
 * tap on that text reports both to the callback. setTitle shows or hides a separate header block
 * made of three text views.
 */
package com.minotra.sharedme.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jstar.plus.R;

public class TableCellBaseView {

    public Context mContext = null;

    public View view = null;

    public TextView mActionText = null;


    public TableCellBaseView(Context context) {
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflating with a null parent drops the root's layout params from the file, so params are
        // set explicitly on the next lines.
        view = inflater.inflate(R.layout.view_table_cell_base, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        mActionText = (TextView) view.findViewById(R.id.action_text);

        mActionText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // Reads title and code at click time, so the latest setText wins; before any
                    // setText both are null.
                    callback.onClick(title, code);
                }
            }
        });
    }

    public String code = null;
    public String title = null;

    public void setText(String titleValue, String codeValue) {
        code = codeValue;
        title = titleValue;
        mActionText.setText(title);
    }

    public void setTitleLeft(int paddingLeft) {
        // Changes only the left padding and keeps the other three sides.
        mActionText.setPadding(paddingLeft, mActionText.getPaddingTop(), mActionText.getPaddingRight(), mActionText.getPaddingBottom());
    }

    public void setTitleTextColor(int color) {
        mActionText.setTextColor(color);
    }

    public void setTitleTextSize(float size) {
        mActionText.setTextSize(size);
    }

    public ITableCellBaseViewCallback callback = null;

    public void setCallback(ITableCellBaseViewCallback callbackValue) {
        callback = callbackValue;
    }

    public interface ITableCellBaseViewCallback {
        public void onClick(String title, String code);
    }

    public View getLayout() {
        return view;
    }

    public void setTitle(String titleValue, boolean visible) {
        // Hiding leaves the header text as it is; showing always replaces it with titleValue.
        if (visible) {
            ((TextView) view.findViewById(R.id.span_textview)).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.title_textview)).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.title_line)).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.title_textview)).setText(titleValue);
        } else {
            ((TextView) view.findViewById(R.id.span_textview)).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.title_textview)).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.title_line)).setVisibility(View.GONE);
        }
    }
}

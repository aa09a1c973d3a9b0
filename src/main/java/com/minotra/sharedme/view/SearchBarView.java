/*
 * Wraps a search field and a clear button, forwarding their events to one OnSearchListener. A
 * touch on the field sets isCanEditKeyword, requests focus and fires the focus listener by hand.
 * Enter reports the current text as a search. The clear button empties the field, drops its focus,
 * reports the clear and resets isCanEditKeyword. setText fills the field from code and runs a
 * search at once.
 */
package com.minotra.sharedme.view;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.jstar.plus.R;

/**
 * A search input with a clear button that reports search, clear and focus
 * changes to an {@link OnSearchListener}.
 */
@SuppressWarnings("deprecation")
public class SearchBarView extends FrameLayout implements View.OnClickListener {
	public static final String TAG = "EditDelText";
	public Context mContext;
	public EditText mEditText;
	public ImageButton mClearButton;
	public OnSearchListener mOnSearchListener;

	/**
	 * Mirrors the value last passed to setCanEditKeyword, which also feeds the field's focusable
	 * flag.
	 */
	public boolean isCanEditKeyword;

	public SearchBarView(Context context) {
		this(context, null);
	}

	public SearchBarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SearchBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		isCanEditKeyword = false;
		init();
	}


	/**
	 * Turns focus changes into onEntryFocus or onExitFocus calls; with no listener set they are
	 * dropped.
	 */
	public OnFocusChangeListener onFocusChangeEvent =new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(mOnSearchListener != null){
                if (!hasFocus) {
                    mOnSearchListener.onExitFocus();
                } else {
                    mOnSearchListener.onEntryFocus();
                }
            }
        }
    };

	private void init() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.searchbar_view, this, true);

		this.mEditText = (EditText) findViewById(R.id.search_edit_text);
		this.mEditText.setHint("全部");
		this.mClearButton = (ImageButton) findViewById(R.id.search_clear_btn);
		this.mClearButton.setOnClickListener(this);

		setCanEditKeyword(false);
		this.mEditText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acts only on the key-down of Enter, so one press searches once. Without a
				// listener it returns false and leaves the key to the field.
				if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
					if (mOnSearchListener != null) {
						mOnSearchListener.onSearch(getText());
						return true;
					}
				}
				return false;
			}
		});
		this.mEditText.setOnFocusChangeListener(onFocusChangeEvent);
		this.mEditText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns false at the end so the field's own touch handling still runs after
				// this.
				setCanEditKeyword(true);
				mEditText.requestFocus();

				android.view.View.OnFocusChangeListener listener = mEditText.getOnFocusChangeListener();

				// getOnFocusChangeListener returns the onFocusChangeEvent set above. Calling it
				// directly makes onEntryFocus fire on every touch, even when the field already had
				// focus and no focus change occurs.
				listener.onFocusChange(mEditText, true);
				return false;
			}
		});
		this.mEditText.clearFocus();
	}

	/**
	 * Returns the field's current text, or null when it has no editable text.
	 */
	public String getText() {

		Editable editableText = mEditText.getEditableText();
		if (editableText != null) {
			return editableText.toString();
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.search_clear_btn) {
			// The field is emptied and unfocused before onClear runs, so the listener sees an
			// empty field.
			mEditText.setText("");
			mEditText.clearFocus();

			mOnSearchListener.onClear();

			setCanEditKeyword(false);
		}
	}

	public void setCanEditKeyword(boolean state) {
		isCanEditKeyword = state;
		mEditText.setFocusable(isCanEditKeyword);
		mEditText.setFocusableInTouchMode(true);
	}

	public void setOnSearchListener(OnSearchListener onSearchListener) {
		mOnSearchListener = onSearchListener;
	}

	public interface OnSearchListener {
		void onSearch(String keyword);

		void onClear();

		void onEntryFocus();

		void onExitFocus();
	}



    /**
     * Puts the value in the field and reports it through onSearch right away, leaving the field
     * without focus afterwards.
     */
    public void setText(String value){
        mEditText.setText(value);
        mEditText.requestFocus();
        mOnSearchListener.onSearch(getText());
        mEditText.clearFocus();
    }

}

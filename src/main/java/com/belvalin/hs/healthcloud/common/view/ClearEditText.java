/*
 * Adds a clear icon to a text field and empties the field when a tap is released over that icon.
 * The icon shows only while the field is enabled and has text; focus changes also require focus.
 * The view registers itself as its own focus listener and text listener. Calls to
 * setOnFocusChangeListener are stored in a field that onFocusChange calls after updating the icon.
 */
package com.belvalin.hs.healthcloud.common.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.belvalin.hs.healthcloud.common.AppResources;

/**
 * 带有删除全部文字功能的EditText
 */
public class ClearEditText extends EditText implements TextWatcher, View.OnFocusChangeListener {

    /**
     * The clear icon is kept even while hidden, so it can be restored and its width used for the
     * hit test.
     */
    private Drawable mClearDrawable;
    private OnFocusChangeListener mOnFocusChangeListener;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Index 2 is the right drawable. One set in XML is reused as the clear icon; otherwise a
        // packaged cancel icon is loaded. The bounds are set because setCompoundDrawables draws
        // with the bounds it is given.
        Drawable drawableRight = getCompoundDrawables()[2];
        if (drawableRight == null) {
            mClearDrawable = this.getResources().getDrawable(AppResources.Drawable2.ic_search_cancel);
        } else {
            mClearDrawable = drawableRight;
        }
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        setClearIconVisible(false);
        // Calls super so that this view stays the real focus listener; the overridden setter below
        // only stores the caller's listener.
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Acts only while the icon is shown. The hit zone is the icon's width just left of the
        // right padding: width 300, padding 10 and icon 24 give x between 266 and 290 on
        // ACTION_UP. Clearing the text triggers onTextChanged, which hides the icon.
        if (getCompoundDrawables()[2] != null) {
            boolean tappedX = event.getAction() == MotionEvent.ACTION_UP
                    && event.getX() > getWidth() - getPaddingRight() - mClearDrawable.getIntrinsicWidth()
                    && event.getX() < getWidth() - getPaddingRight();
            if (tappedX) {
                setText("");
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        setClearIconVisible(this.isEnabled() && hasFocus && getText().length() > 0);
        if (mOnFocusChangeListener != null) {
            mOnFocusChangeListener.onFocusChange(v, hasFocus);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Unlike onFocusChange, text edits show the icon without checking for focus.
        setClearIconVisible(this.isEnabled() && s.length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    protected void setClearIconVisible(boolean visible) {
        Drawable rightDrawable = visible ? mClearDrawable : null;
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
                rightDrawable, getCompoundDrawables()[3]);
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener focusChangeListener) {
        this.mOnFocusChangeListener = focusChangeListener;
    }
}

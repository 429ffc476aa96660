package com.belvalin.hs.healthcloudcp.patient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Input field that lets go of its focus when BACK closes the soft keyboard, so no cursor is left
 * blinking in a field the user has finished with.
 */
public class ClearFocusEditTextView extends EditText {

    public ClearFocusEditTextView(Context context) {
        super(context);
    }

    public ClearFocusEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClearFocusEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * BACK still reaches the keyboard and the activity afterwards; this only hides the keyboard and
     * drops the focus on the way.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
            clearFocus();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}

/*
 * Stacks a multi-line text field over a counter of typed characters against a limit. The
 * constructor reads the limit from the layout before init builds the views, because init uses it
 * for both the length filter and the counter text. On every text change, whether typed or set
 * through setText, the watcher updates the counter first. It then passes the whole text to the
 * listener if one is set.
 */
package com.belvalin.hs.healthcloudcp.patient.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 限制字数的多行输入框，右下角显示已输入字数，例如 "12/200"。The limit is android:maxLength from the
 * layout, 200 when it is not set.
 */
public class WordLimitEditTextView extends LinearLayout {

    private static final int DEFAULT_MAX_LENGTH = 200;

    private EditText editText;
    private TextView countView;
    private int maxLength;
    private TextChangeListener textChangeListener;

    public WordLimitEditTextView(Context context) {
        this(context, null);
    }

    public WordLimitEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Asks for android:maxLength alone, so index 0 of the array is that attribute, with 200
        // when the layout leaves it out.
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.maxLength});
        maxLength = array.getInt(0, DEFAULT_MAX_LENGTH);
        // The styled-attribute array must be recycled once it has been read.
        array.recycle();
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);

        editText = new EditText(context);
        editText.setGravity(Gravity.TOP | Gravity.START);
        editText.setMinLines(3);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // The filter cuts any input down to maxLength characters, so the counter never shows more
        // than the limit.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        countView = new TextView(context);
        countView.setGravity(Gravity.END);
        countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addView(countView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Fills the counter before any text arrives, showing 0/200 when the attribute is absent.
        updateCount(0);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts the Editable's chars, so a character made of a surrogate pair counts as
                // two.
                updateCount(s.length());
                if (textChangeListener != null) {
                    textChangeListener.onTextChange(s.toString());
                }
            }
        });
    }

    private void updateCount(int length) {
        countView.setText(length + "/" + maxLength);
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    /**
     * false makes the text read-only.
     */
    public void setEnable(boolean enable) {
        // Only the field is disabled; the counter keeps its last value.
        editText.setEnabled(enable);
    }

    public void setTextChangedListener(TextChangeListener listener) {
        textChangeListener = listener;
    }

    public interface TextChangeListener {
        void onTextChange(String text);
    }
}

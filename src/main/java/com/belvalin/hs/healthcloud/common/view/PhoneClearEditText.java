/*
 * Rewrites the text into 3-4-4 groups after each change and puts the cursor after the same digit
 * it followed before. The formatting flag stops the nested afterTextChanged that its own replace
 * triggers from formatting again.
 */
package com.belvalin.hs.healthcloud.common.view;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;

/**
 * 手机号输入框：带清除按钮，按 3-4-4 用空格分隔显示（如 138 0013 8000），取值时需去掉空格
 */
public class PhoneClearEditText extends ClearEditText {

    private boolean formatting;

    public PhoneClearEditText(Context context) {
        super(context);
    }

    public PhoneClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhoneClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        if (formatting) {
            return;
        }
        String text = s.toString();
        // Digits left of the cursor, so the cursor stays after the same digit once spaces move.
        int cursor = getSelectionEnd() < 0 ? text.length() : Math.min(getSelectionEnd(), text.length());
        // For "138 0013" with the cursor at 8, this counts 7 digits before the cursor.
        int digitsBeforeCursor = text.substring(0, cursor).replace(" ", "").length();
        // Only spaces are stripped. Any other character is grouped as if it were a digit.
        String digits = text.replace(" ", "");
        StringBuilder formatted = new StringBuilder();
        int newCursor = 0;
        for (int i = 0; i < digits.length(); i++) {
            // Spaces go before the 4th and 8th characters, so "13800138000" becomes "138 0013
            // 8000". Characters past the 11th extend the last group.
            if (i == 3 || i == 7) {
                formatted.append(' ');
            }
            formatted.append(digits.charAt(i));
            // If the cursor was before every digit, newCursor stays 0.
            if (i + 1 == digitsBeforeCursor) {
                newCursor = formatted.length();
            }
        }
        // Skipping unchanged text avoids a needless replace and selection reset on each keystroke.
        if (!formatted.toString().equals(text)) {
            formatting = true;
            s.replace(0, s.length(), formatted);
            formatting = false;
            setSelection(Math.min(newCursor, s.length()));
        }
    }
}

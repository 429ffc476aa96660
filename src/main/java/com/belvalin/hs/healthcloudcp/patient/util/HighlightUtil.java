/*
 * Turns a plain string into styled text for search results by scanning it for a keyword and adding
 * a colour span over each match.
 */
package com.belvalin.hs.healthcloudcp.patient.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

/**
 * 搜索结果中关键字高亮
 */
public class HighlightUtil {

    /**
     * 把 text 中每一处 keyword 标成 color 色；text 为 null 时返回空内容，keyword 为空时原样返回
     */
    public static SpannableStringBuilder highlightKeyword(String text, String keyword, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) {
            return builder;
        }
        int start = text.indexOf(keyword);
        while (start >= 0) {
            builder.setSpan(new ForegroundColorSpan(color), start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The next search starts after the end of this match, so matches never overlap: "aaa"
            // with keyword "aa" colours only the first two characters.
            start = text.indexOf(keyword, start + keyword.length());
        }
        return builder;
    }
}

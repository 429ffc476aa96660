package com.belvalin.hs.healthcloudcp.patient.util;

import android.text.TextUtils;

/**
 * 证件号码脱敏显示
 */
public class CardNumberMasker {

    /**
     * Replaces count characters from index start with '*'. An 18-digit ID with (4, 10) keeps the
     * first 4 and the last 4, for example "1101**********1234". A shorter number is starred up to
     * its end; null or empty is returned as it is.
     */
    public static String mask(int start, int count, String number) {
        if (TextUtils.isEmpty(number) || number.length() <= start) {
            return number;
        }
        int end = Math.min(number.length(), start + count);
        StringBuilder builder = new StringBuilder(number.substring(0, start));
        for (int i = start; i < end; i++) {
            builder.append('*');
        }
        builder.append(number.substring(end));
        return builder.toString();
    }
}

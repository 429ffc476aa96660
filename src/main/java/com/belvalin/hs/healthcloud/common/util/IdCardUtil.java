package com.belvalin.hs.healthcloud.common.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Checks and formatting of ID card numbers, certificate numbers, mobiles and passwords.
 */
public class IdCardUtil {

    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] ID_CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    private static final String[] COMMON_PASSWORDS = {"password1", "passw0rd", "qwerty123", "qwe123", "woaini1314", "iloveyou1"};

    /**
     * 18 位居民身份证号：出生日期有效且校验码正确（末位 X 不区分大小写）
     */
    public static boolean isValidIdCard(String idCard) {
        if (idCard == null || !idCard.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        format.setLenient(false);
        try {
            Date birthday = format.parse(idCard.substring(6, 14));
            if (birthday.after(new Date())) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return ID_CHECK_CODES[sum % 11] == Character.toUpperCase(idCard.charAt(17));
    }

    /**
     * "男" or "女" from the sequence digit of an 18- or 15-digit ID number, "" otherwise.
     */
    public static String getGender(String idCard) {
        int index;
        if (idCard != null && idCard.length() == 18) {
            index = 16;
        } else if (idCard != null && idCard.length() == 15) {
            index = 14;
        } else {
            return "";
        }
        char c = idCard.charAt(index);
        if (!Character.isDigit(c)) {
            return "";
        }
        return (c - '0') % 2 == 1 ? "男" : "女";
    }

    /**
     * 证件号码格式不正确：6 到 20 位字母或数字以外的内容
     */
    public static boolean isIllegalNumber(String number) {
        return number == null || !number.matches("[0-9A-Za-z]{6,20}");
    }

    public static boolean isLettersOrDigits(String text) {
        return text != null && text.matches("[0-9A-Za-z]+");
    }

    /**
     * 手机号：1 开头的 11 位数字
     */
    public static boolean isValidMobile(String mobile) {
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }

    /**
     * "13800000000" -> "138 0000 0000". Text that is not 11 characters long is returned as it is.
     */
    public static String formatMobile(String mobile) {
        if (mobile == null || mobile.length() != 11) {
            return mobile;
        }
        return mobile.substring(0, 3) + " " + mobile.substring(3, 7) + " " + mobile.substring(7);
    }

    /**
     * "13800000000" -> "138****0000"
     */
    public static String hideMobile(String mobile) {
        if (mobile == null || mobile.length() < 11) {
            return mobile;
        }
        return mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
    }

    /**
     * Keeps the first 4 and last 4 characters and stars out the rest.
     */
    public static String formatIdCard(String idCard) {
        if (idCard == null || idCard.length() <= 8) {
            return idCard;
        }
        StringBuilder builder = new StringBuilder(idCard.substring(0, 4));
        for (int i = 4; i < idCard.length() - 4; i++) {
            builder.append('*');
        }
        return builder.append(idCard.substring(idCard.length() - 4)).toString();
    }

    /**
     * 6-16 位字母和数字的组合
     */
    public static boolean isValidPassword(String password) {
        return password != null && password.matches("(?=.*[0-9])(?=.*[A-Za-z])[0-9A-Za-z]{6,16}");
    }

    /**
     * 弱密码：a common password, or one letter run and one digit run that are each a repeated or
     * consecutive sequence, e.g. "abc123", "a123456", "aaa111", "123abc".
     */
    public static boolean isWeakPassword(String password) {
        if (password == null) {
            return true;
        }
        String lower = password.toLowerCase(Locale.ROOT);
        for (String common : COMMON_PASSWORDS) {
            if (common.equals(lower)) {
                return true;
            }
        }
        String letters = lower.replaceAll("[^a-z]", "");
        String digits = lower.replaceAll("[^0-9]", "");
        boolean twoRuns = lower.equals(letters + digits) || lower.equals(digits + letters);
        return twoRuns && isSimpleRun(letters) && isSimpleRun(digits);
    }

    /**
     * All characters equal, or each one more (or each one less) than the one before.
     */
    private static boolean isSimpleRun(String run) {
        boolean same = true, up = true, down = true;
        for (int i = 1; i < run.length(); i++) {
            int step = run.charAt(i) - run.charAt(i - 1);
            same &= step == 0;
            up &= step == 1;
            down &= step == -1;
        }
        return same || up || down;
    }

    /**
     * The longest prefix whose bytes (platform charset) fit in maxBytes; characters are never split.
     */
    public static String truncateByBytes(String text, int maxBytes) {
        if (text == null) {
            return null;
        }
        int bytes = 0;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            int len = new String(Character.toChars(cp)).getBytes().length;
            if (bytes + len > maxBytes) {
                return text.substring(0, i);
            }
            bytes += len;
            i += Character.charCount(cp);
        }
        return text;
    }

    /**
     * Text for the log: long text is cut to its first 500 characters.
     */
    public static String toLogText(String text) {
        if (text != null && text.length() > 500) {
            return text.substring(0, 500) + "...(" + text.length() + ")";
        }
        return text;
    }

    /**
     * MD5 of text in hex, used as a file name.
     */
    public static String encode(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(text.hashCode());
        } catch (java.io.UnsupportedEncodingException e) {
            return String.valueOf(text.hashCode());
        }
    }
}

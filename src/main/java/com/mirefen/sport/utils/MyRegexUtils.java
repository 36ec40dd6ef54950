/*
 * Checks strings with regular expressions: emptiness, digits only, signed decimals, zero, grade
 * IDs and several numeric ranges. Each pattern check uses String.matches, which must match the
 * whole string, so the patterns need no anchors. A null element throws in every method except
 * checkParametersHasEmpty, where TextUtils.isEmpty treats null as empty.
 */
package com.mirefen.sport.utils;

import android.text.TextUtils;

public final class MyRegexUtils {

    /**
     * Optional sign, digits, then an optional fraction: "-3.5" and "+12" match, but "3." and ".5"
     * do not.
     */
    public static final String VALUE_REGEX = "[-+]?\\d+(\\.\\d+)?";

    /**
     * 校验String参数中是否有空字符串
     *
     * @param args
     * @return
     */
    public static boolean checkParametersHasEmpty(String... args) {
        for (String string : args) {
            if (TextUtils.isEmpty(string)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 校验String参数中是否都为数字
     *
     * @param args
     * @return 都为数字返回false
     */
    public static boolean checkParametersHasString(String... args) {
        for (String string : args) {
            // Returns true as soon as one argument has a non-digit character or is empty, so "12a"
            // or "" both return true.
            if (!string.matches("\\d+")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 校验String参数中是否都为数字
     *
     * @param args
     * @return 都为数字返回true
     */
    public static boolean checkIsDigit(String... args) {
        for (String string : args) {
            if (!string.matches("\\d+")) {
                return false;
            }
        }
        return true;
    }

    /**
     * 校验String参数中是否都为浮点数或整数
     *
     * @param values
     * @return
     */
    public static boolean checkIsValue(String... values) {
        for (String value : values) {
            if (!value.matches("^" + VALUE_REGEX + "$")) {
                return false;
            }
        }
        return true;
    }

    public static boolean checkIsZero(String s) {
        // Accepts "0" or zeros around a dot such as "0.00" or "00.0"; "00", "0." and "-0" are
        // rejected.
        return s.matches("0+\\.0+|0");
    }

    /**
     * 校验标准年级号
     *
     * @param args
     * @return
     */
    public static boolean checkIsStanardGradeId(String... args) {
        for (String gradeId : args) {
            // Because the whole string must match, this accepts 11–16, 21–23, 31–33, 41–43, 44,
            // 3–6 and 3.5, 4.5, 5.5, 6.5.
            if (!gradeId.matches("^1[1-6]|[2-4][1-3]|44|[3-6]|[3-6]\\.5$")) {
                return false;
            }
        }
        return true;
    }

    /**
     * 校验儿童年级号
     *
     * @param gradeId
     * @return
     */
    public static boolean checkIsChildrenGradeId(String gradeId) {
        // Accepts 3–6 and 3.5, 4.5, 5.5; 6.5 is rejected here but passes checkIsStanardGradeId.
        return gradeId.matches("[3-6]|[3-5]\\.5");
    }


    public static boolean checkSecondRange(String value) {
        // Accepts whole numbers 30–999 without leading zeros, so "030" fails.
        return value.matches("[3-9]\\d|[1-9]\\d{2}");
    }

    public static boolean checkIntervalRange(String value) {
        // Accepts whole numbers 50–999 without leading zeros.
        return value.matches("[5-9]\\d|[1-9]\\d{2}");
    }

    public static boolean checkStartThrowRange(String value) {
        // Accepts 0–10, with "00" and "010" rejected.
        return value.matches("\\d|10");
    }

    public static boolean check3_20(String value) {
        return value.matches("3|4|5|6|7|8|9|1\\d|20");
    }

}

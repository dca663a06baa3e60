/*
 * Forwards every call unchanged to the matching method on AppUtils.instance, so results, rounding,
 * formats and null handling all come from AppUtils; nothing here adds checks or state.
 */
package unnamed;

import java.util.Date;

/**
 * AppUtils under another name. Its helpers are static, so both StringUtil.trimOrEmpty(..) and
 * StringUtil.instance.trimOrEmpty(..) reach AppUtils.instance.
 */
public class StringUtil {
    /**
     * Not needed to call the helpers: a call through it is a static call, so it works even if
     * instance is later set to null.
     */
    public static StringUtil instance = new StringUtil();
    /**
     * Starts as the same object as instance, but the two are separate non-final fields, so
     * reassigning one leaves the other unchanged.
     */
    public static StringUtil shared = instance;

    public static String trimOrEmpty(String s) {
        // AppUtils.instance is read at every call, so replacing it redirects all these helpers
        // from then on.
        return AppUtils.instance.trimOrEmpty(s);
    }

    public static String collapseWhitespace(String s) {
        return AppUtils.instance.collapseWhitespace(s);
    }

    public static int parseColor(String s) {
        return AppUtils.instance.parseColor(s);
    }

    public static String normalizeDate(String s) {
        return AppUtils.instance.normalizeDate(s);
    }

    public static String formatPrice(double num) {
        return AppUtils.instance.formatPrice(num);
    }

    public static String formatMonthLong(String month) {
        return AppUtils.instance.formatMonthLong(month);
    }

    public static String formatQuarter(String quarter) {
        return AppUtils.instance.formatQuarter(quarter);
    }

    public static String toPolishDate(String date) {
        return AppUtils.instance.toPolishDate(date);
    }

    public static String escapeJs(String text) {
        return AppUtils.instance.escapeJs(text);
    }

    public static Date parseDate(String dateStr) {
        return AppUtils.instance.parseDate(dateStr);
    }

    public static Date addDays(Date date, int days) {
        return AppUtils.instance.addDays(date, days);
    }

    public static String formatDate(Date date) {
        return AppUtils.instance.formatDate(date);
    }

    public static String getTodayDate() {
        return AppUtils.instance.getTodayDate();
    }

    /**
     * Arguments pass through as given; how a start or length beyond the text is treated is up to
     * AppUtils.
     */
    public static String safeSubstring(String text, int start, int length) {
        return AppUtils.instance.safeSubstring(text, start, length);
    }

    public static String toEnglishDate(String date) {
        return AppUtils.instance.toEnglishDate(date);
    }

    public static String replaceSpacesWithNbsp(String text) {
        return AppUtils.instance.replaceSpacesWithNbsp(text);
    }

    public static int booleanToInt(boolean condition) {
        return AppUtils.instance.booleanToInt(condition);
    }

    public static String getLanguageCode() {
        return AppUtils.instance.getLanguageCode();
    }

    public static String getCountryCode() {
        return AppUtils.instance.getCountryCode();
    }

    /**
     * places goes straight through, including zero or negative values.
     */
    public static double roundTo(double num, int places) {
        return AppUtils.instance.roundTo(num, places);
    }
}

package unnamed;

/**
 * AppUtils under another name. Its helpers are static, so both StringUtil.trimOrEmpty(..) and
 * StringUtil.instance.trimOrEmpty(..) reach AppUtils.instance.
 */
public class StringUtil {
    public static StringUtil instance = new StringUtil();
    public static StringUtil shared = instance;

    public static String trimOrEmpty(String s) {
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
}

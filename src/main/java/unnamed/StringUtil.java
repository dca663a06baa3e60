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
}

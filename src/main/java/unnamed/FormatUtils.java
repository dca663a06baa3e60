/*
 * Makes AppUtils available under another class name, with an extra static alias.
 */
package unnamed;

/**
 * AppUtils under the name most screens use: FormatUtils.instance, .defaultInstance and .StringUtil
 * are all AppUtils.instance.
 */
public class FormatUtils extends AppUtils {
    /**
     * Takes the value of instance when this class is first initialised. If instance is assigned
     * later, this alias keeps the old object.
     */
    public static AppUtils StringUtil = instance;
}

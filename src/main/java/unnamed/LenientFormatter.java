/*
 * Builds a message from a template and arguments without failing on a bad argument or on a
 * mismatched count of placeholders. The arguments are first turned into strings in place, then
 * substituted into the template from left to right.
 */
package unnamed;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.CheckForNull;

public final class LenientFormatter {
    /**
     * Fills each %s in turn. Spare args go at the end in brackets, and spare %s stay literal. "x
     * %s" with (1, 2, 3) gives "x 1 [2, 3]". The caller's args array is overwritten with strings,
     * and null becomes "null", as does a null template. A null args array is shown as one argument.
     */
    public static String lenientFormat(@CheckForNull String template, @CheckForNull Object... args)
    {
        template = String.valueOf(template);
        if (args == null) {
            args = new Object[] {"(Object[])null"};
        }
        int arrayIndex;
        for (arrayIndex = 0; arrayIndex < args.length; arrayIndex = arrayIndex + 1)
        {
            Object arrayObject = args[arrayIndex];
            String str;
            if (arrayObject == null) {

                str = "null";

            }
            else {

                // An argument whose toString throws is logged as a warning and shown as
                // "<ClassName@hexhash threw ExceptionClass>", so the exception does not escape.
                try
                {
                    str = arrayObject.toString();
                }
                catch (Exception exception)
                {
                    String classAndHash = arrayObject.getClass().getName() + '@' + Integer.toHexString(System.identityHashCode(arrayObject));

                    Logger.getLogger("com.google.common.base.Strings").logp(Level.WARNING, "com.google.common.base.Strings", "lenientToString", new StringBuilder(String.valueOf(classAndHash).length() + 31).append("Exception during lenientFormat for ").append(classAndHash).toString(), exception);

                    str = "<" + classAndHash + " threw " + exception.getClass().getName() + ">";
                }
            }
            args[arrayIndex] = str;
        }

        // Reserves room for about 16 characters per argument beyond the template length, and the
        // builder grows if that is too short.
        StringBuilder builder = new StringBuilder(template.length() + args.length * 16);
        int templateStart = 0;

        arrayIndex = 0;
        // Ends when the arguments run out or no %s remains. With "%s-%s" and the single argument
        // "a", this yields "a-%s".
        while (arrayIndex < args.length)
        {
            int placeholderStart = template.indexOf("%s", templateStart);
            if (placeholderStart == -1) {
                break;
            }

            builder.append(template, templateStart, placeholderStart).append(args[arrayIndex]);
            templateStart = placeholderStart + 2;
            arrayIndex++;
        }

        // Copies whatever follows the last used placeholder, including any unmatched %s.
        builder.append(template, templateStart, template.length());
        // arrayIndex now points at the first argument that no placeholder consumed.
        if (arrayIndex < args.length)
        {
            builder.append(" [").append(args[arrayIndex]);
            for (int spareIndex = arrayIndex + 1; spareIndex < args.length; spareIndex = spareIndex + 1) {
                builder.append(", ").append(args[spareIndex]);
            }
            builder.append(']');
        }
        return builder.toString();
    }
}

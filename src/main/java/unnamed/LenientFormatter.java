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

                try
                {
                    str = arrayObject.toString();
                }
                catch (Exception exception)
                {
                    // A throwing toString is logged and shown as "<Class@hexhash threw
                    // ExceptionClass>", so one bad argument does not stop formatting.
                    int i = System.identityHashCode(arrayObject);
                    String arrayClass = arrayObject.getClass().getName() + '@' + Integer.toHexString(i);

                    Logger.getLogger("com.google.common.base.Strings").logp(Level.WARNING, "com.google.common.base.Strings", "lenientToString", new StringBuilder(String.valueOf(arrayClass).length() + 31).append("Exception during lenientFormat for ").append(arrayClass).toString(), exception);

                    str = "<" + arrayClass + " threw " + exception.getClass().getName() + ">";
                }
            }
            args[arrayIndex] = str;
        }

        // Sizes the buffer as the template length plus 16 characters per argument.
        StringBuilder builder = new StringBuilder(template.length() + args.length * 16);
        int j = 0;

        arrayIndex = 0;
        while (arrayIndex < args.length)
        {
            int k = template.indexOf("%s", j);
            if (k == -1) {
                break;
            }

            builder.append(template, j, k).append(args[arrayIndex]);
            j = k + 2;
            arrayIndex++;
        }

        builder.append(template, j, template.length());
        if (arrayIndex < args.length)
        {
            builder.append(" [").append(args[arrayIndex]);
            for (int m = arrayIndex + 1; m < args.length; m = m + 1) {
                builder.append(", ").append(args[m]);
            }
            builder.append(']');
        }
        return builder.toString();
    }
}

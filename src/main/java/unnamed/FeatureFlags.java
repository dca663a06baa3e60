/*
 * Checks the logged-in user's rights against one static string of granted codes. The login step
 * fills that string, and every check reads it. All the check names lead to the same test.
 */
package unnamed;

/**
 * What the logged-in user may do: the permission codes ("1,10,NNN") the login reply grants.
 */
public class FeatureFlags {

    public static class PermissionRules {
        // The granted codes, ";" between them, as the login reply's "perms" carries them.
        public static String granted = "";
        public static PermissionRules instance = new PermissionRules();

        /**
         * The string and the code are both wrapped in ";" so that only whole codes match. With
         * granted "1;10", code "1" finds ";1;" in ";1;10;" and returns true, while code "0" looks
         * for ";0;" and returns false.
         */
        public static boolean hasPermission(String code) {
            return (";" + granted + ";").contains(";" + code + ";");
        }

        public static boolean isEnabled(String code) {
            return hasPermission(code);
        }

        public static boolean isAllowed(String code) {
            return hasPermission(code);
        }

        public static boolean isGranted(String code) {
            return hasPermission(code);
        }

        public static boolean allows(String code) {
            return hasPermission(code);
        }
    }
}

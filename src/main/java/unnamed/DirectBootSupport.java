/*
 * Groups the checks for direct boot: whether the platform version has it, and whether the current
 * user has unlocked the device yet.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.UserManager;

/**
 * Direct boot: from Android 7, apps may run before the user unlocks the device, with only
 * device-protected storage readable.
 */
public final class DirectBootSupport {
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * UserManager.isUserUnlocked exists only from Android 7 (API 24), so callers should check
     * isSupported first.
     */
    public static boolean isUserUnlocked(Context context) {
        return context.getSystemService(UserManager.class).isUserUnlocked();
    }
}

/*
 * Gives access to the JVM's `sun.misc.Unsafe` singleton and reads or writes object references at
 * raw field offsets. `UNSAFE` is fetched once, when the class loads. The two helpers only forward
 * to it, so callers must supply offsets that are valid for the target's class.
 */
package unnamed;

import java.lang.reflect.Field;

import sun.misc.Unsafe;

/**
 * Reads and writes object fields at raw offsets.
 */
public final class UnsafeUtil {
    public static final Unsafe UNSAFE = getUnsafe();

    public static Unsafe getUnsafe() {
        try {
            // The singleton is held in a private static field of `Unsafe`, so it is read by
            // reflection with a null receiver.
            Field field = Unsafe.class.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            return (Unsafe) field.get(null);
        } catch (ReflectiveOperationException e) {
            // Any reflective failure is rethrown unchecked, so the static `UNSAFE` initializer
            // fails class loading rather than leaving the field null.
            throw new IllegalStateException(e);
        }
    }

    public static Object getObject(Object target, long offset) {
        return UNSAFE.getObject(target, offset);
    }

    public static void putObject(Object target, long offset, Object value) {
        UNSAFE.putObject(target, offset, value);
    }
}

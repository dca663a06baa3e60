/*
 * Declares only the callback type that reports an on or off value.
 */
package unnamed;

/**
 * Tells its callbacks when a state turns on or off.
 */
public interface StateNotifier {
    interface BooleanCallback {
        void onResult(boolean value);
    }
}

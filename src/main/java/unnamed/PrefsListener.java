/*
 * Single callback, carrying no arguments, for anything that must react when stored preferences
 * change.
 */
package unnamed;

/**
 * Told when the preferences of a PrefsStore change.
 */
public interface PrefsListener {
    void onPrefsChanged();
}

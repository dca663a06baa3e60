/*
 * All four lifecycle methods have empty bodies, so calling them in any order, or not at all,
 * changes nothing; instance is the one shared object.
 */
package unnamed;

import android.app.Activity;

/**
 * The main screen's settings service (AppController.settings is the same object): the main
 * screen attaches and loads it and tells it when it pauses and resumes. It keeps nothing: the
 * settings are read from PrefStore where they are used.
 */
public class Settings {
    public static Settings instance = new Settings();

    public void attach(Activity activity) {
    }

    public void load(Activity activity) {
    }

    public void pause() {
    }

    public void resume() {
    }
}

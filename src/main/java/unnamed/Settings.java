package unnamed;

import android.app.Activity;

/**
 * The main screen's settings service (AppController.settings is the same object): attach and
 * load give it the screen, pause and resume say whether the screen is in front. The settings
 * themselves are read from PrefStore where they are used.
 */
public class Settings {
    public static Settings instance = new Settings();

    public Activity activity;
    public boolean resumed;

    public void attach(Activity activity) {
        this.activity = activity;
    }

    public void load(Activity activity) {
        attach(activity);
    }

    public void pause() {
        resumed = false;
    }

    public void resume() {
        resumed = true;
    }
}

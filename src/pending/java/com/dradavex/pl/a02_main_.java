package com.dradavex.pl;

import android.app.Activity;

/**
 * A placeholder of the main screen while src/main/java/com/dradavex/pl/a02_main_.java is still
 * on the pom's excludes: the start and login screens open it. Delete this file when the real
 * one comes into the build.
 */
public class a02_main_ extends Activity {
}

package unnamed;

/**
 * The base of the main screen, the activity that hosts the program's fragments: an AppCompat
 * activity, so the screen has the androidx toolbar as its action bar and a fragment manager that
 * AppController's navigation works on.
 */
public class HostActivity extends DialogHost {
}

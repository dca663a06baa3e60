package unnamed;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The activity the program's dialogs are shown over (AppController's dialogs take an Activity):
 * HostActivity is one.
 */
public class DialogHost extends AppCompatActivity {
}

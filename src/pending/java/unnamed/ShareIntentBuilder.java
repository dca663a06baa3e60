package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

// Placeholder until issue 10 brings the share intent builder (androidx ShareCompat.IntentBuilder,
// whose intent InvoiceFragment asks for as build()): only what InvoiceFragment calls. Delete it then.
public class ShareIntentBuilder {
    public static ShareIntentBuilder from(Activity activity) {
        return new ShareIntentBuilder();
    }

    public ShareIntentBuilder setType(String type) {
        return this;
    }

    public ShareIntentBuilder addStream(Uri uri) {
        return this;
    }

    public Intent build() {
        return null;
    }
}

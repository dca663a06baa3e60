package unnamed;

import android.os.IInterface;
import android.os.Message;

/**
 * An interface for receiving {@link Message messages}.
 */
public interface MessageListener extends IInterface {
    void onMessage(Message msg);
}

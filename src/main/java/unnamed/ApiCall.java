/*
 * Base of a call run against a client session: subclasses say whether the session can run it and
 * which features it needs, remove its key, and write its outcome.
 */
package unnamed;

import com.google.android.gms.common.Feature;

/**
 * A call run against a client session; its outcome goes to the result holder.
 */
public abstract class ApiCall<T> {
    public final ResultHolder<T> resultHolder;

    /**
     * The type argument is not kept; only the result holder is.
     */
    public ApiCall(int type, ResultHolder<T> resultHolder) {
        this.resultHolder = resultHolder;
    }

    public abstract boolean checkAvailable(ClientSession<?> session);

    public abstract Feature[] getRequiredFeatures(ClientSession<?> session);

    public abstract void removeKey(ClientSession<?> session);

    public abstract void writeResult(ResponseWriter responseWriter, boolean isSuccess);
}

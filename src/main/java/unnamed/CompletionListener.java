package unnamed;

/**
 * Callback run once the task finishes, whatever its outcome.
 */
public interface CompletionListener<TResult> {
    /**
     * Called when the <code>Task</code> is completed.
     *
     * @param task the completed <code>Task</code>.
     */
    void onComplete(Task<TResult> task);
}

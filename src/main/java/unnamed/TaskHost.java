/*
 * Single-method callback that receives each task request to handle.
 */
package unnamed;

/**
 * Handles the task requests given to it, also through a TaskRunner.
 */
public interface TaskHost {
    void handleTask(TaskRequest request);
}

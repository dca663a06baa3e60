package unnamed;

/**
 * A piece of work for a TaskHost.
 */
public interface TaskRequest {
}

package unnamed;

/**
 * Where an ApiCall writes its response.
 */
public interface ResponseWriter {
}

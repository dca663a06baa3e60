package unnamed;

/**
 * The runtime that a transport hands its encoded events to.
 */
public interface DataEncoderFactory {
}

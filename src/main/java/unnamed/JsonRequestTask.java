package unnamed;

/**
 * The request task under the name some callers use.
 */
public class JsonRequestTask extends ApiTask {
}

package unnamed;

/**
 * The extension handler of the lite runtime.
 */
public final class LiteExtensionHandler implements ExtensionHandler<Object> {
}

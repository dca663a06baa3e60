package unnamed;

/**
 * The xfpages_ row under another name.
 */
public class XfPageItem extends XfPage {
}

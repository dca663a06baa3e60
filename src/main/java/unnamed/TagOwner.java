package unnamed;

/**
 * An owner that views keep under TagIds.tagOwner, for the code below them to find.
 */
public interface TagOwner {
}

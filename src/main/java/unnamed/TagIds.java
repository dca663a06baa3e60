/*
 * Holds view-tag keys as resource ids for setTag and getTag.
 */
package unnamed;

import com.dradavex.pl.R;

/**
 * The keys under which views keep library objects as tags.
 */
public final class TagIds {
    public static final int tagOwner = R.id.tag_owner;
}

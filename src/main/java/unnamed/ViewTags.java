/*
 * Stores an owner on a view under a dedicated tag id.
 */
package unnamed;

import android.view.View;

public class ViewTags
{
  public static void setViewTag(View view, TagOwner owner) {
    view.setTag(TagIds.tagOwner, owner);
  }
}

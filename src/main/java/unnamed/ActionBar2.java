/*
 * Defines the abstract action bar contract that hosts program against. Subclasses must supply
 * title, icon, display options, background, visibility and shortcut handling. Optional features
 * such as action views, the options menu, action modes and popups default to doing nothing and
 * returning false or null. A nested LayoutParams adds a gravity field for child views, and its
 * default depends on how it is built.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

public abstract class ActionBar2
{
  public abstract void setIcon(Drawable drawable);
  
  public abstract void setSubtitle(CharSequence subtitle);
  
  public abstract void setTitle(CharSequence title);
  
  public boolean collapseActionView()
  {
    return false;
  }
  
  public boolean hasExpandedActionView()
  {
    return false;
  }
  
  public boolean openOptionsMenu()
  {
    return false;
  }
  
  /**
   * Returns null by default, so callers must treat a null mode as no contextual mode having been
   * started.
   */
  public ContextualMode startActionMode(ContextualMode.Callback callback)
  {
    return null;
  }

	public abstract void setHomeButtonEnabled(boolean enabled);
	public abstract int getDisplayOptions();
	public abstract void setDisplayOptions(int options);
	public abstract void setHomeAsUp(boolean show);
	public void onConfigurationChanged(Configuration newConfig) {}
	public abstract void setBackgroundDrawable(Drawable drawable);
	public void dismissPopups() {};
	public abstract void setShowHideAnimationEnabled(boolean enabled);
	public abstract Context getThemedContext();
	/**
	 * Returns false by default, reporting the key as not consumed.
	 */
	public boolean onMenuKeyEvent(KeyEvent event) {return false;}
	public abstract boolean isShowing();
	public abstract boolean onKeyShortcut(int keyCode, KeyEvent event);
  
  public static class LayoutParams extends ViewGroup.MarginLayoutParams
  {
	  /**
	   * Gravity flags for the child; 0 when none was given.
	   */
	  public int gravity;

	public LayoutParams(int width, int height) {
	  super(width, height);

	  // Children created in code default to being vertically centred at the start edge.
	  gravity = Gravity.CENTER_VERTICAL | Gravity.START;
	}

	public LayoutParams(Context context, AttributeSet attrs) {
	  super(context,attrs);

	  gravity = 0;

	  // Reads gravity from the XML attributes; the typed array must be recycled after use, as done
	  // below.
	  TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.layoutAttrs);

	  // A missing attribute leaves gravity at 0.
	  gravity = typedArray.getInt(StyleableAttrs.layoutGravity, 0);

	  typedArray.recycle();
	}

	/**
	 * A generic source carries no gravity, so it is reset to 0.
	 */
	public LayoutParams(ViewGroup.LayoutParams source) {
	  super(source);

	  gravity = 0;
	}

	public LayoutParams(LayoutParams source) {
	  super(source);

	  gravity = 0;

	  // Margins are copied by the superclass and the gravity is copied here.
	  gravity = source.gravity;
	}
  }
  
  @Deprecated
  public static abstract class ActionBarTab
  {
    public abstract CharSequence getContentDescription();
    
    public abstract View getCustomView();
    
    public abstract Drawable getIcon();
    
    public abstract CharSequence getText();
    
    public abstract void select();
  }
  
  public static abstract interface OnMenuVisibilityListener
  {
    public abstract void onMenuVisibilityChanged(boolean visible);
  }
}

package unnamed;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Links a {@link DrawerLayout} to the navigation icon of a {@link Toolbar} or of the
 * framework <code>ActionBar</code>, animating the drawer arrow while the drawer slides.
 */
public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {
	public final Delegate delegate;
	public final int openContentDescRes;
	public final int closeContentDescRes;

	public boolean drawerIndicatorEnabled = true;
	public final DrawerLayout drawerLayout;

	public ToggleArrowDrawable drawerArrow;

	public boolean animateIndicator = true;

	public Drawable homeIcon;

	public View.OnClickListener toolbarNavListener;

	public boolean warnedAboutIcon = false;

	/**
	 * This interface should be implemented by {@link Activity Activities} that
	 * wish to provide their own delegate for drawer toggling. 
	 */
	public interface DelegateProvider {
		/**
		 * @return The delegate to use for drawer toggling.
		 */
		Delegate getDelegate();
	}

	/**
	 * Construct a new ActionBarDrawerToggle.
	 *
	 * @param activity      The Activity hosting the drawer. Used for the delegate when no
	 *                      toolbar is given; it may supply one through
	 *                      {@link ActionBarDrawerToggle.DelegateProvider DelegateProvider}.
	 * @param toolbar       The toolbar to use. If this is non-null, the drawer indicator will be
	 *                      set on the toolbar, and the toolbar's navigation button's click
	 *                      listener will toggle the drawer.
	 * @param drawerLayout  The drawer layout to link to the indicator.
	 * @param drawerArrowDrawable The arrow drawable to use, or null to create one.
	 * @param openDrawerContentDescRes A String resource to use for the content description of the
	 *                                 navigation button
	 *                                 pulling the drawer out.
	 * @param closeDrawerContentDescRes A String resource to use for the content description of the
	 *                                  navigation button pushing the drawer in.
	 */
	public ActionBarDrawerToggle(Activity activity, Toolbar toolbar, DrawerLayout drawerLayout,
						  ToggleArrowDrawable drawerArrowDrawable,
						  int openDrawerContentDescRes, int closeDrawerContentDescRes) {

		// Delegate order: a toolbar wins, then an activity-supplied delegate, then the framework
		// action bar.
		if (toolbar != null) {
			delegate = new ToolbarDelegate(toolbar);
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// While the indicator animates, the nav button toggles the drawer; otherwise
					// the click goes to toolbarNavListener, if one is set.
					if (animateIndicator) {
						toggle();
					} else if (toolbarNavListener != null) {
						toolbarNavListener.onClick(v);
					}
				}
			});
		} else if (activity instanceof DelegateProvider) {
			delegate = ((DelegateProvider) activity).getDelegate();
		} else {
			delegate = new JellybeanMr2Delegate(activity);
		}

		this.drawerLayout = drawerLayout;
		this.openContentDescRes = openDrawerContentDescRes;
		this.closeContentDescRes = closeDrawerContentDescRes;

		// A new arrow is built from the delegate's themed context, so the delegate must be chosen
		// first.
		if (drawerArrowDrawable == null) {
			drawerArrow = new ToggleArrowDrawable(delegate.getThemedContext());
		} else {
			drawerArrow = drawerArrowDrawable;
		}
		// Read once at construction from the delegate chosen above.
		homeIcon = loadThemeUpIndicator();
	}

	/**
	 * Construct a new ActionBarDrawerToggle with a newly created arrow drawable.
	 *
	 * @param activity The Activity hosting the drawer.
	 * @param drawerLayout The drawer layout to link to the indicator.
	 * @param toolbar The toolbar to use, or null to use the activity's action bar.
	 * @param openDrawerContentDescRes A String resource to use for the content description of the navigation button
	 * pulling the drawer out.
	 * @param closeDrawerContentDescRes A String resource to use for the content description of the navigation button
	 * pushing the drawer in.
	 */
    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
						  int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        this(activity, toolbar, drawerLayout, null, openDrawerContentDescRes, closeDrawerContentDescRes);
    }

	/**
	 * Synchronize the state of the drawer indicator/affordance with the linked DrawerLayout.
	 */
	public void syncState() {
		if (drawerLayout.isDrawerOpen(Gravity.START)) {
			setPosition(1);
		} else {
			setPosition(0);
		}

		// The description shows the action the button would perform next: close while open, open
		// while closed.
		if (animateIndicator) {
			setActionBarUpIndicator(
					drawerArrow, drawerLayout.isDrawerOpen(Gravity.START) ?
							closeContentDescRes : openContentDescRes);
		}
	}

	public final void setPosition(float position) {
		// The flip changes only at the ends, so a partial slide keeps the direction it started
		// with.
		if (position == 1f) {
			drawerArrow.setFlipped(true);
		} else if (position == 0f) {
			drawerArrow.setFlipped(false);
		}
		drawerArrow.setProgress(position);
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
		if (drawerIndicatorEnabled) {
			// The offset is clamped to 0..1, e.g. 1.2 becomes 1 and -0.1 becomes 0; with the
			// indicator disabled the arrow stays at 0.
			setPosition(Math.min(1f, Math.max(0f, slideOffset)));
		} else {
			setPosition(0);
		}
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		// Fully closed: the arrow rests at 0 and the button describes opening.
		setPosition(0f);
		if (animateIndicator) {
			setActionBarDescription(openContentDescRes);
		}
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		// Fully open: the arrow rests at 1 and the button describes closing.
		setPosition(1f);
		if (animateIndicator) {
			setActionBarDescription(closeContentDescRes);
		}
	}

	@Override
	public void onDrawerStateChanged(int newState) {

	}

	public void toggle() {
		final int drawerLockMode = drawerLayout.getDrawerLockMode(Gravity.START);
		// Lock mode 2 keeps the drawer open, 1 keeps it closed
		if (drawerLayout.isDrawerVisible(Gravity.START)
				&& drawerLockMode != DrawerLayout.LOCK_MODE_LOCKED_OPEN) {
			drawerLayout.closeDrawer(Gravity.START);
		} else if (drawerLockMode != DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
			drawerLayout.openDrawer(Gravity.START);
		}
	}

	public ToggleArrowDrawable getDrawerArrow() {
		return drawerArrow;
	}

	public void setActionBarUpIndicator(Drawable upDrawable, int contentDescRes) {
		// Warns at most once per toggle; warnedAboutIcon stops repeats even while the icon stays
		// hidden.
		if (!warnedAboutIcon && !delegate.isNavigationVisible()) {
			Log.w("ActionBarDrawerToggle", "DrawerToggle may not show up because NavigationIcon"
					+ " is not visible. You may need to call actionbar.setDisplayHomeAsUpEnabled(true);");
			warnedAboutIcon = true;
		}
		delegate.setUpIndicator(upDrawable, contentDescRes);
	}

	public void setActionBarDescription(int contentDescRes) {
		delegate.setDescription(contentDescRes);
	}

	public Drawable loadThemeUpIndicator() {
		return delegate.getThemeUpIndicator();
	}

	public interface Delegate {
		public void setUpIndicator(Drawable upDrawable, int contentDescRes);

		public boolean isNavigationVisible();

		public Drawable getThemeUpIndicator();

		public void setDescription(int description);

		public Context getThemedContext();
	}

	public static class ToolbarDelegate implements Delegate {
		public final Toolbar toolbar;
		public final Drawable icon;
		public final CharSequence description;

		public ToolbarDelegate(Toolbar toolbar) {
			this.toolbar = toolbar;
			// The original icon and description are kept so getThemeUpIndicator and description 0
			// can restore them.
			icon = toolbar.getNavigationIcon();
			description = toolbar.getNavigationContentDescription();
		}

		@Override
		public void setUpIndicator(Drawable drawable, int description) {
			toolbar.setNavigationIcon(drawable);
			setDescription(description);
		}

		@Override
		public boolean isNavigationVisible() {
			// A toolbar navigation icon is always treated as visible, so the warning never fires
			// here.
			return true;
		}

		@Override
		public Drawable getThemeUpIndicator() {
			return icon;
		}

		@Override
		public void setDescription(int description) {
			if (description == 0) {
				// 0 restores the toolbar's original content description
				toolbar.setNavigationContentDescription(this.description);
			} else {
				toolbar.setNavigationContentDescription(description);
			}
		}

		@Override
		public Context getThemedContext() {
			return toolbar.getContext();
		}
	}

	public static class JellybeanMr2Delegate implements Delegate {
		public final Activity activity;

		public JellybeanMr2Delegate(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void setUpIndicator(Drawable upDrawable, int contentDescRes) {
			final ActionBar ab = activity.getActionBar();
			// Without a framework action bar, both setters do nothing.
			if (ab != null) {
				ab.setHomeAsUpIndicator(upDrawable);
				ab.setHomeActionContentDescription(contentDescRes);
			}
		}

		@Override
		public boolean isNavigationVisible() {
			final ActionBar ab = activity.getActionBar();
			return ab != null && (ab.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
		}

		@Override
		public Drawable getThemeUpIndicator() {
			// Reads homeAsUpIndicator from the action bar style; the TypedArray is recycled once
			// the drawable is taken.
			final TypedArray a = getThemedContext().obtainStyledAttributes(null,
					new int[] { android.R.attr.homeAsUpIndicator },
					android.R.attr.actionBarStyle, 0);
			Drawable result = a.getDrawable(0);
			a.recycle();
			return result;
		}

		@Override
		public void setDescription(int description) {
			final ActionBar ab = activity.getActionBar();
			if (ab != null) {
				ab.setHomeActionContentDescription(description);
			}
		}

		@Override
		public Context getThemedContext() {
			final ActionBar ab = activity.getActionBar();
			// Falls back to the activity itself when there is no action bar.
			if (ab != null) {
				return ab.getThemedContext();
			}
			return activity;
		}
	}
}

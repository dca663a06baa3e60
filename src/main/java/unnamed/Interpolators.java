/*
 * Holds shared, reusable time interpolators for animations, plus a linear interpolation helper.
 */
package unnamed;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

public class Interpolators
{
  public static final TimeInterpolator linearInterpolator = new LinearInterpolator();
  public static final TimeInterpolator fastOutSlowInInterpolator = new FastOutSlowInInterpolator();
  public static final TimeInterpolator fastOutLinearInInterpolator = new FastOutLinearInInterpolator();
  public static final TimeInterpolator linearOutSlowInInterpolator = new LinearOutSlowInInterpolator();
  
  public static final TimeInterpolator decelerateInterpolator = new DecelerateInterpolator();
  
  public static float lerp(float start, float end, float fraction)
  {
    // Moves fraction of the way from start to end: lerp(10, 20, 0.25) = 10 × 0.25 + 10 = 12.5, and
    // fractions outside 0 to 1 extrapolate past the ends.
    return (end - start) * fraction + start;
  }
}

/*
 * Square ease-out curve for AndEngine modifiers, shared as one lazily created instance:
 * getPercentage turns elapsed time over duration into a fraction, and getValue maps that fraction
 * to 1 - (p - 1)^2, which rises quickly and levels off near the end.
 */
package by.briretor.kakuro.ease;

import org.andengine.util.modifier.ease.IEaseFunction;

public class EaseSquareOut implements IEaseFunction {
  // ===========================================================
  // Constructors
  // ===========================================================

  private EaseSquareOut() {
  }

  /**
   * The JVM initializes this holder class only on the first getInstance call, and class
   * initialization runs once.
   */
  private static final class InstanceHolder {
    private static final EaseSquareOut INSTANCE = new EaseSquareOut();
  }

  public static EaseSquareOut getInstance() {
    return InstanceHolder.INSTANCE;
  }

  // ===========================================================
  // Methods for/from SuperClass/Interfaces
  // ===========================================================

  @Override
  public float getPercentage(float pSecondsElapsed, float pDuration) {
    return getValue(pSecondsElapsed / pDuration);
  }

  // ===========================================================
  // Methods
  // ===========================================================

  public static float getValue(final float pPercentage) {
    // Computes 1 - (p - 1)^2.
    final float percentage = pPercentage - 1;
    // For p = 0.5 the result is 1 - 0.25 = 0.75. For p = 0 it is 0, and for p = 1 it is 1.
    return 1 - percentage * percentage;
  }
}

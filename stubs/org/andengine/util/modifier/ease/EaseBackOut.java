/* Stand-in for AndEngine (GLES2), written from this project's callers; no GL drawing. */
package org.andengine.util.modifier.ease;

public class EaseBackOut implements IEaseFunction {
	private static final EaseBackOut INSTANCE = new EaseBackOut();

	private EaseBackOut() {
	}

	public static EaseBackOut getInstance() {
		return INSTANCE;
	}

	@Override
	public float getPercentage(final float pSecondsElapsed, final float pDuration) {
		return getValue(pSecondsElapsed / pDuration);
	}

	public static float getValue(final float pPercentage) {
		// Overshoots past 1 and settles back; 1.70158 gives a 10% overshoot.
		final float t = pPercentage - 1;
		return t * t * (2.70158f * t + 1.70158f) + 1;
	}
}

/* Stand-in for AndEngine (GLES2), written from this project's callers; no GL drawing. */
package org.andengine.util.modifier.ease;

public class EaseCubicIn implements IEaseFunction {
	private static final EaseCubicIn INSTANCE = new EaseCubicIn();

	private EaseCubicIn() {
	}

	public static EaseCubicIn getInstance() {
		return INSTANCE;
	}

	@Override
	public float getPercentage(final float pSecondsElapsed, final float pDuration) {
		return getValue(pSecondsElapsed / pDuration);
	}

	public static float getValue(final float pPercentage) {
		return pPercentage * pPercentage * pPercentage;
	}
}

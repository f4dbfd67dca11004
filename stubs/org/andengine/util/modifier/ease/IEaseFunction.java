/* Stand-in for AndEngine (GLES2), written from this project's callers; no GL drawing. */
package org.andengine.util.modifier.ease;

public interface IEaseFunction {
	/**
	 * The eased share of the span, 0 at the start and 1 at the end.
	 */
	public float getPercentage(float pSecondsElapsed, float pDuration);
}

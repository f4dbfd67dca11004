/* Stand-in for AndEngine (GLES2), written from this project's callers; no GL drawing. */
package org.andengine.engine.options.resolutionpolicy;

/**
 * Sizes the GL surface on a device; without a surface it only names the ratio.
 */
public class RatioResolutionPolicy {
	public RatioResolutionPolicy(final float pWidthRatio, final float pHeightRatio) {
	}
}

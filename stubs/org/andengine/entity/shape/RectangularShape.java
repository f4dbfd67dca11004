/* Stand-in for AndEngine (GLES2), written from this project's callers; no GL drawing. */
package org.andengine.entity.shape;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.Scene.ITouchArea;
import org.andengine.input.touch.TouchEvent;

/**
 * A width x height box with its top-left corner at the position; it rotates and scales about its
 * middle unless told otherwise.
 */
public abstract class RectangularShape extends Entity implements ITouchArea {
	protected float mWidth;
	protected float mHeight;

	public RectangularShape(final float pX, final float pY, final float pWidth, final float pHeight) {
		super(pX, pY);
		this.mWidth = pWidth;
		this.mHeight = pHeight;
		this.setRotationCenter(pWidth / 2, pHeight / 2);
		this.setScaleCenter(pWidth / 2, pHeight / 2);
	}

	public float getWidth() {
		return this.mWidth;
	}

	public float getHeight() {
		return this.mHeight;
	}

	public float getWidthScaled() {
		return this.mWidth * this.mScaleX;
	}

	public float getHeightScaled() {
		return this.mHeight * this.mScaleY;
	}

	/**
	 * Whether the scene point lies on the box, wherever its parents put, turn or scale it.
	 */
	@Override
	public boolean contains(final float pX, final float pY) {
		final float[] xy = this.convertSceneToLocalCoordinates(pX, pY);
		return xy[0] >= 0 && xy[0] <= this.mWidth && xy[1] >= 0 && xy[1] <= this.mHeight;
	}

	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		return false;
	}

	/**
	 * Whether the two boxes overlap in the scene (separating axis test on their corners).
	 */
	public boolean collidesWith(final RectangularShape pOther) {
		final float[] a = this.getSceneCorners();
		final float[] b = pOther.getSceneCorners();
		return !separates(a, b) && !separates(b, a);
	}

	private float[] getSceneCorners() {
		final float[] corners = new float[8];
		for (int i = 0; i < 4; i++) {
			final float[] xy = this.convertLocalToSceneCoordinates(i == 1 || i == 2 ? this.mWidth : 0, i >= 2 ? this.mHeight : 0);
			corners[2 * i] = xy[0];
			corners[2 * i + 1] = xy[1];
		}
		return corners;
	}

	/**
	 * True when the normal of one edge of pA splits the corners of pA from those of pB.
	 */
	private static boolean separates(final float[] pA, final float[] pB) {
		for (int i = 0; i < 8; i += 2) {
			final float nx = pA[i + 1] - pA[(i + 3) % 8];
			final float ny = pA[(i + 2) % 8] - pA[i];
			if (project(pA, nx, ny, true) < project(pB, nx, ny, false) || project(pB, nx, ny, true) < project(pA, nx, ny, false)) {
				return true;
			}
		}
		return false;
	}

	private static float project(final float[] pCorners, final float pNX, final float pNY, final boolean pMax) {
		float result = pMax ? -Float.MAX_VALUE : Float.MAX_VALUE;
		for (int i = 0; i < 8; i += 2) {
			final float p = pCorners[i] * pNX + pCorners[i + 1] * pNY;
			result = pMax ? Math.max(result, p) : Math.min(result, p);
		}
		return result;
	}
}

/* Stand-in for AndEngine (GLES2), written from this project's callers; no GL drawing. */
package org.andengine.util.color;

public class Color {
	public static final Color WHITE = new Color(1, 1, 1, 1);
	public static final Color BLACK = new Color(0, 0, 0, 1);
	public static final Color TRANSPARENT = new Color(0, 0, 0, 0);

	private float mRed;
	private float mGreen;
	private float mBlue;
	private float mAlpha;

	public Color(final float pRed, final float pGreen, final float pBlue) {
		this(pRed, pGreen, pBlue, 1);
	}

	public Color(final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
		this.set(pRed, pGreen, pBlue, pAlpha);
	}

	public float getRed() {
		return this.mRed;
	}

	public float getGreen() {
		return this.mGreen;
	}

	public float getBlue() {
		return this.mBlue;
	}

	public float getAlpha() {
		return this.mAlpha;
	}

	public void setAlpha(final float pAlpha) {
		this.mAlpha = pAlpha;
	}

	public void set(final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
		this.mRed = pRed;
		this.mGreen = pGreen;
		this.mBlue = pBlue;
		this.mAlpha = pAlpha;
	}

	/**
	 * ABGR bytes in the bits of a float, as vertex colours are stored; the lowest alpha bit is
	 * dropped so the float is never a NaN.
	 */
	public float getABGRPackedFloat() {
		final int abgr = ((int) (255 * this.mAlpha) << 24) | ((int) (255 * this.mBlue) << 16)
				| ((int) (255 * this.mGreen) << 8) | (int) (255 * this.mRed);
		return Float.intBitsToFloat(abgr & 0xFEFFFFFF);
	}
}

/* Stand-in for android.util.FloatMath, removed from the platform after API 22. */
package android.util;

public class FloatMath {
	private FloatMath() {
	}

	public static float floor(final float pValue) {
		return (float) Math.floor(pValue);
	}
}

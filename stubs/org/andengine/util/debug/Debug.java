/* Stand-in for AndEngine (GLES2), written from this project's callers; no GL drawing. */
package org.andengine.util.debug;

import android.util.Log;

public class Debug {
	public static enum DebugLevel {
		NONE, ERROR, VERBOSE
	}

	private static final String TAG = "AndEngine";
	private static volatile DebugLevel sDebugLevel = DebugLevel.VERBOSE;

	public static void setDebugLevel(final DebugLevel pDebugLevel) {
		sDebugLevel = pDebugLevel;
	}

	public static void e(final String pMessage, final Throwable pThrowable) {
		if (sDebugLevel.ordinal() >= DebugLevel.ERROR.ordinal()) {
			Log.e(TAG, pMessage, pThrowable);
		}
	}
}

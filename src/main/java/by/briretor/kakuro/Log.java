/*
 * Forwards debug, warning and error messages, with or without a throwable, directly to the
 * same-named android.util.Log methods, so the game's classes log through one class of their own.
 */
package by.briretor.kakuro;

/**
 * Thin wrapper of android.util.Log used by the game's classes.
 */
public class Log {

	public static void d(String tag, String message) {
		android.util.Log.d(tag, message);
	}

	public static void w(String tag, String message) {
		android.util.Log.w(tag, message);
	}

	public static void w(String tag, String message, Throwable throwable) {
		android.util.Log.w(tag, message, throwable);
	}

	public static void e(String tag, String message) {
		android.util.Log.e(tag, message);
	}

	public static void e(String tag, String message, Throwable throwable) {
		android.util.Log.e(tag, message, throwable);
	}
}

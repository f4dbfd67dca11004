/*
 * Reports whether the installed package is debuggable by testing FLAG_DEBUGGABLE in its own
 * ApplicationInfo flags.
 */
package by.briretor.kakuro;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

public class PackageUtils {

	/**
	 * Any failure during the package lookup yields false instead of an exception.
	 */
	public static boolean isDebugMode(Context ctx) {
		boolean debugMode = false;
		
		try {
			PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			int flags = packageInfo.applicationInfo.flags;
			debugMode = (flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		} catch (Exception e) {
		}
		
		return debugMode;
	}
}

/*
 * Application subclass whose lifecycle hooks only call through to the platform implementations.
 */
package by.briretor.kakuro;

import android.app.Application;

public class KakuroApplication extends Application{
		
	@Override
	public void onCreate() {
		super.onCreate();
		
		if(PackageUtils.isDebugMode(this)) {
		}
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
	}
}

/*
 * Receives a broadcast carrying an install referrer, reads its referrer string extra, passes that
 * string to SettingsManager's setInstallReferrer and logs it.
 */
package by.briretor.kakuro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import by.briretor.kakuro.settings.SettingsManager;

/**
 * Class for catching the referrer
 */
public class ReferrerReceiver extends BroadcastReceiver {
    static private final String TAG = ReferrerReceiver.class.getSimpleName();
    static private final String REFERRER = "referrer";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Bundle.getString yields null when the key is absent, and that null is passed on
        // unchanged.
        String referrer = intent.getExtras().getString(REFERRER);

        SettingsManager.getInstance(context).setInstallReferrer(referrer);

        Log.d(TAG, "Referrer is: " + referrer);
    }
}

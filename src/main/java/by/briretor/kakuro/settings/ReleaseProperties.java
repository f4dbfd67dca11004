/*
 * Reads build options from the release.properties asset once per process and answers market, globe
 * and version queries from it. getInstance builds the single instance on first use; if the asset
 * can't be read, the properties stay empty and each getter falls back to its default.
 */
package by.briretor.kakuro.settings;

import android.content.Context;
import android.text.TextUtils;

import by.briretor.kakuro.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Class provides access to release properties of build
 */
public class ReleaseProperties {
    private static final String TAG = ReleaseProperties.class.getSimpleName();
    private final String RELEASE_PROPS_FILE = "release.properties";
    private final String MARKET_KEY = "market";
    private final String VERSION = "version";
    private final String GOOGLE_PLAY_MARKET_VALUE = "play";
    private final String FULL_GLOBE = "full_globe";
    private final String DEFAULT_MARKET_VALUE = GOOGLE_PLAY_MARKET_VALUE;
    private static ReleaseProperties instance;

    public enum Version {
        PREMIUM, FREE, FREEMIUM
    }

    public Version getVersion() {
        return "free".equals("free") ? Version.FREE : Version.PREMIUM;
    }

    public boolean isGooglePlayBuild() {
        return GOOGLE_PLAY_MARKET_VALUE.equals(getMarket());
    }

    public String getMarket() {
        // A missing market key yields "play", so isGooglePlayBuild is true unless the file names
        // another market.
        String market = props.getProperty(MARKET_KEY);
        if (market == null) {
            market = DEFAULT_MARKET_VALUE;
        }
        return market;
    }

    public boolean hasFullGlobe()
    {
        String s = props.getProperty(FULL_GLOBE);
        // An absent or empty value counts as true; otherwise Boolean.valueOf accepts only "true"
        // ignoring case, so "yes" gives false.
        if (TextUtils.isEmpty(s)) return true;
        return Boolean.valueOf(s);
    }

    /**
     * Field initializers run before the constructor body, so props exists when load fills it.
     */
    private final Properties props = new Properties();
    private ReleaseProperties(Context ctx) {
        InputStream in = null;
        try {
            in = ctx.getAssets().open(RELEASE_PROPS_FILE);
            props.load(in);
        } catch (IOException ex) {
            // A load failure is only logged, and the instance is still built with empty
            // properties.
            Log.e(TAG, "can't load properties", ex);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static synchronized ReleaseProperties getInstance(Context ctx) {
        if (instance == null) {
            instance = new ReleaseProperties(ctx);
        }
        return instance;
    }
}

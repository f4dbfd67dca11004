/*
 * Caches the Berlin Sans typeface in a static volatile field. It is loaded from the app's assets
 * whenever the field is still null, and the cached value is returned after that.
 */
package by.briretor.kakuro.font;

import android.content.Context;
import android.graphics.Typeface;

public class FontManager {
  private static final String BERLIN_SANS_PATH = "fonts/Berlin Sans FB.ttf";
  private static volatile Typeface berlinSans;

  public static Typeface getBerlinSans(Context ctx) {
    if(berlinSans == null) {
      synchronized (FontManager.class) {
        berlinSans = Typeface.createFromAsset(ctx.getAssets(), BERLIN_SANS_PATH);
      }
    }

    return berlinSans;
  }
}

/*
 * Decides whether a button's last touch event is stale. It compares the event's time with the
 * current uptime clock and reports true once the age reaches 250 ms, logging the age either way.
 */
package by.briretor.kakuro.engine;

import android.os.SystemClock;
import android.view.MotionEvent;

import by.briretor.kakuro.Log;

import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.input.touch.TouchEvent;

public class TouchEventFilter {
  private static final String TAG = TouchEventFilter.class.getSimpleName();

  private static final int TOUCH_EVENT_MAX_DELAY = 250; // ms

  public static boolean isEventTooOld(ButtonSprite pButtonSprite) {
    TouchEvent last = pButtonSprite.getLastTouchEvent();
    if (last != null) {
      MotionEvent me = last.getMotionEvent();
      if (me != null) {
        // Both clocks use the uptime base. For example, now 10400 minus event 10100 gives 300 ms,
        // which counts as too old.
        long delay = SystemClock.uptimeMillis() - me.getEventTime();
        if (delay >= TOUCH_EVENT_MAX_DELAY) {
          Log.d(TAG, "touch event is too old: " + delay + " ms");

          return true;
        } else {
          Log.d(TAG, "touch event age is " + delay + " ms");
        }
      }
    }

    // A missing event or missing MotionEvent counts as fresh.
    return false;
  }
}

package by.briretor.kakuro.engine;

import org.andengine.engine.Engine;
import org.andengine.engine.options.EngineOptions;

/**
 * Engine with an optional frame rate limit that can be changed at runtime. When a frame finishes
 * earlier than the preferred frame length, the update thread sleeps away the difference.
 */
public class DynamicLimitedFpsEngine extends Engine {
  // ===========================================================
  // Fields
  // ===========================================================

  private volatile long mPreferredFrameLengthNanoseconds;

  // ===========================================================
  // Constructors
  // ===========================================================

  public DynamicLimitedFpsEngine(final EngineOptions pEngineOptions) {
    super(pEngineOptions);
  }

  // ===========================================================
  // Getter & Setter
  // ===========================================================

  public void removeFpsLimit() {
    // Zero makes every delta non-positive, so frames never sleep.
    mPreferredFrameLengthNanoseconds = 0L;
  }

  /**
   * Integer division: 60 fps gives 16,666,666 ns per frame. Zero throws ArithmeticException, so
   * use removeFpsLimit() instead.
   */
  public void setFpsLimit(final int framesPerSecond) {
    mPreferredFrameLengthNanoseconds = 1000000000L / framesPerSecond;
  }

  // ===========================================================
  // Methods
  // ===========================================================

  @Override
  public void onUpdate(final long pNanosecondsElapsed) throws InterruptedException {
    // Read the volatile once so the whole frame uses one limit even if another thread changes it.
    final long preferredFrameLengthNanoseconds = this.mPreferredFrameLengthNanoseconds;
    final long deltaFrameLengthNanoseconds = preferredFrameLengthNanoseconds - pNanosecondsElapsed;
    if (deltaFrameLengthNanoseconds <= 0) {
      /* Do the frame right now. We are behind in time */
      super.onUpdate(pNanosecondsElapsed);
    } else {
      /*
       * The frame took less time than the FPS limit allows, so we have to wait away the difference
       */
      int time = (int)(deltaFrameLengthNanoseconds / 1000000L);
      // The sub-millisecond remainder is dropped, so a 16.6 ms gap sleeps 16 ms. The engine is
      // still told the full delta, so game time moves by the preferred frame length.
      long milliseconds = time;
      try {
        Thread.sleep(milliseconds);
      } catch (InterruptedException ie) {
        throw ie;
      }
      /* onUpdate is executed for the elapsed time including the time waited */
      super.onUpdate(pNanosecondsElapsed + deltaFrameLengthNanoseconds);
    }
  }
}

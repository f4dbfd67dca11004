/*
 * Runs scene transitions. The steady scene animates out at once, and a reusable timer animates the
 * dynamic scene in after a start offset. Root-scene touch is disabled for 1.5 s, and the decor
 * scene rotates for the same time. The two timer handlers persist between transitions and are
 * reset on each call. Back presses reach the current scene only when no transition is running.
 */
package by.briretor.kakuro.navigation;

import android.content.Context;

import by.briretor.kakuro.ease.EaseSquareOut;
import by.briretor.kakuro.scene.DecorScene;
import by.briretor.kakuro.scene.SceneManager;
import by.briretor.kakuro.scene.TransitionalScene;
import by.briretor.kakuro.sound.SoundPlayer;

import org.andengine.engine.Engine;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.util.modifier.ease.IEaseFunction;

public class NavigationController {
  private static final float START_OFFSET_SHORT = .25f;
  private static final float START_OFFSET_LONG = .75f;

  /**
   * 0.75 s, so the doubled value is 1.5 s, which is both the touch lock and the decor rotation
   * length.
   */
  public static final float TRANSITION_DURATION = START_OFFSET_LONG;
  public static final float TRANSITION_DURATION_2 = TRANSITION_DURATION * 2;

  public enum Direction {
    CW, CCW
  }

  private final Context ctx;
  private final SceneManager sceneManager;
  private final Engine engine;

  private TransitionalScene current;

  // set while a transition is running; blocks back navigation
  private boolean animating = false;

  private final TimerHandler inAnimationTimerHandler;
  private final TimerCallback inAnimationTimer;

  private final TimerHandler enableTouchTimerHandler;
  private final ITimerCallback enableTouchTimer = new ITimerCallback() {
    @Override
    public void onTimePassed(TimerHandler pTimerHandler) {
      // The handler unregisters itself so it does not fire again. Clearing animating lets
      // onBackPressed forward presses again.
      engine.unregisterUpdateHandler(pTimerHandler);
      sceneManager.getRootScene().setEnabled(true);
      animating = false;
    }
  };

  public NavigationController(Context ctx, Engine engine, SceneManager sceneManager) {
    this.ctx = ctx;
    this.sceneManager = sceneManager;
    this.engine = engine;

    this.inAnimationTimer = new TimerCallback(engine);
    // The 0.25 s set here is replaced by setTimerSeconds on every transition.
    this.inAnimationTimerHandler = new TimerHandler(START_OFFSET_SHORT, false, inAnimationTimer);

    this.enableTouchTimerHandler = new TimerHandler(TRANSITION_DURATION_2, enableTouchTimer);
  }

  public void animateTransitionImmediately(TransitionalScene steady, TransitionalScene dynamic) {
    // Uses the 0.25 s in-offset and a CCW rotation, with no wind sound.
    animateTransition(steady, dynamic, START_OFFSET_SHORT, Direction.CCW);
  }

  public void animateTransition(TransitionalScene steady, TransitionalScene dynamic,
      Direction direction) {
    animateTransition(steady, dynamic, START_OFFSET_LONG, direction);

    SoundPlayer.getInstance(ctx).playWind();
  }

  public void animateTransition(TransitionalScene steady, TransitionalScene dynamic,
      float animationStartOffset, Direction direction) {
    steady.onBeforeAnimateOut();
    steady.animateOut();

    // Reset clears the elapsed time left from an earlier run before the handler is registered
    // again.
    inAnimationTimerHandler.reset();
    inAnimationTimerHandler.setTimerSeconds(animationStartOffset);
    // The target is read only when the timer fires, so a second transition before then replaces
    // the scene that animates in.
    inAnimationTimer.setTransitionalScene(dynamic);
    engine.registerUpdateHandler(inAnimationTimerHandler);

    animating = true;
    sceneManager.getRootScene().setEnabled(false);

    // touch is enabled again when the transition is over
    enableTouchTimerHandler.reset();
    engine.registerUpdateHandler(enableTouchTimerHandler);

    DecorScene decorScene = sceneManager.getDecorScene();
    // CW maps to rotateBackward and CCW maps to rotateForward.
    switch (direction) {
    case CW:
      decorScene.rotateBackward(TRANSITION_DURATION_2);
      break;
    case CCW:
      decorScene.rotateForward(TRANSITION_DURATION_2);
      break;
    }

    // current now points to the incoming scene even though it has not started animating in yet.
    current = dynamic;
  }

  public static IEaseFunction getEaseFunction() {
    return EaseSquareOut.getInstance();
  }

  public void onBackPressed() {
    // Presses are ignored while animating, with no current scene, or when that scene reports
    // itself unavailable.
    if (!animating && (current != null) && current.isAvailable()) {
      current.onBackPressed();
    }
  }

  public void setCurrentScene(TransitionalScene current) {
    this.current = current;
  }

  public TransitionalScene getCurrentScene() {
    return current;
  }

  private static class TimerCallback implements ITimerCallback {
    private TransitionalScene dest;

    private final Engine engine;

    public TimerCallback(Engine engine) {
      this.engine = engine;
    }

    @Override
    public void onTimePassed(TimerHandler pTimerHandler) {
      // The callback unregisters itself so the scene animates in only once per registration.
      engine.unregisterUpdateHandler(pTimerHandler);

      dest.onBeforeAnimateIn();
      dest.animateIn();
    }

    public void setTransitionalScene(TransitionalScene scene) {
      this.dest = scene;
    }
  }
}

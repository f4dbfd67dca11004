/*
 * Base for screens that are switched in and out of use around transitions run by the navigation
 * controller. Before an in or out transition it starts a fixed 0.8-second one-shot timer, and when
 * the timer fires it calls the matching end hook. Subclasses supply the animations and override
 * the hooks.
 */
package by.briretor.kakuro.scene;

import by.briretor.kakuro.navigation.NavigationController;
import by.briretor.kakuro.resource.Game;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;

public abstract class TransitionalScene extends BaseScene implements ITimerCallback {

    private static final float WAIT_DURATION = 0.8f;

    private boolean available = false;

    public TransitionalScene(Game game, int width, int height, float scale) {
        super(game, width, height, scale);
    }

    public void setAvailable(boolean available) {
        this.available = available;
        // An unavailable scene is both hidden and skipped by updates, so its update handlers,
        // including the transition timers, stop running.
        this.setIgnoreUpdate(!available);
        this.setVisible(available);
    }

    public final void onBeforeAnimateIn() {
        // The scene is enabled before the timer is registered, because an update-ignoring scene
        // would never tick the timer.
        setAvailable(true);
        registerUpdateHandler(new TransitionalTimerHandler(TimerType.IN_ANIMATION, WAIT_DURATION, this));
    }

    public final void onBeforeAnimateOut() {
        // Only the flag is cleared here, because the scene must keep updating and stay visible so
        // the out animation plays and the timer below can fire.
        available = false;
        registerUpdateHandler(new TransitionalTimerHandler(TimerType.OUT_ANIMATION, WAIT_DURATION, this));

        onOutAnimationStart();
    }


    protected void onOutAnimationStart() {

    }

    protected void onOutAnimationEnd() {

    }

    protected void onInAnimationEnd() {

    }


    public void animateForwardTo(TransitionalScene dest) {
        // Forward moves use a counter-clockwise transition and backward moves a clockwise one.
        game.getNavigationController().animateTransition(this, dest, NavigationController.Direction.CCW);
    }

    public void animateBackwardTo(TransitionalScene dest) {
        game.getNavigationController().animateTransition(this, dest, NavigationController.Direction.CW);
    }

    public abstract void animateIn();

    public abstract void animateOut();

    public boolean isAvailable() {
        return available;
    }

    @Override
    public void onTimePassed(TimerHandler timerHandler) {
        // Each timer is removed after its first firing, so every transition produces exactly one
        // end callback.
        unregisterUpdateHandler(timerHandler);

        // Only TransitionalTimerHandler instances are registered with this callback here; any
        // other TimerHandler using this callback would fail this cast.
        TransitionalTimerHandler transitionalTimerHandler = (TransitionalTimerHandler) timerHandler;

        switch (transitionalTimerHandler.type) {
            case IN_ANIMATION:
                onInAnimationEnd();
                break;

            case OUT_ANIMATION:
                // Hiding the scene and stopping its updates happen before the subclass hook runs.
                setAvailable(false);
                onOutAnimationEnd();
                break;
        }
    }

    public void onBackPressed() {

    }

    public static class TransitionalTimerHandler extends TimerHandler {
        /**
         * Tells onTimePassed which end hook to call.
         */
        final TimerType type;

        public TransitionalTimerHandler(TimerType type, float pTimerSeconds, ITimerCallback pTimerCallback) {
            super(pTimerSeconds, pTimerCallback);
            this.type = type;
        }
    }

    private enum TimerType {
        IN_ANIMATION,
        OUT_ANIMATION
    }
}

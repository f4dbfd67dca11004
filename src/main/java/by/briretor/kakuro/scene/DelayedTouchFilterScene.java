/*
 * Parchment-scroll scene whose button clicks pass through TouchEventFilter: clicks it reports as
 * too old are dropped, the rest reach the subclass's handleClick.
 */
package by.briretor.kakuro.scene;

import by.briretor.kakuro.engine.TouchEventFilter;
import by.briretor.kakuro.resource.Game;

import org.andengine.entity.sprite.ButtonSprite;

public abstract class DelayedTouchFilterScene extends ParchmentScrollScene implements ButtonSprite.OnClickListener {

    public DelayedTouchFilterScene(Game game, int width, int height, float scale) {
        super(game, width, height, scale);
    }

    @Override
    public final void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
        if (!TouchEventFilter.isEventTooOld(pButtonSprite)) {
            handleClick(pButtonSprite);
        }
    }

    /**
     * Called only for clicks that passed the age check.
     */
    protected abstract void handleClick(ButtonSprite pButtonSprite);
}

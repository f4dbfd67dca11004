/*
 * Adds a parchment sprite to a transitional scene and slides it horizontally: it starts just past
 * the right edge, animateIn moves it left until its right edge meets the screen's right edge, and
 * animateOut moves it back off-screen along the same path. Subclasses attach their own content to
 * the protected parchmentScroll so that it moves with the parchment.
 */
package by.briretor.kakuro.scene;

import by.briretor.kakuro.navigation.NavigationController;
import by.briretor.kakuro.resource.Game;

import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;

/**
 * Base class for every scene that have parchment scroll on it.
 */
public class ParchmentScrollScene extends TransitionalScene {

    // ===========================================================
    // Constants
    // ===========================================================

    private static final float PARCHMENT_TOP_MARGIN_RATIO = 0.717f;

    // ===========================================================
    // Fields
    // ===========================================================

    protected Sprite parchmentScroll;

    // ===========================================================
    // Constructors
    // ===========================================================

    public ParchmentScrollScene(Game pGame, int pWidth, int pHeight, float pScale) {
        super(pGame, pWidth, pHeight, pScale);

        final ITextureRegion parchmentTexture = textureMap.get("menu_background.png");
        
        parchmentScroll = new Sprite(0, 0, parchmentTexture, vboManager);
        // Scaling about the top-left corner makes the scaled size measure the sprite from its
        // position, which the vertical placement and the slide offsets depend on.
        parchmentScroll.setScaleCenter(0, 0);
        parchmentScroll.setScale(pScale);
        // x equal to the scene width hides the sprite off the right edge; y leaves 71.7% of the
        // spare height above it, e.g. a height of 800 and a scaled height of 500 give y = 300 ×
        // 0.717 = 215.1.
        parchmentScroll.setPosition(pWidth, (pHeight - parchmentScroll.getHeightScaled()) * PARCHMENT_TOP_MARGIN_RATIO);
        
        attachChild(parchmentScroll);
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    public void animateIn() {
        final float startX = width - parchmentScroll.getWidthScaled();
        final float endX = width;

        // Moves from endX to startX, so the parchment enters from the right; auto-unregistering
        // keeps finished modifiers from piling up on the sprite over repeated transitions.
        final MoveXModifier moveModifier = new MoveXModifier(NavigationController.TRANSITION_DURATION, endX, startX,
                NavigationController.getEaseFunction());
        moveModifier.setAutoUnregisterWhenFinished(true);
        parchmentScroll.registerEntityModifier(moveModifier);
    }

    @Override
    public void animateOut() {
        final float startX = width - parchmentScroll.getWidthScaled();
        final float endX = width;

        // The same path reversed, leaving the parchment at x = width, where the next animateIn
        // expects it.
        final MoveXModifier moveModifier = new MoveXModifier(NavigationController.TRANSITION_DURATION, startX, endX,
                NavigationController.getEaseFunction());
        moveModifier.setAutoUnregisterWhenFinished(true);
        parchmentScroll.registerEntityModifier(moveModifier);
    }
}

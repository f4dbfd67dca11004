/*
 * Shows the splash logo resting on the footer strip as the first current screen, and slides it off
 * the bottom when the screen transitions out. It makes itself available and registers with the
 * navigation controller during construction, so no in-animation is run. Pressing back from here
 * ends the game.
 */
package by.briretor.kakuro.scene;

import by.briretor.kakuro.R;
import by.briretor.kakuro.resource.Game;
import by.briretor.kakuro.navigation.NavigationController;

import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.util.modifier.ease.EaseCubicOut;

public class SplashScene extends TransitionalScene {
    private Sprite splashText;
    private final float splashTextPositionY;

    public SplashScene(Game game, final int width, final int height, final float scale) {
        super(game, width, height, scale);

        // Makes the scene visible and updating right away, since it is shown without an incoming
        // transition.
        onBeforeAnimateIn();

        splashText = new Sprite(0, 0, textureMap.get(ctx.getString(R.string.splash_screen_logo)), vboManager);
        splashText.setScaleCenter(0, 0);
        splashText.setScale(scale);
        // Puts the logo's bottom edge on top of the scaled footer. With height 800, a logo 200
        // high after scaling and a 50-pixel footer at scale 1, y is 800 - 200 - 50 = 550.
        splashTextPositionY = height - splashText.getHeightScaled() - textureMap.get("decor_footer.png").getHeight() * scale;
        splashText.setPosition(0, splashTextPositionY);
        attachChild(splashText);

        navigationController.setCurrentScene(this);
    }

    @Override
    public void animateIn() {}

    @Override
    public void animateOut() {
        // Moves the logo from its resting y down to the screen height, fully below the visible
        // area, with a cubic ease-out.
        MoveYModifier modifier = new MoveYModifier(NavigationController.TRANSITION_DURATION, splashTextPositionY, height, EaseCubicOut.getInstance());
        modifier.setAutoUnregisterWhenFinished(true);
        splashText.registerEntityModifier(modifier);
    }

    @Override
    public void onBackPressed() {
        game.finish();
    }

    @Override
    protected void onOutAnimationEnd() {
        super.onOutAnimationEnd();
    }

}

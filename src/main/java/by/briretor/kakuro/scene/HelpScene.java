/*
 * Help menu drawn on the parchment scroll: four stacked buttons open the rules tutorial activity,
 * show the zoom-control or toolbar dialog, or go back to the menu. Layout margins come from
 * two-entry arrays picked by the game's type index, so that index must be 0 or 1. Clicks reach
 * handleClick only after DelayedTouchFilterScene's age filter, and the buttons are told apart by
 * reference.
 */
package by.briretor.kakuro.scene;

import android.content.Intent;

import by.briretor.kakuro.R;
import by.briretor.kakuro.TutorialActivity;
import by.briretor.kakuro.resource.Game;
import by.briretor.kakuro.scene.item.Button;

import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.region.ITextureRegion;

public class HelpScene extends DelayedTouchFilterScene {

    private final Button rules;
    private final Button zoomControl;
    private final Button toolbar;
    private final Button back;

    /**
     * Each pair is indexed by game.getTypeIndex(); index 0 gives left 14, top 55 and a gap of 30.
     */
    private final float[] BUTTONS_LEFT_MARGIN = { 14, 21 };
    private final float[] BUTTONS_TOP_MARGIN = { 55, 90 };
    private final float[] BUTTONS_MARGIN = { 30, 50 };

    public HelpScene(final Game game, final int width, final int height, final float scale) {
        super(game, width, height, scale);

        final Font font = textureMap.getFont("Berlin Sans FB.ttf");

        final int type = game.getTypeIndex();

        float x = BUTTONS_LEFT_MARGIN[type];
        float y = BUTTONS_TOP_MARGIN[type];

        final ITextureRegion buttonNormal = textureMap.get("menu_button_normal.png");
        final ITextureRegion buttonPressed = textureMap.get("menu_button_pressed.png");

        rules = new Button.Builder(ctx, scene, vboManager)
                .setNormalTextureRegion(buttonNormal)
                .setPressedTextureRegion(buttonPressed)
                .setText(font, ctx.getString(R.string.tutorial_title))
                .setParent(parchmentScroll)
                .setPosition(x, y)
                .setOnClickListener(this)
                .build();

        // Each button starts one gap plus one scaled button height below the previous: for type 0
        // with a 40-unit height, y runs 55, 125, 195, 265.
        y += BUTTONS_MARGIN[type] + rules.getHeightScaled();

        zoomControl = new Button.Builder(ctx, scene, vboManager)
                .setNormalTextureRegion(buttonNormal)
                .setPressedTextureRegion(buttonPressed)
                .setText(font, ctx.getString(R.string.gestures_title))
                .setParent(parchmentScroll)
                .setPosition(x, y)
                .setOnClickListener(this)
                .build();

        y += BUTTONS_MARGIN[type] + rules.getHeightScaled();

        toolbar = new Button.Builder(ctx, scene, vboManager)
                .setNormalTextureRegion(buttonNormal)
                .setPressedTextureRegion(buttonPressed)
                .setText(font, ctx.getString(R.string.toolbar_title))
                .setParent(parchmentScroll)
                .setPosition(x, y)
                .setOnClickListener(this)
                .build();

        y += BUTTONS_MARGIN[type] + toolbar.getHeightScaled();

        back = new Button.Builder(ctx, scene, vboManager)
                .setNormalTextureRegion(buttonNormal)
                .setPressedTextureRegion(buttonPressed)
                .setText(font, ctx.getString(R.string.settings_back))
                .setParent(parchmentScroll)
                .setPosition(x, y)
                .setOnClickListener(this)
                .build();

        // Shrinks only the label text to 80%, leaving the button size unchanged.
        rules.setTextScale(0.8f);
        toolbar.setTextScale(0.8f);
        zoomControl.setTextScale(0.8f);
        back.setTextScale(0.8f);
    }

    @Override
    public void onBackPressed() {
        // Back animates toward the menu scene held by the scene manager.
        animateBackwardTo(sceneManager.getMenuScene());
    }

    @Override
    public void handleClick(ButtonSprite buttonSprite) {
        if (back == buttonSprite) {
            onBackPressed();
        } else if (rules == buttonSprite) {
            // Rules opens a separate TutorialActivity via an Intent; the other two help items stay
            // in the game as dialogs shown through BaseScene.showDialog.
            game.getActivity().startActivity(new Intent(game.getActivity(), TutorialActivity.class));
        } else if (zoomControl == buttonSprite) {
            showDialog(DIALOG_ZOOM_CONTROL_TUTORIAL);
        } else if (toolbar == buttonSprite) {
            showDialog(DIALOG_TOOLBAR);
        }
    }
}

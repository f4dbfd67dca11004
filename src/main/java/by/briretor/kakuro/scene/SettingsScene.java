/*
 * Lays out the settings screen on the parchment scroll and reacts to its controls. The constructor
 * reads the release version and the freemium state once to decide which controls exist. It then
 * stacks two check boxes and up to three buttons from top to bottom, each row placed below the
 * previous one by a fixed margin plus a control height. Check box changes are written straight to
 * the settings store. Button clicks go back to the menu, open the help screen or show a dialog.
 */
package by.briretor.kakuro.scene;

import by.briretor.kakuro.R;
import by.briretor.kakuro.resource.Game;
import by.briretor.kakuro.scene.item.Button;
import by.briretor.kakuro.scene.item.CheckBox;
import by.briretor.kakuro.settings.ReleaseProperties;
import by.briretor.kakuro.settings.SettingsManager;
import by.briretor.kakuro.sound.SoundPlayer;

import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.region.ITextureRegion;

public class SettingsScene extends ParchmentScrollScene implements CheckBox.OnCheckStateListener, ButtonSprite.OnClickListener {
    private static final String TAG = SettingsScene.class.getSimpleName();

    /**
     * Each margin array holds one value per layout type, picked by game.getTypeIndex(), so that
     * index must be 0 or 1.
     */
    private final float[] TITLE_LEFT_MARGIN = new float[]{45f, 72f};
    private final float[] TITLE_TOP_MARGIN = new float[]{60f, 80f};
    private final float[] BUTTONS_LEFT_MARGIN = new float[]{14f, 21f};
    private final float[] BUTTONS_TOP_MARGIN = new float[]{135f, 180f};
    private final float[] BUTTONS_TOP_MARGIN_NO_TITLE = new float[]{50f, 80f};
    private final float[] BUTTONS_MARGIN = new float[]{30f, 50f};
    private final float[] TEXT_MARGIN_LEFT = new float[]{100.f,160f};

    private CheckBox sounds;
    private CheckBox music;
    private Button promo;
    private Button help;
    private Button back;

    public SettingsScene(Game game, final int width, final int height, final float scale) {
        super(game, width, height, scale);

        ReleaseProperties.Version version = ReleaseProperties.getInstance(ctx).getVersion();
        SettingsManager settingsManager = SettingsManager.getInstance(ctx.getApplicationContext());
        // True for a non-premium build whose freemium content is still locked. In that case the
        // title is left out, the rows start higher and a help button is added, so premium builds
        // never get the help button here.
        boolean unlock = version != ReleaseProperties.Version.PREMIUM && !settingsManager.isFreemiumUnlocked();

        int index = game.getTypeIndex();

        // The title image is shown only when the extra help button is absent.
        if (!unlock) {
            final Sprite title = new Sprite(0, 0, textureMap.get("settings_title.png"), vboManager);
            title.setScaleCenter(0, 0);
            parchmentScroll.attachChild(title);
            title.setPosition(TITLE_LEFT_MARGIN[index], TITLE_TOP_MARGIN[index]);

        }

        final Font berlinSans = textureMap.getFont("Berlin Sans FB.ttf");
        // The same four textures serve both check boxes, one per combination of checked state and
        // pressed state.
        final ITextureRegion normalCheckedTexture = textureMap.get("checkbox_checked_normal.png");
        final ITextureRegion pressedCheckedTexture = textureMap.get("checkbox_checked_pressed.png");
        final ITextureRegion normalUncheckedTexture = textureMap.get("checkbox_unchecked_normal.png");
        final ITextureRegion pressedUncheckedTexture = textureMap.get("checkbox_unchecked_pressed.png");

        final float x = BUTTONS_LEFT_MARGIN[index];
        // Without the title the first row moves up, for example from 135 to 50 at type index 0.
        final float y = unlock? BUTTONS_TOP_MARGIN_NO_TITLE[index] : BUTTONS_TOP_MARGIN[index];

        sounds = new CheckBox.Builder(ctx, scene, vboManager)
                .setNormalCheckedTextureRegion(normalCheckedTexture)
                .setPressedCheckedTextureRegion(pressedCheckedTexture)
                .setNormalUncheckedTextureRegion(normalUncheckedTexture)
                .setPressedUncheckedTextureRegion(pressedUncheckedTexture)
                .setText(berlinSans, ctx.getString(R.string.settings_sounds))
                .setTextLeftMargin(TEXT_MARGIN_LEFT[index])
                .setParent(parchmentScroll)
                .setPosition(x, y)
                .setOnCheckStateListener(this)
                .build();


        // The second row sits one margin plus the first check box's scaled height below the first.
        // At type index 0 with no title and a check box 40 high, that is 50 + 30 + 40 = 120.
        final float yOffset = y + BUTTONS_MARGIN[index] + sounds.getHeightScaled();

        // The check mark mirrors the stored sound setting when the screen is built.
        boolean enabled = SettingsManager.getInstance(ctx).isSoundsEnabled();
        sounds.setChecked(enabled);

        music = new CheckBox.Builder(ctx, scene, vboManager)
                .setNormalCheckedTextureRegion(normalCheckedTexture)
                .setPressedCheckedTextureRegion(pressedCheckedTexture)
                .setNormalUncheckedTextureRegion(normalUncheckedTexture)
                .setPressedUncheckedTextureRegion(pressedUncheckedTexture)
                .setText(berlinSans, ctx.getString(R.string.settings_music))
                .setTextLeftMargin(TEXT_MARGIN_LEFT[index])
                .setParent(parchmentScroll)
                .setPosition(x, yOffset)
                .setOnCheckStateListener(this)
                .build();

        // Running offset for the buttons below the check boxes; each optional button that is added
        // pushes it down by one more row.
        float innerYOffset = yOffset + BUTTONS_MARGIN[index] + music.getHeightScaled();

        enabled = SettingsManager.getInstance(ctx).isMusicEnabled();

        music.setChecked(enabled);

        final ITextureRegion normalButton = textureMap.get("menu_button_normal.png");
        final ITextureRegion pressedButton = textureMap.get("menu_button_pressed.png");
        // The promo button exists only in the FREE version, so promo stays null otherwise.
        if (version == ReleaseProperties.Version.FREE) {

            promo = new Button.Builder(ctx, scene, vboManager)
                    .setNormalTextureRegion(normalButton)
                    .setPressedTextureRegion(pressedButton)
                    .setText(berlinSans, ctx.getString(R.string.settings_promo))
                    .setParent(parchmentScroll)
                    .setPosition(x, innerYOffset)
                    .setOnClickListener(this)
                    .build();
            // The row step uses the music check box's height as the row height, not the button's.
            innerYOffset += BUTTONS_MARGIN[index] + music.getHeightScaled();
        }

        // help stays null unless the locked-freemium case holds.
        if (unlock) {
            help = new Button.Builder(ctx, scene, vboManager)
                    .setNormalTextureRegion(normalButton)
                    .setPressedTextureRegion(pressedButton)
                    .setText(berlinSans, ctx.getResources().getString(R.string.menu_help))
                    .setParent(parchmentScroll)
                    .setPosition(x, innerYOffset)
                    .setOnClickListener(this)
                    .build();
            innerYOffset += BUTTONS_MARGIN[index] + music.getHeightScaled();
        }

        // Back is always created and always goes last, at whatever offset the optional buttons
        // left.
        back = new Button.Builder(ctx, scene, vboManager)
                .setNormalTextureRegion(normalButton)
                .setPressedTextureRegion(pressedButton)
                .setText(berlinSans, ctx.getString(R.string.settings_back))
                .setParent(parchmentScroll)
                .setPosition(x, innerYOffset)
                .setOnClickListener(this)
                .build();

        // Passing 1 as both base and parent base returns the fraction resource's value unscaled.
        final float fontScale = ctx.getResources().getFraction(R.fraction.settings_text_scale, 1, 1);

        sounds.setTextScale(fontScale);
        music.setTextScale(fontScale);

        // Optional buttons are null when not built, so they are checked before scaling.
        if (promo != null) {
            promo.setTextScale(fontScale);
        }
        if (help != null) {
            help.setTextScale(fontScale);
        }
        back.setTextScale(fontScale);
    }

    @Override
    public void onBackPressed() {
        // Back always returns to the menu screen with the backward, clockwise transition.
        animateBackwardTo(sceneManager.getMenuScene());
    }

    @Override
    public void onCheckStateChanged(CheckBox checkBox, boolean state) {
        // Music changes take effect at once by resuming or pausing the background track, while the
        // sound flag is only stored.
        if (checkBox == music) {
            SettingsManager.getInstance(ctx).setMusicEnabled(state);
            if (state) {
                SoundPlayer.getInstance(ctx).resumeBackgroundMusic();
            } else {
                SoundPlayer.getInstance(ctx).pauseBackgroundMusic();
            }
        } else if (checkBox == sounds) {
            SettingsManager.getInstance(ctx).setSoundsEnabled(state);
        }
    }

    @Override
    public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
        // Buttons are matched by reference identity against the clicked sprite.
        if (back == pButtonSprite) {
            onBackPressed();
        } else if (promo == pButtonSprite) {
            showDialog(7);
        } else if (help == pButtonSprite) {
            // Help is opened forward, counter-clockwise, from settings.
            animateForwardTo(sceneManager.getHelpScene());
        }
    }

    @SuppressWarnings("unused")
    private void unlockPuzzles(int sum) {
        final SettingsManager settings = SettingsManager.getInstance(ctx);

        if (sum >= 400000 && sum <= 401000) {
            final int count = sum - 400000;
            if (count > 0) {
                settings.setHintsCount(settings.getHintsCount() + count);
            }
        }

        switch (sum) {
            case 100501:
                // unlocks the full version, then falls through to open every group
                game.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        game.getActivity().unlock();
                    }
                });
            case 100500:
                settings.setPuzzleGroupAvailable(1, true, false);
                settings.setPuzzleGroupAvailable(2, true, false);

                settings.setPuzzleGroupAvailable(3, true, false);
                settings.setPuzzleGroupAvailable(4, true, false);

                settings.setPuzzleGroupAvailable(5, true, false);
                settings.setPuzzleGroupAvailable(6, true, false);

                settings.setPuzzleGroupAvailable(7, true, false);

                break;
            case 36:
                settings.setPuzzleGroupAvailable(1, true, false);
                break;
            case 64:
                settings.setPuzzleGroupAvailable(2, true, false);
                break;
            case 100:
                settings.setPuzzleGroupAvailable(3, true, false);
                break;
            case 187:
                settings.setPuzzleGroupAvailable(4, true, false);
                break;
            case 144:
                settings.setPuzzleGroupAvailable(5, true, false);
                break;
            case 225:
                settings.setPuzzleGroupAvailable(7, true, false);
                break;
            case 221:
                settings.setPuzzleGroupAvailable(6, true, false);
                break;
        }
    }
}

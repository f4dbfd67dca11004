/*
 * Builds the main menu: five buttons stacked down the parchment inherited from the base scene, the
 * last of which shows either help or a remove-ads label depending on the release version and
 * whether freemium content was unlocked. Clicks arrive in handleClick, which compares the sprite
 * with each button field and then navigates to another scene, opens a dialog built in
 * onCreateDialog, or starts a purchase. The resume button's enabled state is recomputed from the
 * saved-game flag each time the scene animates in. Back finishes the game.
 */
package by.briretor.kakuro.scene;

import android.app.Dialog;
import android.content.Intent;
import android.text.Html;
import android.view.View;

import by.briretor.kakuro.R;
import by.briretor.kakuro.StatisticsFacade;
import by.briretor.kakuro.dialog.GameDialog;
import by.briretor.kakuro.puzzle.PuzzleModel;
import by.briretor.kakuro.resource.Game;
import by.briretor.kakuro.scene.item.Button;
import by.briretor.kakuro.settings.ReleaseProperties;
import by.briretor.kakuro.settings.SettingsManager;

import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.region.ITextureRegion;

/**
 * Scene represents main menu on game start.
 */
public class MenuScene extends DelayedTouchFilterScene {

    // ===========================================================
    // Constants
    // ===========================================================

    private static final int SCALE_SMALLER = R.fraction.menu_text_scale_small;
    /**
     * Indexed by the game's type index, like the margin arrays below, so only indices 0 and 1 pick
     * a fraction resource.
     */
    private static final int[] SCALE_IDS = {R.fraction.menu_text_scale_w480, R.fraction.menu_text_scale_w800};
	
    /**
     * Layout offsets, also indexed by the game's type index; each array has exactly two entries.
     */
    private static final float[] BUTTONS_LEFT_MARGIN = {14, 21};
    private static final float[] BUTTONS_TOP_MARGIN = {50, 80};
    private static final float[] BUTTONS_MARGIN = {30, 50};
    
    // ===========================================================
    // Fields
    // ===========================================================

    private final Runnable startLeaderBoard = new Runnable() {
        @Override
        public void run() {
            // Runs from the game's handler, where handleClick posts it, rather than inline in the
            // click callback.
            showScore();
        }
    };

    /**
     * Queued onto the engine's update thread by the saved-game dialog's positive button, so the
     * scene change is not made from the dialog's click callback.
     */
    private final Runnable animateToPuzzleList = new Runnable() {
        @Override
        public void run() {
            animateForwardTo(sceneManager.getPuzzleListScene());
        }
    };

    private final Button resume;
    private final Button start;
    private final Button score;
    private final Button settings;
    /**
     * Shows either help or remove-ads text; the choice is fixed at construction by unlock and
     * never changes while the scene exists.
     */
    private final Button helpOrUnlock;

    private final SettingsManager settingsManager;

    /**
     * Computed once in the constructor, so unlocking later does not switch the label;
     * disableUnlockButton is the only way to stop the unlock action afterwards.
     */
    private final boolean unlock;
    
    // ===========================================================
    // Constructors
    // ===========================================================
    
    public MenuScene(Game pGame, int pWidth, int pHeight, float pScale) {
        super(pGame, pWidth, pHeight, pScale);
        
        final ITextureRegion buttonNormal = textureMap.get("menu_button_normal.png");
        final ITextureRegion buttonPressed = textureMap.get("menu_button_pressed.png");
        final Font font = textureMap.getFont("Berlin Sans FB.ttf");
        
        // Selects the layout column from the margin arrays; any value other than 0 or 1 would
        // throw ArrayIndexOutOfBoundsException.
        final int type = pGame.getTypeIndex();
        
        // x stays the same for every button, while y acts as a cursor moving down the parchment,
        // which each button uses as its parent.
        float x = BUTTONS_LEFT_MARGIN[type];
        float y = BUTTONS_TOP_MARGIN[type];
        
        resume = new Button.Builder(ctx, scene, vboManager)
            .setNormalTextureRegion(buttonNormal).setPressedTextureRegion(buttonPressed)
            .setText(font, ctx.getResources().getString(R.string.menu_resume))
            .setParent(parchmentScroll)
            .setPosition(x, y)
            .setOnClickListener(this).build();
        // Moves the cursor down by the spacing plus this button's scaled height; for type 0 with a
        // 60-pixel button, the next button starts at 50 + 30 + 60 = 140.
        y += BUTTONS_MARGIN[type] + resume.getHeightScaled();
        
        start = new Button.Builder(ctx, scene, vboManager)
            .setNormalTextureRegion(buttonNormal).setPressedTextureRegion(buttonPressed)
            .setText(font, ctx.getResources().getString(R.string.menu_start))
            .setParent(parchmentScroll)
            .setPosition(x, y)
            .setOnClickListener(this).build();
        y += BUTTONS_MARGIN[type] + start.getHeightScaled();
        
        settings = new Button.Builder(ctx, scene, vboManager)
            .setNormalTextureRegion(buttonNormal).setPressedTextureRegion(buttonPressed)
            .setText(font, ctx.getResources().getString(R.string.menu_settings))
            .setParent(parchmentScroll)
            .setPosition(x, y)
            .setOnClickListener(this).build();
        y += BUTTONS_MARGIN[type] + settings.getHeightScaled();
        
        score = new Button.Builder(ctx, scene, vboManager)
            .setNormalTextureRegion(buttonNormal).setPressedTextureRegion(buttonPressed)
            .setText(font, ctx.getResources().getString(R.string.menu_score))
            .setParent(parchmentScroll)
            .setPosition(x, y)
            .setOnClickListener(this).build();
        y += BUTTONS_MARGIN[type] + score.getHeightScaled();
        
        settingsManager = SettingsManager.getInstance(ctx.getApplicationContext());
        ReleaseProperties release = ReleaseProperties.getInstance(ctx);
        ReleaseProperties.Version version = release.getVersion();
        // True only when the release is not PREMIUM and the freemium unlock flag is unset; it
        // decides both the last button's label and which text scale is used.
        unlock = (ReleaseProperties.Version.PREMIUM != version) && !settingsManager.isFreemiumUnlocked();
        if (unlock) {
            helpOrUnlock = new Button.Builder(ctx, scene, vboManager)
                .setNormalTextureRegion(buttonNormal).setPressedTextureRegion(buttonPressed)
                .setText(font, ctx.getResources().getString(R.string.menu_remove_ads))
                .setParent(parchmentScroll)
                .setPosition(x, y)
                .setOnClickListener(this).build();   
        } else {
            helpOrUnlock = new Button.Builder(ctx, scene, vboManager)
    			.setNormalTextureRegion(buttonNormal).setPressedTextureRegion(buttonPressed)
    			.setText(font, ctx.getResources().getString(R.string.menu_help))
    			.setParent(parchmentScroll)
    			.setPosition(x, y)
    			.setOnClickListener(this).build();
        }
        
        y += BUTTONS_MARGIN[type] + helpOrUnlock.getHeightScaled();

        // One scale is shared by all five labels so they match; the unlock layout uses its own
        // fraction instead of the per-type one, and getFraction with base 1 and parent base 1
        // returns the resource's fraction value unchanged.
        final float scale;
        if (unlock) {
            scale = ctx.getResources().getFraction(SCALE_SMALLER, 1, 1);
        } else {
            scale = ctx.getResources().getFraction(SCALE_IDS[pGame.getTypeIndex()], 1, 1);
        }

        start.setTextScale(scale);
        resume.setTextScale(scale);
        settings.setTextScale(scale);
        score.setTextScale(scale);
        helpOrUnlock.setTextScale(scale);
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    public void animateIn() {
        super.animateIn();
        // Runs on every animateIn, so a save created or cleared while another scene was shown is
        // reflected when the menu returns.
        resume.setEnabled(hasSavedGame());
    }

    @Override
    public void handleClick(ButtonSprite pButtonSprite) {
        
        if (pButtonSprite == start) {
            // Starting while a save exists goes through the confirmation dialog; only its positive
            // button moves on to the puzzle list.
            if (hasSavedGame()) {
                showDialog(DIALOG_HAVE_SAVED_GAME);
            } else {
                animateForwardTo(sceneManager.getPuzzleListScene());
            }
        } else if (pButtonSprite == resume) {
            if (resume.isEnabled()) {
                // A null model means the stored save could not be read; resume is then disabled,
                // until the next animateIn enables it again from hasSavedGame.
                final PuzzleModel saved = settingsManager.getSavedModel();
                if (saved != null) {
                    final float time = settingsManager.getSavedHintTimeout();
                    final int hintUsed = settingsManager.getSavedHintUsed();
                    final GameScene gameScene = sceneManager.getGameScene();
                    // The game scene is given the saved model, hint timeout and hint count before
                    // the transition starts.
                    gameScene.resumeGame(saved, time, hintUsed);
                    animateForwardTo(gameScene);
                    // The statistics event is sent after the transition has started and only when
                    // a model was restored.
                    StatisticsFacade.onGameResumed(saved.getGroupId(), saved.getPuzzleId());
                } else {
                    // saved game could not be loaded
                    resume.setEnabled(false);
                }
            }
        } else if (pButtonSprite == settings) {
            animateForwardTo(sceneManager.getSettingsScene());
        } else if (pButtonSprite == score) {
            game.getHandler().post(startLeaderBoard);
        } else if (pButtonSprite == helpOrUnlock) {
            if (unlock) {
                if (helpOrUnlock.isEnabled()) {
                    final ReleaseProperties release = ReleaseProperties.getInstance(ctx);
                    ReleaseProperties.Version version = release.getVersion();
                    // Only FREE and FREEMIUM act here; any other version does nothing. Dialog id
                    // 15 is the one built by the second case of onCreateDialog.
                    switch (version) {
                        case FREE:
                            showDialog(15);
                            break;
                        case FREEMIUM:
                            game.getActivity().startPurchase();
                            break;
                    }
                }
            } else {
                // The help path ignores the enabled flag, so disableUnlockButton stops taps only
                // while the button shows the remove-ads label.
                animateForwardTo(sceneManager.getHelpScene());
            }
        }
    }

    @Override
    public Dialog onCreateDialog(int pId) {
        // Ids not handled by either case return null.
        Dialog result = null;
        switch (pId) {
        case DIALOG_HAVE_SAVED_GAME:
            final GameDialog dialog = new GameDialog(game.getActivity());
            dialog.setNegativeButton(R.string.no, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setPositiveButton(R.string.yes, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Dialog click listeners run on the Android UI thread, so the scene change is
                    // handed to the engine's update thread.
                    game.getEngine().runOnUpdateThread(animateToPuzzleList);
                }
            });
            dialog.setTitle(R.string.menu_have_saved_game_title);
            dialog.setMessage(R.string.menu_have_saved_game_message);
            result = dialog;
            break;

        case 15:
            final GameDialog download = new GameDialog(game.getActivity());
            download.setNegativeButton(R.string.no, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The decline is recorded before the dialog is dismissed.
                    StatisticsFacade.onInstallFullVersion(false);
                    download.dismiss();
                }
            });
            download.setPositiveButton(R.string.yes, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsFacade.onInstallFullVersion(true);
                    download.dismiss();
                    // First tries the store app URI; if parsing or launching throws, for example
                    // because no activity handles it, it falls back to the web store page, and if
                    // that also fails nothing happens beyond the dialog already being dismissed.
                    try {
                        final Intent intent = Intent.parseUri("market://details?id=by.briretor.kakuro.full&referrer=from_free_version", 0);
                        game.getActivity().startActivity(intent);
                    } catch (Exception e) {
                        try {
                            final Intent intent = Intent.parseUri("https://play.google.com/store/apps/details?id=by.briretor.kakuro.full&referrer=from_free_version", 0);
                            game.getActivity().startActivity(intent);
                        } catch (Exception ignored) {
                            // ignore
                        }
                    }
                }
            });
            download.setTitle(R.string.offset_full_version_title);
            download.setMessage(Html.fromHtml(ctx.getString(R.string.offset_full_version_message)));
            result = download;
            break;
        }
        
        return result;
    }

    @Override
    public void onBackPressed() {
        // Back on the main menu ends the game rather than navigating to another scene.
        game.finish();
    }

    // ===========================================================
    // Methods
    // ===========================================================

    public void disableUnlockButton() {
        // Called from outside this scene; because handleClick checks isEnabled on the unlock path,
        // later taps on the remove-ads button are ignored.
        helpOrUnlock.setEnabled(false);
    }
    
    private boolean hasSavedGame() {
        // Delegates to the settings manager so the menu holds no copy of the saved-game state.
        return settingsManager.hasSavedGame();
    }

    private void showScore() {
    	game.getActivity();
        // Records that the score was requested.
        StatisticsFacade.onShowScore();
    }
}

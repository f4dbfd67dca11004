/*
 * Shows the puzzle groups in a scrolling list on its own larger parchment, with a difficulty
 * button above the list. It slides the parchment like ParchmentScrollScene but uses a different
 * texture and vertical ratio. Tapping an available group loads it in the game scene, while an
 * unavailable one leads to an install dialog or a purchase depending on the release version. The
 * scene listens for availability changes only while it is shown and the activity is resumed; each
 * of those paths refreshes the visible items, and the list is fetched again in the background
 * after the scene animates out.
 */
package by.briretor.kakuro.scene;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;

import by.briretor.kakuro.Log;
import by.briretor.kakuro.R;
import by.briretor.kakuro.StatisticsFacade;
import by.briretor.kakuro.TutorialActivity;
import by.briretor.kakuro.adapter.PuzzlesAdapter;
import by.briretor.kakuro.dialog.DifficultyDialog;
import by.briretor.kakuro.dialog.GameDialog;
import by.briretor.kakuro.navigation.NavigationController;
import by.briretor.kakuro.resource.Game;
import by.briretor.kakuro.scene.item.Button;
import by.briretor.kakuro.scene.item.ScrollList;
import by.briretor.kakuro.settings.ReleaseProperties;
import by.briretor.kakuro.settings.SettingsManager;

import java.util.LinkedList;

import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.shape.RectangularShape;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.region.ITextureRegion;

/**
 * Scene to show available puzzle sizes.
 */
public class PuzzleListScene extends TransitionalScene implements ScrollList.OnItemClickListener, ButtonSprite.OnClickListener,
        SettingsManager.OnPuzzleAvailailityChangedListener, DifficultyDialog.DifficultyLevelListener {

    // ===========================================================
    // Constants
    // ===========================================================

    private static final String TAG = PuzzleListScene.class.getSimpleName();

    /**
     * Leaves 60% of the spare height above the parchment, compared with 71.7% in
     * ParchmentScrollScene.
     */
    private static final float PARCHMENT_TOP_MARGIN_RATIO = 0.6f;

    /**
     * Indexed by the game's type index, like LIST_LEFT_MARGIN, so only 0 and 1 are valid.
     */
    private static final float[] BUTTON_LEFT_MARGIN = {14, 21};
    private static final float[] BUTTON_TOP_MARGIN = {40, 60};
    
    /**
     * These margins are in the parchment's unscaled units, because the list is a child of the
     * scaled parchment.
     */
    private static final float LIST_BOTTOM_MARGIN = 30;
    private static final float LIST_TOP_MARGIN = 120;
    private static final float[] LIST_LEFT_MARGIN = {14, 21};

    // ===========================================================
    // Fields
    // ===========================================================

    private int puzzlesIndex = -1;

    /**
     * Reads puzzlesIndex, which is -1 until onItemClicked stores the tapped index, so it is only
     * meaningful after a click.
     */
    private final Runnable animateToGameScene = new Runnable() {
        @Override
        public void run() {
            final GameScene gameScene = sceneManager.getGameScene();
            // Loading begins asynchronously before the transition, so the puzzle can load while
            // the scene animates.
            gameScene.startLoadingPuzzleAsync(puzzlesIndex);
            animateForwardTo(gameScene);
        }
    };

    private final Sprite parchmentScroll;

    private final String[] puzzleSizes;
    private final PuzzlesAdapter adapter;
    private final Button difficulty;

    final ScrollList list;

    private final SettingsManager settings;

    // ===========================================================
    // Constructors
    // ===========================================================

    public PuzzleListScene(Game pGame, int pWidth, int pHeight, float pScale) {
        super(pGame, pWidth, pHeight, pScale);

        final ITextureRegion parchmentTexture = textureMap.get("menu_background_bigger.png");
        
        parchmentScroll = new Sprite(0, 0, parchmentTexture, vboManager);
        parchmentScroll.setScaleCenter(0, 0);
        parchmentScroll.setScale(pScale);
        // x equal to the width starts the parchment off the right edge, ready for animateIn to
        // slide it in.
        parchmentScroll.setPosition(pWidth, (pHeight - parchmentScroll.getHeightScaled()) * PARCHMENT_TOP_MARGIN_RATIO);
        attachChild(parchmentScroll);
        
        puzzleSizes = pGame.getContext().getResources().getStringArray(R.array.puzzle_group_names);
        adapter = new PuzzlesAdapter(pGame, puzzleSizes);

        final Font font = textureMap.getFont("Berlin Sans FB.ttf");
        final int type = pGame.getTypeIndex();
        // Starts with placeholder text; invalidateDifficultyButton replaces it with the current
        // level on each animateIn.
        difficulty = new Button.Builder(ctx, scene, vboManager)
            .setNormalTextureRegion(textureMap.get("menu_button_normal.png"))
            .setPressedTextureRegion(textureMap.get("menu_button_pressed.png"))
            .setOnClickListener(this)
            .setParent(parchmentScroll)
            .setText(font, ctx.getString(R.string.puzzles_difficulty_long_placeholder))
            .setPosition(BUTTON_LEFT_MARGIN[type], BUTTON_TOP_MARGIN[type])
            .build();
        
        // Sizes use the parchment's unscaled dimensions because the list inherits the parchment's
        // scale; e.g. an unscaled height of 600 gives 600 − 120 − 30 = 450.
        final float listWidth = parchmentScroll.getWidth() - LIST_LEFT_MARGIN[type];
        final float listHeight = parchmentScroll.getHeight()- LIST_TOP_MARGIN- LIST_BOTTOM_MARGIN;
        list = new ScrollList(ctx, adapter, pGame, LIST_LEFT_MARGIN[type], LIST_TOP_MARGIN, listWidth, listHeight);
        list.setOnItemClickListener(this);
        // The first fetch runs synchronously in the constructor; later fetches run in the
        // background from onOutAnimationEnd.
        list.fetch();
        parchmentScroll.attachChild(list);

        settings = SettingsManager.getInstance(ctx);
        settings.setOnPuzzleAvailailityChangedListener(this);
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    protected void onOutAnimationEnd() {
        // Posts to the game's handler, which creates and executes the AsyncTask; the fetch then
        // runs on a background thread after the scene is off-screen, so the list is refreshed
        // before it is shown again.
        game.getHandler().post(new Runnable() {
            @Override
            public void run() {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        list.fetch();
                        return null;
                    }
                }.execute();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back returns to the main menu instead of finishing the game.
        animateBackwardTo(sceneManager.getMenuScene());
    }

    @Override
    public Dialog onCreateDialog(int pId) {
        Dialog result = null;
        switch (pId) {
        // Id 6 is the one onItemClicked shows for an unavailable group in the FREE version.
        case 6:
            final GameDialog installDialog = new GameDialog(game.getActivity());
            installDialog.setNegativeButton(R.string.no, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsFacade.onInstallFullVersion(false);
                    installDialog.dismiss();
                }
            });
            installDialog.setPositiveButton(R.string.yes, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsFacade.onInstallFullVersion(true);
                    installDialog.dismiss();
                    // Same fallback as the menu: the store app URI first, then the web page, and
                    // any remaining failure is ignored.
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
            installDialog.setTitle(R.string.menu_unlock_puzzles_title);
            installDialog.setMessage(Html.fromHtml(ctx.getString(R.string.install_full_version_message)));
            result = installDialog;
            break;

        case DIALOG_DIFFICULTY_LEVEL:
            result = new DifficultyDialog(game.getActivity(), this);
            break;
        }
        return result;
    }

    @Override
    public void onItemClicked(int index, ButtonSprite item) {
        // Stored before the availability check so that animateToGameScene sees the tapped index.
        puzzlesIndex = index;
        if (settings.isPuzzleGroupAvailable(puzzlesIndex)) {
            Log.d(TAG, "selected puzzle index: " + puzzlesIndex);
            // Runs inline in the click callback rather than being posted.
            animateToGameScene.run();
        } else {
            Log.d(TAG, "selected puzzle index: " + puzzlesIndex + " is not available");
            final ReleaseProperties release = ReleaseProperties.getInstance(ctx);
            ReleaseProperties.Version version = release.getVersion();
            // Only FREE and FREEMIUM react to a locked group; any other version does nothing.
            switch (version) {
                case FREE:
                    showDialog(6);
                    break;
                case FREEMIUM:
                    game.getActivity().startPurchase();
                    break;
            }
        }
    }

    private void invalidateDifficultyButton() {
        final SettingsManager settings = SettingsManager.getInstance(ctx.getApplicationContext());
        final SettingsManager.Difficulty level = settings.getDifficultyLevel();
        String text = null;
        switch (level) {
        case EASY:
            text = ctx.getString(R.string.puzzles_difficulty_easy);
            break;
        case MEDIUM:
            text = ctx.getString(R.string.puzzles_difficulty_medium);
            break;
        case HARD:
            text = ctx.getString(R.string.puzzles_difficulty_hard);
            break;
        }
        // A level outside the three cases leaves the button's current label in place.
        if (text != null) {
            difficulty.setText(text);
        }
    }

    @Override
    public void animateIn() {
        invalidateDifficultyButton();
        invalidateVisibleItems();

        final float startX = width - parchmentScroll.getWidthScaled();
        final float endX = width;

        final MoveXModifier moveModifier = new MoveXModifier(NavigationController.TRANSITION_DURATION, endX, startX,
                NavigationController.getEaseFunction());
        moveModifier.setAutoUnregisterWhenFinished(true);
        parchmentScroll.registerEntityModifier(moveModifier);

        Log.d(TAG, "animateIn: listener set");
        // Registered again on every entrance because animateOut clears the listener.
        settings.setOnPuzzleAvailailityChangedListener(this);

        // The tutorial opens on every entrance until the settings report it as passed.
        if (!settings.isTutorialPassed()) {
            final Intent intent = new Intent(game.getActivity(), TutorialActivity.class);
            intent.putExtra("extra_started_automatically", true);
            game.getActivity().startActivity(intent);
        }
    }

    @Override
    public void animateOut() {
        final float startX = width - parchmentScroll.getWidthScaled();
        final float endX = width;

        final MoveXModifier moveModifier = new MoveXModifier(NavigationController.TRANSITION_DURATION, startX, endX,
                NavigationController.getEaseFunction());
        moveModifier.setAutoUnregisterWhenFinished(true);
        parchmentScroll.registerEntityModifier(moveModifier);

        Log.d(TAG, "animateOut: listener removed");
        settings.setOnPuzzleAvailailityChangedListener(null);
    }

    @Override
    public void onResume() {
        invalidateVisibleItems();
        // Registers only when this scene is current, so a resumed activity showing another scene
        // does not route availability changes here.
        if (navigationController.getCurrentScene() == this) {
            Log.d(TAG, "onResume: listener set");
            settings.setOnPuzzleAvailailityChangedListener(this);
        }
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause: listener removed");
        // Cleared unconditionally, so no availability callbacks arrive while the activity is
        // paused.
        settings.setOnPuzzleAvailailityChangedListener(null);
    }

    private void invalidateVisibleItems() {
        final LinkedList<RectangularShape> itemList = list.getVisibleItems();
        if (itemList != null && !itemList.isEmpty()) {
            Log.d(TAG, "updating list items...");
            // Visible items are numbered from the list's offset; e.g. with offset 3 and three
            // visible items, groups 3, 4 and 5 are checked in order.
            final int offset = list.getOffset();
            int i = 0;
            for (RectangularShape item : itemList) {
                final boolean availability = SettingsManager.getInstance(ctx).isPuzzleGroupAvailable(i + offset);
                adapter.updateView(item, availability);
                ++i;
            }
        } else {
            Log.d(TAG, "resumed, no items in list");
        }
    }

    @Override
    public void onPuzzleAvailabilityChanged(int index, boolean availability) {
        // Ignores which group changed and refreshes every visible item.
        invalidateVisibleItems();
    }

    @Override
    public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
        // Only the difficulty button uses this listener; list items report through onItemClicked.
        if (difficulty == pButtonSprite) {
            showDialog(DIALOG_DIFFICULTY_LEVEL);
        }
    }

    @Override
    public void onDifficultyLevelChanged(SettingsManager.Difficulty newDifficulty) {
        // The new level is read back from the settings rather than taken from the argument.
        invalidateDifficultyButton();
    }
}

/*
 * Runs one kakuro game screen: it builds a top toolbar, a parchment sprite holding the game field,
 * and a bottom digits panel, slides them on and off screen, and routes input between them. Digit,
 * erase, hint and notes actions pass through this scene, which pushes the selected cell's prior
 * state onto an undo stack before the game field changes it. Puzzles are chosen from a per-group
 * number saved in settings, shifted through difficulty ranges, and loaded in a background task.
 * Solving scores the game, saves the next puzzle number and shows the victory dialog. Play time
 * and the hint cooldown are saved to settings across pauses and scene exits.
 */
package by.briretor.kakuro.scene;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import by.briretor.kakuro.Log;
import by.briretor.kakuro.R;
import by.briretor.kakuro.StatisticsFacade;
import by.briretor.kakuro.dialog.GameDialog;
import by.briretor.kakuro.dialog.HintDialog;
import by.briretor.kakuro.engine.DynamicLimitedFpsEngine;
import by.briretor.kakuro.navigation.NavigationController;
import by.briretor.kakuro.primitives.TimerPolygon;
import by.briretor.kakuro.puzzle.PuzzleManager;
import by.briretor.kakuro.puzzle.PuzzleModel;
import by.briretor.kakuro.puzzle.PuzzleValidator;
import by.briretor.kakuro.resource.Game;
import by.briretor.kakuro.scene.item.Button;
import by.briretor.kakuro.scene.item.DigitsPanel;
import by.briretor.kakuro.scene.item.game.GameField;
import by.briretor.kakuro.score.ScoreCalculator;
import by.briretor.kakuro.settings.ReleaseProperties;
import by.briretor.kakuro.settings.SettingsManager;
import by.briretor.kakuro.sound.SoundPlayer;

import java.util.LinkedList;
import java.util.Random;

import org.andengine.engine.Engine;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;

/**
 * The scene is its own listener for toolbar buttons, digit picks, puzzle checks, the hint timer,
 * cell selection and notes-mode changes. It also listens to the parchment slide-in modifier so it
 * can switch the frame cap.
 */
public class GameScene extends DelayedTouchFilterScene implements ButtonSprite.OnClickListener,
        DigitsPanel.DigitSelectedListener, PuzzleValidator.CompletenessListener, TimerPolygon.TimerListener,
        GameField.CellSelectionListener, GameField.NotesModeListener,
        IModifier.IModifierListener<IEntity> {

    private static final String TAG = GameScene.class.getSimpleName();
    /**
     * This cap is applied when the parchment slide-in finishes and lifted at the start of each
     * transition.
     */
    private static final int GAME_FPS_LIMIT = 30;

    private static final Color TOP_PANEL_BACKGROUND = new Color(0.741f, 0.141f, 0.141f);
    private static final Color DIGITS_PANEL_BACKGROUND = new Color(0.741f, 0.141f, 0.16f);
    /**
     * Each two-element layout array is indexed by the game type index, giving one value per asset
     * set.
     */
    private static final float[] TOP_PANEL_HEIGHT = { 87f, 140f };
    /**
     * The margin is subtracted together with a button's width, so a negative value makes buttons
     * overlap. With a 100-wide hint button and -44.5, the next button sits 55.5 units further
     * left, overlapping by 44.5.
     */
    private static final float[] BUTTON_MARGIN = { -44.5f, -71f };
    private static final float[] BOTTOM_PANEL_OFFSET = { 100f, 160f };
    /**
     * These bottom offsets are used only in the compact layout chosen in the constructor when the
     * normal layout does not fit.
     */
    private static final float[] BOTTOM_PANEL_OFFSET_SMALL = { 55f, 90f };
    private static final float[] BOTTOM_PANEL_TOP_MARGIN = { 8f, 13f };

    private static final float[] TOP_PANEL_Y = { 32f, 51f };
    private static final float[] GAME_FIELD_WIDTH = { 445f, 726f };
    private static final float[] GAME_FIELD_HEIGHT = { 518f, 852f };

    private static final float[] TIMER_INNER_MARGIN_LEFT = { 31f, 52f };
    private static final float[] TIMER_INNER_MARGIN_TOP = { 6f, 10.5f };
    private static final float[] TIMER_WIDTH = { 65f, 104f };
    private static final float[] TIMER_HEIGHT = { 57f, 93f };
    private static final float[] BUTTONS_ICON_MARGIN = { 25f, 42f };

    private static final float[] HINT_COUNTER_MARGIN_X = { -16f, -16f };
    private static final float[] HINT_COUNTER_MARGIN_Y = { -10f, -16f };
    private static final float[] HINT_COUNTER_EXTRA_MARGIN_X = { 4, 7 };

    /**
     * This is the cooldown passed to the hint timer. The shorter value applies when hints are
     * counted and spent.
     */
    private static final float HINT_TIMEOUT = 180f;
    private static final float HINT_TIMEOUT_NEW = 60f;

    /**
     * goToNext posts this to the engine update thread. It lifts the frame cap so the slide-out is
     * not throttled.
     */
    private final Runnable parchmentAnimateOut = new Runnable() {
        public void run() {
            removeFpsLimit();
            parchmentAnimateOut();
        }
    };

    /**
     * The victory dialog's menu button posts this so scene navigation runs on the engine's update
     * thread instead of the view click thread.
     */
    private final Runnable animateBackwardToMenu = new Runnable() {
        public void run() {
            animateBackwardTo(sceneManager.getMenuScene());
        }
    };

    private final Runnable submitScore = new Runnable() {
        public void run() {
            submitScore();
        }
    };

    private final SettingsManager settings;

    private final int index;
    /**
     * These are the puzzle group ids from resources. A group's position in this array is the
     * groupIndex used for loading and scoring.
     */
    private final int[] groupIds;
    private final Sprite parchment;
    private final Rectangle topPanel;
    /**
     * This is the resting Y that animateIn slides the top panel to. The compact layout may reset
     * it to 0.
     */
    private float topPanelY;
    /**
     * This is the resting Y of the digits panel. It is recomputed when the compact layout is
     * chosen.
     */
    private float digitsPanelY;
    private final DigitsPanel digitsPanel;
    private final GameField gameField;
    private Button buttonMenu;
    private Button buttonErase;
    private Button buttonUndo;
    private Button buttonHint;
    private Button buttonNotes;
    private TimerPolygon timer;
    private PuzzleModel model;

    /**
     * The counter is created only when hints are monetized. Otherwise it stays null, which
     * invalidateHintsCount checks for.
     */
    private Text hintsCounter;
    /**
     * Holds the elapsedRealtime millis at which the current uncounted stretch of play began. A
     * value of 0 makes saveElapsedTime do nothing.
     */
    private long startTime;
    private Random r = new Random();

    private int groupIndex = 0;
    private int puzzleId = 0;
    /**
     * Score of the last solved puzzle, shown in the victory message and the share text.
     */
    private int score = 0;
    private boolean highestScore = false;
    private boolean notesMode = false;
    /**
     * Counts hints taken on the current puzzle. Solving a HARD puzzle with zero here earns a bonus
     * hint.
     */
    private int hintsUsed = 0;

    private final String[] titles;
    private final String[] messages;
    private final String[] tips;
    private final String highestScorePhrase;
    private final String rankPhrase;
    /**
     * This is the undo stack, newest first: saveCurrentValue adds at the head and undo polls from
     * the head.
     */
    private final LinkedList<MoveInfo> moves = new LinkedList<MoveInfo>();

    /**
     * Every widget starts off screen: the parchment to the right at x = width, the top panel above
     * y = 0, and the digits panel below the bottom edge. The resting positions computed here are
     * where animateIn moves them.
     */
    public GameScene(Game game, int width, int height, float scaleFactor) {
        super(game, width, height, scaleFactor);
        index = game.getTypeIndex();
        settings = SettingsManager.getInstance(ctx);
        Resources resources = ctx.getResources();
        groupIds = resources.getIntArray(R.array.puzzle_group_ids);
        ITextureRegion backgroundTexture = textureMap.get("game_background.png");
        parchment = new Sprite(width, 0, backgroundTexture, vboManager);
        parchment.setScaleCenter(0, 0);
        parchment.setScale(scaleFactor);
        attachChild(parchment);
        // The width is divided by scaleFactor so that, once scaled, the panel spans exactly the
        // screen width.
        topPanel = new Rectangle(0, 0, width / scaleFactor, TOP_PANEL_HEIGHT[index], vboManager);
        topPanel.setScaleCenter(0, 0);
        topPanel.setScale(scaleFactor);
        attachChild(topPanel);
        topPanel.setColor(TOP_PANEL_BACKGROUND);
        // The panel starts one scaled height above the top edge, matching the start value of the
        // slide-in in animateIn.
        topPanel.setPosition(0, -topPanel.getHeightScaled());
        topPanelY = TOP_PANEL_Y[index] * scaleFactor;
        buildMenuButtons();

        digitsPanelY = height - BOTTOM_PANEL_OFFSET[index] * scaleFactor;
        digitsPanel = new DigitsPanel(game, 0, height, width / scaleFactor, height - digitsPanelY);
        digitsPanel.setScaleCenter(0, 0);
        digitsPanel.setScale(scaleFactor);
        attachChild(digitsPanel);

        // This is the vertical room left between the top panel and the digits panel after the
        // parchment, and the parchment is centred in it. For example, with digitsPanelY 700,
        // margin 8, panel height 87, panel Y 32 and parchment 500, the free space is 73, so
        // parchmentY = 32 + 87 + 36.5 = 155.5.
        float usefulFreeSpace = digitsPanelY - BOTTOM_PANEL_TOP_MARGIN[index] -
                TOP_PANEL_HEIGHT[index] - TOP_PANEL_Y[index] - parchment.getHeightScaled();
        float parchmentY = TOP_PANEL_Y[index] + TOP_PANEL_HEIGHT[index] + usefulFreeSpace / 2f;
        parchment.setPosition(parchment.getX(), parchmentY);
        // If the top panel's bottom would reach the parchment, the compact layout is used. The
        // panel is pinned at y 0, the digits panel is raised less and given a background colour,
        // and the parchment is re-centred between the two.
        if (topPanelY + topPanel.getHeightScaled() >= parchmentY) {
            Log.d(TAG, "screen is too small for normal layout, need to lift up top panel");
            topPanelY = 0;
            digitsPanelY = height - BOTTOM_PANEL_OFFSET_SMALL[index] * scaleFactor;
            digitsPanel.setColor(DIGITS_PANEL_BACKGROUND);
            usefulFreeSpace = digitsPanelY - topPanel.getHeightScaled() - parchment.getHeightScaled();
            parchmentY = topPanel.getHeightScaled() +  usefulFreeSpace / 2f;
            parchment.setPosition(parchment.getX(), parchmentY);
        }

        // The field is a child of the scaled parchment, so these values are unscaled parchment
        // coordinates. The field is right-aligned and vertically centred.
        float gameFieldX = parchment.getWidth() - GAME_FIELD_WIDTH[index];
        float gameFieldY = (parchment.getHeight() - GAME_FIELD_HEIGHT[index]) / 2f;
        gameField = new GameField(game, gameFieldX, gameFieldY, GAME_FIELD_WIDTH[index], GAME_FIELD_HEIGHT[index]);
        gameField.setScaleCenter(0, 0);
        gameField.setCompletenessListener(this);
        gameField.setCellSelectionListener(this);
        gameField.setNotesModeListener(this);
        parchment.attachChild(gameField);
        digitsPanel.setSelectionListener(this);
        // The field gets the digits panel so it can update the panel itself, while the scene still
        // receives the panel's selection events.
        gameField.setDigitsPanel(digitsPanel);

        titles = resources.getStringArray(R.array.game_victory_dialog_titles);
        messages = resources.getStringArray(R.array.game_victory_dialog_messages);
        tips = resources.getStringArray(R.array.game_victory_dialog_tips);
        highestScorePhrase = resources.getString(R.string.game_victory_highest_score);
        rankPhrase = resources.getString(R.string.game_victory_rank);
    }

    /**
     * Toolbar buttons are placed right to left: hint at the right edge, then erase, undo and
     * notes, each shifted left by the previous button's width plus the negative margin. The menu
     * button sits at the left edge.
     */
    private void buildMenuButtons() {
        ITextureRegion normal = textureMap.get("btn_normal.png");
        ITextureRegion pressed = textureMap.get("btn_pressed.png");
        ITextureRegion normalTail = textureMap.get("btn_tail_normal.png");
        ITextureRegion pressedTail = textureMap.get("btn_tail_pressed.png");

        ITextureRegion eraseIcon = textureMap.get("erase_icon.png");
        ITextureRegion hintIcon = textureMap.get("hint_icon.png");
        ITextureRegion undoIcon = textureMap.get("undo_icon.png");
        ITextureRegion notesIcon = textureMap.get("notes_icon.png");
        // These offsets centre buttons vertically in the panel and start the first button flush
        // with the panel's right edge.
        float yOffset = (topPanel.getHeight() - normal.getHeight()) / 2f;
        float xOffset = topPanel.getWidth() - normal.getWidth();

        buttonHint = new Button.Builder(ctx, scene, vboManager)
            .setNormalTextureRegion(normalTail)
            .setPressedTextureRegion(pressedTail)
            .setIcon(hintIcon)
            .setPosition(xOffset, yOffset)
            .setOnClickListener(this)
            .setIconMarginX(BUTTONS_ICON_MARGIN[index])
            .setParent(topPanel)
            .build();

        xOffset -= buttonHint.getWidth() + BUTTON_MARGIN[index];

        // The cooldown timer is drawn inside the hint button, so the button shows the remaining
        // wait while it is disabled.
        timer = TimerPolygon.newInstance(TIMER_INNER_MARGIN_LEFT[index], TIMER_INNER_MARGIN_TOP[index],
                TIMER_WIDTH[index], TIMER_HEIGHT[index], vboManager);
        timer.setTimerListener(this);
        buttonHint.attachChild(timer);

        if (settings.isMonetizeHints()) {
            Font timerFont = textureMap.getFont("UbuntuMono-B.ttf");
            // AndEngine sizes a Text's buffer from its initial string, so "000" reserves three
            // characters, enough for the longest label, "99+".
            hintsCounter = new Text(0, 0, timerFont, "000", vboManager);
            invalidateHintsCount();
            buttonHint.attachChild(hintsCounter);
            hintsCounter.setColor(Color.BLACK);
            // The hint icon is shrunk so the counter can sit in the button's lower corner.
            buttonHint.setIconScale(0.7f);
        }

        buttonErase = new Button.Builder(ctx, scene, vboManager)
            .setNormalTextureRegion(normal)
            .setPressedTextureRegion(pressed)
            .setIcon(eraseIcon)
            .setPosition(xOffset, yOffset)
            .setOnClickListener(this)
            .setIconMarginX(BUTTONS_ICON_MARGIN[index])
            .setParent(topPanel)
            .build();

        xOffset -= buttonErase.getWidth() + BUTTON_MARGIN[index];
        // Erase and undo start disabled and are enabled only once there is a value to clear or a
        // move to revert.
        buttonErase.setEnabled(false);
        buttonUndo = new Button.Builder(ctx, scene, vboManager)
            .setNormalTextureRegion(normal)
            .setPressedTextureRegion(pressed)
            .setIcon(undoIcon)
            .setPosition(xOffset, yOffset)
            .setOnClickListener(this)
            .setIconMarginX(BUTTONS_ICON_MARGIN[index])
            .setParent(topPanel)
            .build();

        buttonUndo.setEnabled(false);

        xOffset -= buttonErase.getWidth() + BUTTON_MARGIN[index];
        buttonNotes = new Button.Builder(ctx, scene, vboManager)
            .setNormalTextureRegion(normal)
            .setPressedTextureRegion(pressed)
            .setIcon(notesIcon)
            .setPosition(xOffset, yOffset)
            .setOnClickListener(this)
            .setIconMarginX(BUTTONS_ICON_MARGIN[index])
            .setParent(topPanel)
            .build();

        ITextureRegion menuIcon = textureMap.get("btn_menu_normal.png");
        ITextureRegion menuIconPressed = textureMap.get("btn_menu_pressed.png");
        buttonMenu = new Button.Builder(ctx, scene, vboManager)
            .setNormalTextureRegion(menuIcon)
            .setPressedTextureRegion(menuIconPressed)
            .setPosition(0, yOffset)
            .setOnClickListener(this)
            .setParent(topPanel)
            .build();
    }

    /**
     * The top panel slides down and the digits panel slides up to the resting positions from the
     * constructor, while the parchment slides in from the right. The count is refreshed because
     * hints may have changed while another scene was shown.
     */
    @Override
    public void animateIn() {
        MoveYModifier modifierTop = new MoveYModifier(
                NavigationController.TRANSITION_DURATION,
                -topPanel.getHeightScaled(),
                topPanelY,
                NavigationController.getEaseFunction());

        modifierTop.setAutoUnregisterWhenFinished(true);
        topPanel.registerEntityModifier(modifierTop);

        MoveYModifier modifierBottom = new MoveYModifier(
                NavigationController.TRANSITION_DURATION,
                height,
                digitsPanelY,
                NavigationController.getEaseFunction());

        modifierBottom.setAutoUnregisterWhenFinished(true);
        digitsPanel.registerEntityModifier(modifierBottom);
        parchmentAnimateIn();
        sceneManager.getDecorScene().getFlowerController().stopFalling();
        invalidateHintsCount();
    }

    /**
     * This is the only slide that registers the scene as a modifier listener, so the frame cap is
     * lifted when it starts and set when it finishes.
     */
    private void parchmentAnimateIn() {
        MoveXModifier modifier = new MoveXModifier(
                NavigationController.TRANSITION_DURATION,
                width,
                width - parchment.getWidthScaled(),
                NavigationController.getEaseFunction());

        modifier.addModifierListener(this);
        modifier.setAutoUnregisterWhenFinished(true);
        parchment.registerEntityModifier(modifier);
    }

    /**
     * The cap is lifted first so the exit animation runs at full rate. The panels start from their
     * current Y, so the slide works even if the entry animation has not finished.
     */
    @Override
    public void animateOut() {
        removeFpsLimit();
        MoveYModifier modifierTop = new MoveYModifier(
                NavigationController.TRANSITION_DURATION,
                topPanel.getY(),
                -topPanel.getHeightScaled(),
                NavigationController.getEaseFunction());

        modifierTop.setAutoUnregisterWhenFinished(true);
        topPanel.registerEntityModifier(modifierTop);

        MoveYModifier modifierBottom = new MoveYModifier(
                NavigationController.TRANSITION_DURATION,
                digitsPanel.getY(),
                height,
                NavigationController.getEaseFunction());

        modifierBottom.setAutoUnregisterWhenFinished(true);
        digitsPanel.registerEntityModifier(modifierBottom);
        parchmentAnimateOut();
        sceneManager.getDecorScene().getFlowerController().startFalling();
    }

    /**
     * No listener is attached here, so the frame cap stays off after the parchment has left.
     */
    private void parchmentAnimateOut() {
        MoveXModifier modifier = new MoveXModifier(
                NavigationController.TRANSITION_DURATION,
                width - parchment.getWidthScaled(),
                width,
                NavigationController.getEaseFunction());

        modifier.setAutoUnregisterWhenFinished(true);
        parchment.registerEntityModifier(modifier);
    }

    /**
     * An undo entry for the hinted cell is pushed as empty (-1, no notes), so undoing a hint
     * erases that cell. The cooldown starts unless hints are monetized and none remain; in that
     * case the button stays enabled so the next press opens the hints dialog.
     */
    private void processUsedHint() {
        saveCurrentValue(gameField.getSelectedX(), gameField.getSelectedY(), -1, false, PuzzleModel.EmptyCell.NO_NOTES);
        if (!settings.isMonetizeHints() || settings.getHintsCount() > 0) {
            buttonHint.setEnabled(false);
            timer.start(getHintTimeout());
        }

        buttonErase.setEnabled(true);
    }

    private float getHintTimeout() {
        return settings.isMonetizeHints() ? HINT_TIMEOUT_NEW : HINT_TIMEOUT;
    }

    /**
     * Callers outside the engine thread use this method; the refresh is posted to the engine's
     * update thread before the Text entity is changed.
     */
    public void postInvalidateHintsCount() {
        game.getEngine().runOnUpdateThread(new Runnable() {
            public void run() {
                invalidateHintsCount();
            }
        });
    }

    /**
     * The label and scale depend on the stored count: 0 gives "+" at 1.3, 42 gives "42" at 1, and
     * 150 gives "99+" at 0.9 with an extra right shift. The label is then anchored to the hint
     * button's lower right corner through the per-index margins.
     */
    private void invalidateHintsCount() {
        if (hintsCounter != null) {
            int hintsCount = settings.getHintsCount();
            String text;
            float scale = 1;
            float extraMarginX = 0;

            if (hintsCount == 0) {
                text = "+";
                scale = 1.3f;
            } else if (hintsCount < 100) {
                text = String.valueOf(hintsCount);
            } else {
                text = "99+";
                scale = 0.9f;
                extraMarginX = HINT_COUNTER_EXTRA_MARGIN_X[index];
            }

            hintsCounter.setScale(scale);
            hintsCounter.setText(text);

            float hintsY = buttonHint.getHeight() - hintsCounter.getHeight() + HINT_COUNTER_MARGIN_Y[index];
            float hintsX = buttonHint.getWidth() - hintsCounter.getWidth() + HINT_COUNTER_MARGIN_X[index] + extraMarginX;
            hintsCounter.setPosition(hintsX, hintsY);
        }
    }

    /**
     * Nothing happens when the stored count is zero. When the field refuses a hint, a toast is
     * shown and nothing is spent. Otherwise the used-hint counter and the remaining count are
     * saved before the cooldown starts. The statistics event gets the count from before the
     * decrement.
     */
    public void applyHint() {
        int hintsCount = settings.getHintsCount();
        if (hintsCount > 0) {
            if (gameField.hint()) {
                hintsUsed += 1;
                settings.setSavedHintsUsed(hintsUsed);
                settings.setHintsCount(hintsCount - 1);
                invalidateHintsCount();
                processUsedHint();
                StatisticsFacade.onEvent("new_hint", "used", String.valueOf(hintsCount));
            } else {
                toastShort(R.string.game_cant_use_hint);
            }
        }
    }

    /**
     * Notes mode is turned off first so the hint fills a value rather than notes. With monetized
     * hints the press only opens the hints dialog, and no hint is applied here.
     */
    private void useHint() {
        if (notesMode) {
            setNotesMode(false);
        }

        if (settings.isMonetizeHints()) {
            showDialog(DIALOG_HINTS);
        } else {
            if (gameField.hint()) {
                StatisticsFacade.onHintPressed();
                processUsedHint();
            }
        }
    }

    /**
     * After toggling the mode, the digits panel is synced to the selected cell: it shows the
     * cell's notes in notes mode and its value in normal mode, and is cleared when the cell has
     * none.
     */
    public void onNotesPressed() {
        setNotesMode(!notesMode);
        PuzzleModel.EmptyCell selectedCell = gameField.getCurrentCell();
        if (selectedCell != null) {
            if (notesMode) {
                if (selectedCell.hasNotes()) {
                    digitsPanel.select(selectedCell.getNotes());
                } else {
                    digitsPanel.clearSelection();
                }
            } else {
                if (selectedCell.hasValue()) {
                    digitsPanel.select(selectedCell.getValue());
                } else {
                    digitsPanel.clearSelection();
                }
            }
        }
    }

    /**
     * Buttons are matched by identity, and a press on a disabled button does nothing.
     */
    @Override
    public void handleClick(ButtonSprite pButtonSprite) {
        if (pButtonSprite.isEnabled()) {
            if (pButtonSprite == buttonMenu) {
                onBackPressed();
            } else if (pButtonSprite == buttonErase) {
                // The snapshot comes before the erase so undo can bring the cell back. Passing
                // true skips the snapshot when the cell is already empty.
                saveCurrentValue(true);
                gameField.erase();
                digitsPanel.clearSelection();
                buttonErase.setEnabled(false);
            } else if (pButtonSprite == buttonUndo) {
                if (buttonUndo.isEnabled()) {
                    // The button is disabled once the stack is empty, which undo reports through
                    // its return value.
                    boolean hasMore = undo();
                    if (!hasMore) {
                        buttonUndo.setEnabled(false);
                    }
                }
            } else if (pButtonSprite == buttonHint) {
                if (pButtonSprite.isEnabled()) {
                    useHint();
                } else {
                    StatisticsFacade.onNoHintPressed();
                }
            } else if (pButtonSprite == buttonNotes) {
                onNotesPressed();
            }
        }
    }

    @Override
    public void onTimerFinished(TimerPolygon timer) {
        settings.removeHintTimeout();
        buttonHint.setEnabled(true);
    }

    /**
     * Keeps the field, the scene's notesMode flag, the digits panel mode and the notes button's
     * pressed look in step.
     */
    private void setNotesMode(final boolean notes) {
        this.notesMode = notes;
        digitsPanel.setMode(notes ? DigitsPanel.Mode.NOTES : DigitsPanel.Mode.NORMAL);
        gameField.setNotesMode(notes);
        if (notes) {
            buttonNotes.setPressed();
        } else {
            buttonNotes.setNormal();
        }
    }

    /**
     * Pops the newest snapshot, reselects its cell and restores its mode. It then puts back the
     * value, the notes, or an empty cell. gameField and digitsPanel are called directly rather
     * than through this scene's onDigitSelected, so the undo step does not push a new entry.
     */
    private boolean undo() {
        boolean hasMoreMoves = false;
        if (!moves.isEmpty()) {
            MoveInfo move = moves.poll();
            gameField.setSelected(move.x, move.y);
            setNotesMode(move.hasNotes);
            int oldValue = move.prevValue;
            if (oldValue > 0) {
                gameField.onDigitSelected(oldValue);
                digitsPanel.select(oldValue);
                buttonErase.setEnabled(true);
            } else if (move.hasNotes) {
                gameField.showNotesInCurrentCell(move.notes);
                digitsPanel.select(move.notes);
                buttonErase.setEnabled(true);
            } else {
                gameField.erase();
                digitsPanel.clearSelection();
                buttonErase.setEnabled(false);
            }

            hasMoreMoves = !moves.isEmpty();
        }

        return hasMoreMoves;
    }

    @Override
    public void onBackPressed() {
        animateBackwardTo(sceneManager.getMenuScene());
    }

    /**
     * invalidateOptionsMenu exists only from API 11, hence the runtime check on top of the
     * annotation.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onInAnimationEnd() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            game.getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * The cast is guarded so other Engine types keep running uncapped.
     */
    private void setFpsLimit() {
        Log.d(TAG, "FPS limited to " + GAME_FPS_LIMIT);
        Engine engine = game.getEngine();
        if (engine instanceof DynamicLimitedFpsEngine) {
            ((DynamicLimitedFpsEngine) engine).setFpsLimit(GAME_FPS_LIMIT);
        }
    }

    private void removeFpsLimit() {
        Log.d(TAG, "FPS limited removed");
        Engine engine = game.getEngine();
        if (engine instanceof DynamicLimitedFpsEngine) {
            ((DynamicLimitedFpsEngine) engine).removeFpsLimit();
        }
    }

    public void animateBackwardTo(TransitionalScene dest) {
        super.animateBackwardTo(dest);
    }

    /**
     * The hint cooldown progress and play time are saved first, then the field, panel, timer, undo
     * stack, buttons and notes mode are reset so the next entry starts clean.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onOutAnimationEnd() {
        float elapsedSeconds = timer.getEllapsed();
        settings.saveHintTimeout(elapsedSeconds);
        saveElapsedTime();
        digitsPanel.reset();
        gameField.reset();
        timer.stop();
        moves.clear();
        buttonUndo.setEnabled(false);
        buttonErase.setEnabled(false);
        setNotesMode(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            game.getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onPause() {
        // Time is counted only while this scene is on screen, so a pause from another scene adds
        // nothing.
        if (this == navigationController.getCurrentScene()) {
            saveElapsedTime();
        }
    }

    @Override
    public void onResume() {
        // A new timing stretch starts on resume, so time spent paused is not counted.
        if (this == navigationController.getCurrentScene()) {
            startTime = SystemClock.elapsedRealtime();
        }

        invalidateHintsCount();
    }

    /**
     * Adds the stretch since startTime to the saved total, then restarts the stretch so the same
     * time is not added twice. For example, a saved 60000 ms plus a current 15000 ms is stored as
     * 75000, and startTime moves to now.
     */
    private void saveElapsedTime() {
        if (startTime > 0) {
            int currentElapsedTime = getElapsedTime();
            int previousElapsedTime = settings.getSavedElapsedTime();
            int elapsed = currentElapsedTime + previousElapsedTime;
            settings.setSavedElapsedTime(elapsed);
            startTime = SystemClock.elapsedRealtime();
            Log.d(TAG, "elapsed time saved, prev elapsed = " + previousElapsedTime + ", now elapsed = " + currentElapsedTime + ", total = " + elapsed);
        }
    }

    private int getElapsedTime() {
        // The difference of two elapsedRealtime readings, in milliseconds, narrowed to int.
        int elapsed = (int) (SystemClock.elapsedRealtime() - startTime);
        Log.d(TAG, "elapsed from game start = " + elapsed);
        return elapsed;
    }

    /**
     * groupIndex is found by matching the saved group id against groupIds; if no id matches, it
     * keeps its previous value. A positive timeout restarts the hint cooldown from the saved point
     * and keeps the hint button disabled.
     */
    public void resumeGame(final PuzzleModel model, final float timeout, final int hintsUsed) {
        this.model = model;
        int groupId = model.getGroupId();
        for (int i = 0; i < groupIds.length; i++) {
            if (groupIds[i] == groupId) {
                groupIndex = i;
                break;
            }
        }

        game.getHandler().post(new Runnable() {
            public void run() {
                AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                    protected Void doInBackground(Void... params) {
                        if (timeout > 0) {
                            timer.start(getHintTimeout(), timeout);
                            buttonHint.setEnabled(false);
                        }

                        setPuzzle(model, hintsUsed);

                        return null;
                    }
                };

                task.execute();
            }
        });
    }

    /**
     * This begins the first timing stretch for the puzzle. The saved elapsed total is left alone,
     * so resumed games keep their earlier time.
     */
    private void setPuzzle(PuzzleModel model, int hintsUsed) {
        gameField.setPuzzle(model);
        startTime = SystemClock.elapsedRealtime();
        this.hintsUsed = hintsUsed;
        Log.d(TAG, "puzzle solving started, used hints: " + hintsUsed);
    }

    /**
     * Groups in positions 3 and 7 of groupIds are split into three ranges, and all others into
     * two. This sets the range size in getWrappedId and getStartId.
     */
    private boolean hasThirdVolume(int groupId) {
        return groupId == groupIds[3] || groupId == groupIds[7];
    }

    // moves an id that falls into one of the checked level ranges forward, wrapping to the start id at the end
    private int getWrappedId(int groupId, int id, int puzzlesCount) {
        // Example for a two-range group of 300 puzzles on MEDIUM: range 150, levelRange 50,
        // startId 51, levelStart 251. Id 260 falls in 251..300, becomes 361 and wraps to 51. Id
        // 120 misses that window, then falls in 101..202 and becomes 221. Id 100 matches neither
        // window and is returned unchanged.
        int range = hasThirdVolume(groupId) ? puzzlesCount / 3 : puzzlesCount / 2;
        int levelRange = range / 3;
        int startId = getStartId(groupId, puzzlesCount);
        int levelStart = (hasThirdVolume(groupId) ? 2 : 1) * range + startId + levelRange;

        do {
            int leftBound = levelStart;
            int rightBound = levelRange * 2 + levelStart + 1;
            if (rightBound > puzzlesCount) {
               rightBound = puzzlesCount;
            }
            if (id >= leftBound && id <= rightBound) {
                id += range * 2 / 3 + 1;
                if (id >= puzzlesCount) {
                    System.out.println("puzzle id hit upper bound");
                    id = startId;
                }

                break;
            }

            levelStart -= range;

        } while (levelStart > 0);

        return id;
    }

    /**
     * Gives the first puzzle id for the current difficulty. For 300 puzzles in two ranges, range
     * is 150, so MEDIUM starts at 51 and HARD at 101. EASY starts at 1 for the first group and 0
     * for others.
     */
    private int getStartId(int groupId, int maxId) {
        SettingsManager.Difficulty difficultyLevel = settings.getDifficultyLevel();
        int offset = 0;
        int range = hasThirdVolume(groupId) ? maxId / 3 :  maxId / 2;
        switch (difficultyLevel) {
            case EASY:
                offset = groupId == groupIds[0] ? 1 : 0;
                break;
            case MEDIUM:
                offset = range / 3 + 1;
                break;
            case HARD:
                offset = range * 2 / 3 + 1;
                break;
        }

        return offset;
    }

    private void startLoadingPuzzle(int groupIndex) {
        // start holds the negated start time, so adding the later time leaves the load duration in
        // milliseconds.
        long start = -System.currentTimeMillis();
        int groupId = groupIds[groupIndex];
        puzzleId = settings.getPuzzleNumber(groupId);
        PuzzleManager manager = PuzzleManager.getInstance(ctx);
        int maxId = manager.getPuzzlesCount(groupId);
        // A negative saved number means none has been stored for this group yet, so the
        // difficulty's start id is used.
        if (puzzleId < 0) {
            puzzleId = getStartId(groupId, maxId);
        } else {
            puzzleId = getWrappedId(groupId, puzzleId, maxId);
        }

        StatisticsFacade.onNewGameStarted(groupId, puzzleId);
        PuzzleModel model = manager.loadPuzzle(groupId, puzzleId);
        // If loading fails, only a toast is shown, and the previous model and saved progress stay
        // as they were.
        if (model == null) {
            Log.d(TAG, "can't load puzzle proto");
            toastShort(R.string.error_loading_puzzle);
        } else {
            this.model = model;
            start += System.currentTimeMillis();
            Log.d(TAG, "loaded in " + start + " ms");
            setPuzzle(model, 0);
            // A fresh puzzle resets the saved play time and hint usage, and re-enables hints in
            // case a cooldown or a win had disabled them.
            settings.setSavedElapsedTime(0);
            settings.setSavedHintsUsed(0);

            if (!buttonHint.isEnabled()) {
                buttonHint.setEnabled(true);
            }

            // The zoom tutorial is shown for groups past the first and is not marked as passed
            // here, unlike the toolbar tutorial below.
            if (!settings.isZoomTutorialPassed() && groupIndex >= 1) {
                showDialog(DIALOG_ZOOM_CONTROL_TUTORIAL);
            }

            if (!settings.isToobarTutorialPassed()) {
                showDialog(DIALOG_TOOLBAR);
                settings.setToolbarTutorialPassed(true);
            }
        }
    }

    /**
     * groupIndex is stored before posting so later restarts and skips use the same group.
     */
    public void startLoadingPuzzleAsync(final int groupIndex) {
        this.groupIndex = groupIndex;
        game.getHandler().post(new Runnable() {
            public void run() {
                AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                    protected Void doInBackground(Void... params) {
                        startLoadingPuzzle(groupIndex);
                        return null;
                    }
                };

                task.execute();
            }
        });
    }

    /**
     * A random title, message and tip are picked each time the victory dialog is shown. The
     * message is formatted with the score, two empty strings and the tip, then parsed as HTML, and
     * link movement makes any links in it tappable.
     */
    public void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case DIALOG_GAME_FINISHED:
                String title = titles[r.nextInt(titles.length)];
                GameDialog gameDialog = (GameDialog) dialog;
                gameDialog.setTitle(title);
                String message = messages[r.nextInt(messages.length)];
                String tip = tips[r.nextInt(tips.length)];
                Log.d(TAG, "message = " + message);
                Spanned dialogMessage = Html.fromHtml(String.format(message, score, "", "", tip));
                gameDialog.enableLinkMovementMethod();
                gameDialog.setMessage(dialogMessage);
                break;
            case DIALOG_HINTS:
                HintDialog hintDialog = (HintDialog) dialog;
                hintDialog.prepare();
                break;
        }
    }

    private void submitScore() {
        StatisticsFacade.onSubmitScore();
    }

    /**
     * Builds a plain-text send intent with the score and a store link picked by the build flag,
     * and shows it through a chooser.
     */
    private void share() {
        StatisticsFacade.onSharePressed();
        boolean googlePlay = ReleaseProperties.getInstance(this.ctx.getApplicationContext()).isGooglePlayBuild();
        String packageLink = googlePlay
                ? "https://play.google.com/store/apps/details?id=by.briretor.kakuro.free"
                : "http://www.amazon.com/gp/mas/dl/android?p=by.briretor.kakuro";

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareText = ctx.getString(R.string.game_victory_highest_score_share_text, score, packageLink);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        game.getActivity().startActivity(Intent.createChooser(sharingIntent, "Share score"));
    }

    /**
     * Restarts from the saved puzzle number, which a win has already moved on but a restart does
     * not change.
     */
    private void clearGameField() {
        moves.clear();
        gameField.reset();
        startLoadingPuzzle(groupIndex);
    }

    /**
     * The parchment slides out now. After one transition duration the handler reloads and slides
     * the parchment back in. The handler is non-repeating and unregisters itself, so it runs only
     * once.
     */
    private void goToNext() {
        game.getEngine().runOnUpdateThread(parchmentAnimateOut);
        game.getEngine().registerUpdateHandler(new TimerHandler(NavigationController.TRANSITION_DURATION, false, new ITimerCallback() {
            public void onTimePassed(TimerHandler pTimerHandler) {
                moves.clear();
                game.getEngine().unregisterUpdateHandler(pTimerHandler);
                gameField.reset();
                startLoadingPuzzle(groupIndex);
                parchmentAnimateIn();
            }
        }));
    }

    /**
     * Builds each dialog by id: victory, restart, skip or hints. Any other id returns null.
     */
    public Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_GAME_FINISHED:
                final GameDialog gameDialog = new GameDialog(game.getActivity(), R.layout.victory_dialog);
                gameDialog.setPositiveButton(R.string.game_victory_dialog_menu, new View.OnClickListener() {
                    public void onClick(View v) {
                        gameDialog.dismiss();
                        game.getEngine().runOnUpdateThread(animateBackwardToMenu);
                    }
                });

                gameDialog.hideNeutralButton();
                // The score submission is triggered when the victory dialog is built, not when a
                // button is pressed.
                submitScore();

                gameDialog.setNegativeButton(R.string.game_victory_dialog_next, new View.OnClickListener() {
                    public void onClick(View v) {
                        gameDialog.dismiss();
                        goToNext();
                    }
                });

                View shareButton = gameDialog.findViewById(R.id.share_button);
                shareButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        share();
                    }
                });

                gameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        SettingsManager settings = SettingsManager.getInstance(getActivity().getApplicationContext());
                        // The vote prompt follows a win until it is accepted or has been offered
                        // five times.
                        if (!settings.isVoteOfferAccepted() && settings.getVoteOfferedCount() < 5) {
                            showDialog(DIALOG_VOTE_AFTER_GAME);
                        }
                    }
                });

                dialog = gameDialog;
                break;
            case DIALOG_GAME_RESTART:
                final GameDialog restartDialog = new GameDialog(game.getActivity());
                dialog = restartDialog;
                restartDialog.setTitle(R.string.game_restart_title);
                restartDialog.setMessage(R.string.game_restart_message);
                restartDialog.setPositiveButton(R.string.yes, new View.OnClickListener() {
                    public void onClick(View v) {
                        restartDialog.dismiss();
                        clearGameField();
                    }
                });

                restartDialog.setNegativeButton(R.string.no, new View.OnClickListener() {
                    public void onClick(View v) {
                        restartDialog.dismiss();
                    }
                });

                break;
            case DIALOG_GAME_SKIP:
                final GameDialog skipDialog = new GameDialog(game.getActivity());
                skipDialog.setTitle(R.string.game_skip_title);
                skipDialog.setMessage(R.string.game_skip_message);
                skipDialog.setPositiveButton(R.string.yes, new View.OnClickListener() {
                    public void onClick(View v) {
                        skipDialog.dismiss();
                        // The saved number is advanced before goToNext because the reload reads it
                        // from settings.
                        increasePuzzleNumber();
                        goToNext();
                    }
                });

                skipDialog.setNegativeButton(R.string.no, new View.OnClickListener() {
                    public void onClick(View v) {
                        skipDialog.dismiss();
                    }
                });

                dialog = skipDialog;
                break;
            case DIALOG_HINTS:
                dialog = new HintDialog(this);
                break;
            default:
                dialog = null;
        }

        return dialog;
    }

    /**
     * Does nothing when no cell is selected, that is, when either coordinate is negative.
     */
    private void saveCurrentValue(boolean isRemove) {
        int x = gameField.getSelectedX();
        int y = gameField.getSelectedY();
        if (x >= 0 && y >= 0) {
            PuzzleModel.EmptyCell cell = gameField.getCurrentCell();
            if (!isRemove || cell.hasValue() || cell.hasNotes()) {
                saveCurrentValue(x, y, cell.getValue(), cell.hasNotes(), cell.getNotes());
            }
        }
    }

    /**
     * The notes array is copied so later edits to the cell cannot change the snapshot. A new entry
     * always makes undo available.
     */
    private void saveCurrentValue(int x, int y, int prevValue, boolean hasNotes, boolean[] notes) {
        MoveInfo info = new MoveInfo();
        info.x = x;
        info.y = y;
        info.prevValue = prevValue;
        info.hasNotes = hasNotes;
        info.notes = new boolean[notes.length];
        System.arraycopy(notes, 0, info.notes, 0, notes.length);
        moves.addFirst(info);
        if (!buttonUndo.isEnabled()) {
            buttonUndo.setEnabled(true);
        }

    }

    /**
     * The snapshot comes before the field changes so undo restores the earlier state.
     */
    public void onDigitSelected(int digitValue) {
        buttonErase.setEnabled(true);
        saveCurrentValue(false);
        gameField.onDigitSelected(digitValue);
    }

    public void onDigitUnselected(int digitValue) {
        buttonErase.setEnabled(false);
        saveCurrentValue(false);
        gameField.onDigitUnselected(digitValue);
    }

    /**
     * The next id is the current puzzle's id plus one, passed through getWrappedId, and stored for
     * the group so the next load picks it up.
     */
    private void increasePuzzleNumber() {
        int groupId = model.getGroupId();
        PuzzleManager manager = PuzzleManager.getInstance(ctx);
        int maxId = manager.getPuzzlesCount(groupId);
        int nextId = model.getPuzzleId() + 1;
        nextId = getWrappedId(groupId, nextId, maxId);
        settings.setPuzzleNumber(groupId, nextId);
    }

    private void addExtraHint() {
        if (settings.isMonetizeHints()) {
            StatisticsFacade.onEvent("new_hint", "gained");
            toastLong(R.string.hints_extra_gained);
            settings.setHintsCount(settings.getHintsCount() + 1);
            invalidateHintsCount();
        }
    }

    /**
     * Only SOLVED is handled. Total time is the saved milliseconds plus the current stretch, and
     * it feeds the score. The next puzzle number is saved before the dialog so its Next button
     * loads the following puzzle. Saved game, cooldown, time and hint usage are then cleared, and
     * the toolbar is locked until the next load.
     */
    public void onPuzzleChecked(PuzzleValidator.CheckResult result) {
        switch (result) {
            case SOLVED:
                SoundPlayer.getInstance(ctx).playWin();
                int previousElapsedTime = settings.getSavedElapsedTime();
                int elapsedTime = getElapsedTime();
                int totalElapsedTime = elapsedTime + previousElapsedTime;
                Log.d(TAG, "elapsed now: " + elapsedTime +" ms, saved elapsed: " + previousElapsedTime + " ms, total elapsed: " + totalElapsedTime + " ms");
                score = ScoreCalculator.calculateScore(settings.getDifficultyLevel(), groupIndex, totalElapsedTime);
                if (score > settings.getHighestScore()) {
                    highestScore = true;
                    settings.setHighestScore(score);
                } else {
                    highestScore = false;
                }

                increasePuzzleNumber();
                digitsPanel.reset();
                showDialog(DIALOG_GAME_FINISHED);
                settings.removeSavedGame();
                settings.removeHintTimeout();
                settings.setSavedElapsedTime(0);
                settings.setSavedHintsUsed(0);
                timer.stop();
                buttonUndo.setEnabled(false);
                buttonErase.setEnabled(false);
                buttonHint.setEnabled(false);

                // A HARD puzzle solved without hints earns one stored hint, and only when hints
                // are monetized.
                if(hintsUsed == 0 && settings.getDifficultyLevel() == SettingsManager.Difficulty.HARD) {
                    addExtraHint();
                }

                hintsUsed = 0;

                break;

        }
    }

    /**
     * A value of -1 marks an empty cell. Erase ends up enabled only if the cell has a value or
     * notes.
     */
    public void onCellSelected(int value, boolean hasNotes, boolean[] notes) {
        if (value != -1) {
            digitsPanel.select(value);
        } else if (hasNotes) {
            digitsPanel.select(notes);
        } else {
            digitsPanel.clearSelection();
            buttonErase.setEnabled(false);
        }

        buttonErase.setEnabled(value != -1 || hasNotes);
    }

    /**
     * The digits panel selection is cleared when the field reports a mode that differs from the
     * scene's.
     */
    public void onModeChanged(boolean notesMode) {
        if (this.notesMode != notesMode) {
            digitsPanel.clearSelection();
        }
    }

    /**
     * Only the parchment slide-in registers this listener, so the cap is off for the whole slide.
     */
    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
        removeFpsLimit();
    }

    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
        setFpsLimit();
    }

    /**
     * A notes toggle coming from the field goes through the same path as the toolbar button, so
     * the mode flag and the panel stay in step.
     */
    public void onNotesModeChanged() {
        onNotesPressed();
    }

    /**
     * This is a snapshot of one cell before a change. A prevValue of zero or less means the cell
     * had no value.
     */
    private static class MoveInfo {
        int x;
        int y;
        int prevValue;
        boolean hasNotes;
        boolean[] notes;
    }
}

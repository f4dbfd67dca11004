package by.briretor.kakuro;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import by.briretor.kakuro.puzzle.PuzzleModel;
import by.briretor.kakuro.resource.Game;
import by.briretor.kakuro.scene.GameScene;
import by.briretor.kakuro.scene.PuzzleListScene;
import by.briretor.kakuro.scene.TransitionalScene;
import by.briretor.kakuro.scene.item.AnswerText;
import by.briretor.kakuro.scene.item.Button;
import by.briretor.kakuro.scene.item.DigitsPanel;
import by.briretor.kakuro.scene.item.game.GameField;
import by.briretor.kakuro.settings.SettingsManager;
import by.briretor.kakuro.sound.SoundPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.andengine.entity.IEntity;
import org.andengine.entity.shape.RectangularShape;
import org.andengine.entity.text.Text;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts KakuroActivity under Robolectric as a device with OpenGL ES 2.0 would, and plays it
 * through touches on the render view.
 */
public class GameDriver {

	private static final long TIMEOUT = 30000;

	public final ActivityController<KakuroActivity> controller;
	public final KakuroActivity activity;

	public GameDriver() {
		ConfigurationInfo info = new ConfigurationInfo();
		info.reqGlEsVersion = 0x00020000;
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		controller = Robolectric.buildActivity(KakuroActivity.class).setup();
		activity = controller.get();
	}

	/** Drops the singletons an earlier test left (its preferences are gone), so the app starts as a new install. */
	public static void newInstall() {
		ReflectionHelpers.setStaticField(SettingsManager.class, "instance", null);
		ReflectionHelpers.setStaticField(SoundPlayer.class, "instance", null);
	}

	public Game game() {
		return ReflectionHelpers.getField(activity, "game");
	}

	public TransitionalScene scene() {
		return game().getNavigationController().getCurrentScene();
	}

	/** Runs the main looper and waits until the condition holds. */
	public void waitUntil(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + TIMEOUT;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting for " + what);
				}
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits until the given scene is current and its transition is over. */
	public <T extends TransitionalScene> T waitForScene(final Class<T> type) {
		waitUntil(type.getSimpleName(), () -> type.isInstance(scene())
				&& game().getSceneManager().getRootScene().isEnabled());
		return type.cast(scene());
	}

	public void sleep(long millis) {
		waitUntil(millis + " ms", new Callable<Boolean>() {
			final long end = System.currentTimeMillis() + millis;

			@Override
			public Boolean call() {
				return System.currentTimeMillis() >= end;
			}
		});
	}

	/** Taps the middle of an entity, in scene coordinates, on the render view. */
	public void tap(IEntity entity, float width, float height) {
		float[] point = entity.convertLocalToSceneCoordinates(width / 2, height / 2);
		tapAt(point[0], point[1]);
	}

	public void tap(Button button) {
		tap(button, button.getWidth(), button.getHeight());
	}

	public void tap(String label) {
		tap(button(label));
	}

	public void tapAt(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		sleep(100);
	}

	public void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.findViewById(R.id.render_surface_view).dispatchTouchEvent(event);
		event.recycle();
	}

	public void back() {
		long now = SystemClock.uptimeMillis();
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
		sleep(100);
	}

	/** The visible buttons of an entity's tree, front to back as drawn. */
	public static List<Button> buttons(IEntity root) {
		List<Button> result = new ArrayList<Button>();
		collect(root, result);
		return result;
	}

	private static void collect(IEntity entity, List<Button> result) {
		if (!entity.isVisible()) {
			return;
		}
		if (entity instanceof Button) {
			result.add((Button) entity);
		}
		for (int i = 0; i < entity.getChildCount(); i++) {
			collect(entity.getChild(i), result);
		}
	}

	public static String label(Button button) {
		for (int i = 0; i < button.getChildCount(); i++) {
			if (button.getChild(i) instanceof Text) {
				return ((Text) button.getChild(i)).getText().toString();
			}
		}
		return null;
	}

	/** The visible button of the current scene with that label. */
	public Button button(String label) {
		for (Button button : buttons(scene())) {
			if (label.equals(label(button))) {
				return button;
			}
		}
		throw new AssertionError("no button " + label + " in " + scene().getClass().getSimpleName());
	}

	/** newInstall, then the app's settings made anew on this test's prefs (empty at its start). */
	public static SettingsManager freshSettings() {
		newInstall();
		return SettingsManager.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Taps the puzzle list's group with that name; waits until its puzzle is on the board. */
	public GameScene openGame(String group) {
		waitForScene(PuzzleListScene.class);
		tap(group);
		return waitForPuzzle();
	}

	/** Waits until a puzzle is on the board and the parchment has slid in. */
	public GameScene waitForPuzzle() {
		final GameScene scene = waitForScene(GameScene.class);
		final RectangularShape parchment = ReflectionHelpers.getField(scene, "parchment");
		final int width = ReflectionHelpers.getField(scene, "width");
		waitUntil("puzzle", () -> ReflectionHelpers.getField(field(), "model") != null
				&& Math.abs(parchment.getX() + parchment.getWidthScaled() - width) < 0.5f);
		return scene;
	}

	public GameField field() {
		return ReflectionHelpers.getField(scene(), "gameField");
	}

	/** A GameScene toolbar button by its field name: buttonMenu, buttonErase, buttonUndo, buttonHint, buttonNotes. */
	public Button toolbar(String name) {
		return ReflectionHelpers.getField(scene(), name);
	}

	/** Waits until the latest dialog is one of that type and showing. */
	public Dialog waitForDialog(final Class<? extends Dialog> type) {
		waitUntil(type.getSimpleName(), () -> type.isInstance(ShadowDialog.getLatestDialog())
				&& ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** The empty cells of the puzzle GameScene holds, row by row, as {x, y, answer}. */
	public List<int[]> cells() {
		PuzzleModel model = ReflectionHelpers.getField(scene(), "model");
		List<int[]> cells = new ArrayList<int[]>();
		for (int y = 0; y < model.getHeight(); y++) {
			for (int x = 0; x < model.getWidth(); x++) {
				if (model.getCells()[y][x] instanceof PuzzleModel.EmptyCell) {
					cells.add(new int[] { x, y, ((PuzzleModel.EmptyCell) model.getCells()[y][x]).getAnswer() });
				}
			}
		}
		return cells;
	}

	/** Taps the middle of cell (x, y) on the board. */
	public void tapCell(int x, int y) {
		IEntity board = ReflectionHelpers.getField(field(), "board");
		float w = ReflectionHelpers.getField(field(), "cellWidth");
		float h = ReflectionHelpers.getField(field(), "cellHeight");
		float[] point = board.convertLocalToSceneCoordinates((x + 0.5f) * w, (y + 0.5f) * h);
		tapAt(point[0], point[1]);
	}

	/** Taps digit d of the digits panel, or its notes column for 0. */
	public void tapDigit(int d) {
		DigitsPanel panel = ReflectionHelpers.getField(scene(), "digitsPanel");
		for (int i = 0; i < panel.getChildCount(); i++) {
			IEntity child = panel.getChild(i);
			if (d == 0 ? child instanceof Button : child instanceof Text && String.valueOf(d).equals(((Text) child).getText().toString())) {
				tap(child, ((RectangularShape) child).getWidth(), ((RectangularShape) child).getHeight());
				return;
			}
		}
	}

	/** What cell (x, y) shows: its digit, or its notes in the order they were first drawn. */
	public String shown(int x, int y) {
		AnswerText[][] answers = ReflectionHelpers.getField(field(), "answers");
		StringBuilder text = new StringBuilder();
		for (int i = 0; answers[y][x] != null && i < answers[y][x].getChildCount(); i++) {
			if (answers[y][x].getChild(i).isVisible()) {
				text.append(((Text) answers[y][x].getChild(i)).getText());
			}
		}
		return text.toString();
	}

	/** One engine frame in which the given time passes, run on the update thread. */
	public void advanceEngine(final float seconds) {
		final AtomicBoolean done = new AtomicBoolean();
		game().getEngine().runOnUpdateThread(() -> {
			game().getEngine().getScene().onUpdate(seconds);
			done.set(true);
		});
		waitUntil("engine frame", done::get);
	}

	public void close() {
		controller.pause().stop().destroy();
	}
}

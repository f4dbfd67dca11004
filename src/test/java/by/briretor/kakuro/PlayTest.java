/*
 * Plays puzzles through GameDriver's taps on cells, the digits panel and the toolbar, checking the
 * text each cell shows after digits, notes, erase, undo and a hint. It also checks the hint
 * button's cooldown timer. Other tests check that the toolbar and gesture tutorial dialogs show
 * only until dismissed, and that the activity's options menu restarts and skips puzzles. Each test
 * begins from GameDriver.freshSettings with tutorial flags set, and close expects the driver to
 * exist.
 */
package by.briretor.kakuro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Menu;

import by.briretor.kakuro.dialog.GameDialog;
import by.briretor.kakuro.dialog.ToolbarDialog;
import by.briretor.kakuro.dialog.ZoomControlTutorialDialog;
import by.briretor.kakuro.primitives.TimerPolygon;
import by.briretor.kakuro.puzzle.PuzzleModel;
import by.briretor.kakuro.scene.GameScene;
import by.briretor.kakuro.scene.MenuScene;
import by.briretor.kakuro.scene.item.Button;
import by.briretor.kakuro.settings.SettingsManager;

import java.util.Arrays;

import org.andengine.opengl.vbo.VertexBufferObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Play with the digits panel and the toolbar, and the in-game options menu. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

	private GameDriver driver;

	@After
	public void close() {
		driver.close();
	}

	/**
	 * Clicks the positive button of the latest dialog; callers wait for the dialog to show first.
	 */
	private static void ok() {
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
	}

	/** Menu button, then Start, Yes to dialog 2, and the group again. */
	private void reopen(String group) {
		// Leaving a game through the menu button leaves it saved, so Start asks the GameDialog
		// question; Yes goes on to the group list.
		driver.tap(driver.toolbar("buttonMenu"));
		driver.waitForScene(MenuScene.class);
		driver.tap("Start");
		driver.waitForDialog(GameDialog.class);
		ok();
		driver.openGame(group);
	}

	@Test
	public void playsDigitsNotesEraseUndoAndHint() {
		GameDriver.freshSettings().setTutorialPassed(true);
		driver = new GameDriver();
		driver.waitForScene(MenuScene.class);
		driver.tap("Start");
		driver.openGame("6 x 6");
		driver.waitForDialog(ToolbarDialog.class);
		ok();
		reopen("6 x 6");

		// Each entry of cells holds x, y and the cell's answer, as the hint check below reads the
		// third value.
		int[] a = driver.cells().get(0);
		int[] b = driver.cells().get(1);
		driver.tapCell(a[0], a[1]);
		driver.tapDigit(8);
		assertEquals("8", driver.shown(a[0], a[1]));
		// Entering the digit a cell already shows clears it.
		driver.tapDigit(8);
		assertEquals("", driver.shown(a[0], a[1]));
		driver.tap(driver.toolbar("buttonNotes"));
		driver.tapDigit(2);
		driver.tapDigit(7);
		assertEquals("27", driver.shown(a[0], a[1]));
		// In notes mode a digit toggles a note: "27" loses the 2 and shows "7".
		driver.tapDigit(2);
		assertEquals("7", driver.shown(a[0], a[1]));
		driver.tapDigit(0); // the panel's notes column: back to digits
		driver.tapDigit(4);
		assertEquals("4", driver.shown(a[0], a[1]));
		driver.tap(driver.toolbar("buttonErase"));
		assertEquals("", driver.shown(a[0], a[1]));
		driver.tap(driver.toolbar("buttonUndo"));
		assertEquals("4", driver.shown(a[0], a[1]));
		// Undo steps back through the erase and then through the digit that replaced the notes,
		// restoring "7".
		driver.tap(driver.toolbar("buttonUndo"));
		assertEquals("7", driver.shown(a[0], a[1]));

		driver.tapCell(b[0], b[1]);
		Button hint = driver.toolbar("buttonHint");
		TimerPolygon timer = ReflectionHelpers.getField(driver.scene(), "timer");
		driver.tap(hint);
		assertEquals(String.valueOf(b[2]), driver.shown(b[0], b[1]));
		assertFalse(hint.isEnabled());
		VertexBufferObject vbo = ReflectionHelpers.getField(timer, "mMeshVertexBufferObject");
		// Copies the timer mesh's buffer so a later comparison can show the mesh redrawn as time
		// passes.
		float[] full = vbo.getBufferData().clone();
		driver.advanceEngine(90);
		// After advancing 90, the elapsed time is 90 to 99 and the button stays disabled; after 91
		// more, the timer hides and the button is enabled again.
		assertTrue(timer.isVisible() && timer.getEllapsed() >= 90 && timer.getEllapsed() < 100);
		assertFalse(Arrays.equals(full, vbo.getBufferData()));
		assertFalse(hint.isEnabled());
		driver.advanceEngine(91);
		assertFalse(timer.isVisible());
		assertTrue(hint.isEnabled());
		// The hinted value goes onto the undo history, so undo empties the cell.
		driver.tap(driver.toolbar("buttonUndo"));
		assertEquals("", driver.shown(b[0], b[1]));
		// dialog 10 showed once: reopening the game showed nothing after dialog 2
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void laterGroupShowsGesturesDialogUntilPassed() {
		SettingsManager settings = GameDriver.freshSettings();
		settings.setTutorialPassed(true);
		settings.setToolbarTutorialPassed(true);
		settings.setPuzzleGroupAvailable(1, true);
		driver = new GameDriver();
		driver.waitForScene(MenuScene.class);
		driver.tap("Start");
		driver.openGame("7 x 7");
		driver.waitForDialog(ZoomControlTutorialDialog.class);
		ok();
		reopen("7 x 7");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void optionsMenuRestartsAndSkips() {
		SettingsManager settings = GameDriver.freshSettings();
		settings.setTutorialPassed(true);
		settings.setToolbarTutorialPassed(true);
		driver = new GameDriver();
		driver.waitForScene(MenuScene.class);
		Menu menu = new RoboMenu(driver.activity);
		// The options menu is only offered in a game: false on the menu scene, true once a game is
		// open.
		assertFalse(driver.activity.onCreateOptionsMenu(menu));
		driver.tap("Start");
		final GameScene scene = driver.openGame("6 x 6");
		assertTrue(driver.activity.onCreateOptionsMenu(menu));
		int[] cell = driver.cells().get(0);
		driver.tapCell(cell[0], cell[1]);
		driver.tapDigit(5);
		final PuzzleModel played = ReflectionHelpers.getField(scene, "model");

		driver.activity.onOptionsItemSelected(menu.findItem(R.id.game_menu_item_restart));
		driver.waitForDialog(GameDialog.class);
		ok();
		// Restart builds a new model object for the same puzzle id, so the wait compares
		// references and the entered digit is gone afterwards.
		driver.waitUntil("restart", () -> ReflectionHelpers.getField(scene, "model") != played);
		driver.waitForPuzzle();
		assertEquals(played.getPuzzleId(), ((PuzzleModel) ReflectionHelpers.getField(scene, "model")).getPuzzleId());
		assertEquals("", driver.shown(cell[0], cell[1]));

		driver.activity.onOptionsItemSelected(menu.findItem(R.id.game_menu_item_skip));
		driver.waitForDialog(GameDialog.class);
		ok();
		// Skip loads a different puzzle id into the scene.
		driver.waitUntil("next puzzle", () -> played.getPuzzleId()
				!= ((PuzzleModel) ReflectionHelpers.getField(scene, "model")).getPuzzleId());
	}
}

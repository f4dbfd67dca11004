/*
 * Plays whole puzzles through GameDriver and checks the victory dialog and what follows it. solve
 * enters every answer taken from driver.cells() and moves the shadow clock before the last one, so
 * the score depends on the chosen seconds. It can also enter a wrong last digit first to check the
 * red marking. The single test raises the vote-offer count to four, then starts a 6 x 6 game. It
 * scores 400, shares the score and declines the rate offer. It then solves the next puzzle for 200
 * and returns to the menu.
 */
package by.briretor.kakuro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.SoundPool;
import android.widget.TextView;

import by.briretor.kakuro.dialog.GameDialog;
import by.briretor.kakuro.dialog.RateDialogAfterGame;
import by.briretor.kakuro.dialog.ToolbarDialog;
import by.briretor.kakuro.puzzle.PuzzleModel;
import by.briretor.kakuro.scene.GameScene;
import by.briretor.kakuro.scene.MenuScene;
import by.briretor.kakuro.settings.SettingsManager;
import by.briretor.kakuro.sound.SoundPlayer;

import java.time.Duration;
import java.util.List;

import org.andengine.entity.text.Text;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/** Solving a puzzle, the victory dialog and what follows it. */
@RunWith(RobolectricTestRunner.class)
public class SolveTest {

	private GameDriver driver;

	@After
	public void close() {
		driver.close();
	}

	/** Enters every answer, the last after the given seconds (first wrong if asked); returns the victory dialog. */
	private Dialog solve(int seconds, boolean wrongFirst) {
		List<int[]> cells = driver.cells();
		// remove both keeps the last cell back and takes it out of the list, so cells.get(0) below
		// is the first cell answered in the loop.
		int[] last = cells.remove(cells.size() - 1);
		for (int[] cell : cells) {
			driver.tapCell(cell[0], cell[1]);
			driver.tapDigit(cell[2]);
		}
		ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
		driver.tapCell(last[0], last[1]);
		if (wrongFirst) {
			// last[2] % 9 + 1 always differs from the answer and stays in 1..9: an answer of 9
			// gives 1, an answer of 4 gives 5.
			driver.tapDigit(last[2] % 9 + 1);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			// The wrong last digit is drawn red while the first, correct one has a red channel of
			// exactly zero.
			assertTrue(red(last) > 0.5f);
			assertEquals(0f, red(cells.get(0)), 0f);
		}
		driver.tapDigit(last[2]);
		return driver.waitForDialog(GameDialog.class);
	}

	/** The red of the digit a cell shows: wrong answers are red, others black. */
	private float red(int[] cell) {
		// The answers grid is indexed row first, so cell[1] (y) comes before cell[0] (x).
		Object[][] answers = ReflectionHelpers.getField(driver.field(), "answers");
		Text text = ReflectionHelpers.getField(answers[cell[1]][cell[0]], "answer");
		return text.getColor().getRed();
	}

	private static String message(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString();
	}

	@Test
	public void solvesScoresAndGoesOn() {
		SettingsManager settings = GameDriver.freshSettings();
		settings.setTutorialPassed(true);
		for (int i = 0; i < 4; i++) {
			// Four offers are recorded before play; declining the rate dialog after the first win
			// raises the count to five, and with five no rate dialog follows the second win.
			settings.incrementVoteOfferedCount();
		}
		driver = new GameDriver();
		driver.waitForScene(MenuScene.class);
		driver.tap("Start");
		final GameScene scene = driver.openGame("6 x 6");
		// Only the rules tutorial is marked passed, so the toolbar dialog shows on the first game
		// and must be dismissed before solving.
		driver.waitForDialog(ToolbarDialog.class).findViewById(R.id.dialog_positive_btn).performClick();
		// The first model is kept so the test can tell when the scene has switched to another
		// puzzle.
		final PuzzleModel first = ReflectionHelpers.getField(scene, "model");

		// 10 s of the smallest group's 25, EASY: 100 + 15 * 20
		Dialog victory = solve(10, false);
		SoundPool pool = ReflectionHelpers.getField(SoundPlayer.getInstance(driver.activity), "pool");
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.win));
		// The dialog text is also the failure message, so a wrong score shows in the report.
		assertTrue(message(victory), message(victory).contains("400"));
		assertEquals(400, settings.getHighestScore());
		// Solving clears the saved game.
		assertFalse(settings.hasSavedGame());

		victory.findViewById(R.id.share_button).performClick();
		Intent chooser = shadowOf(driver.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The share goes out as a chooser wrapping a send intent whose text begins with the score.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("I scored 400 points in Kakuro!"));

		victory.findViewById(R.id.dialog_negative_btn).performClick();
		driver.waitForDialog(RateDialogAfterGame.class).findViewById(R.id.dialog_negative_btn).performClick();
		assertEquals(5, settings.getVoteOfferedCount());
		// The scene's model field is replaced by the next puzzle; comparing puzzle ids detects the
		// switch.
		driver.waitUntil("next puzzle", () -> first.getPuzzleId()
				!= ((PuzzleModel) ReflectionHelpers.getField(scene, "model")).getPuzzleId());
		driver.waitForPuzzle();

		// 20 s scores 200: the highest score stays; offered five times, no rate dialog follows
		victory = solve(20, true);
		assertTrue(message(victory).contains("200"));
		assertEquals(400, settings.getHighestScore());
		// The positive button leaves to the menu, and no dialog is left showing afterwards.
		victory.findViewById(R.id.dialog_positive_btn).performClick();
		driver.waitForScene(MenuScene.class);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}

/*
 * Plays part of a 6 x 6 puzzle through GameDriver, then restarts the app and resumes it. In the
 * first run it enters one digit, two notes and one hint, moves the shadow clock 30 s, and leaves
 * to the menu before closing the driver. The second run opens the game with Resume and checks five
 * things: the digit, the notes, the hinted cell, the stored elapsed time and the running hint
 * cooldown. Both tutorials are marked passed first so no tutorial gets in the way of the taps.
 */
package by.briretor.kakuro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import by.briretor.kakuro.primitives.TimerPolygon;
import by.briretor.kakuro.scene.MenuScene;
import by.briretor.kakuro.settings.SettingsManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/** A game left half done comes back through the menu's Resume after the app starts again. */
@RunWith(RobolectricTestRunner.class)
public class SavedGameTest {

	private GameDriver driver;

	@After
	public void close() {
		driver.close();
	}

	@Test
	public void resumeReopensValuesNotesTimeAndHintCooldown() {
		SettingsManager settings = GameDriver.freshSettings();
		settings.setTutorialPassed(true);
		settings.setToolbarTutorialPassed(true);
		driver = new GameDriver();
		driver.waitForScene(MenuScene.class);
		driver.tap("Start");
		driver.openGame("6 x 6");
		// Each cells() entry is used as {x, y, answer}, so c[2] is the digit the hinted cell is
		// expected to show after the resume.
		int[] a = driver.cells().get(0);
		int[] b = driver.cells().get(1);
		int[] c = driver.cells().get(2);
		driver.tapCell(a[0], a[1]);
		driver.tapDigit(8);
		driver.tapCell(b[0], b[1]);
		driver.tap(driver.toolbar("buttonNotes"));
		driver.tapDigit(2);
		driver.tapDigit(7);
		driver.tapCell(c[0], c[1]);
		driver.tap(driver.toolbar("buttonHint"));
		// These engine steps and the 30 s clock jump are what the checks below expect: 30 s stored
		// as elapsed time, and a hint timer whose ellapsed value falls in [50, 60).
		driver.advanceEngine(50);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
		driver.tap(driver.toolbar("buttonMenu"));
		driver.waitForScene(MenuScene.class);
		driver.close();

		settings = GameDriver.freshSettings();
		driver = new GameDriver();
		driver.waitForScene(MenuScene.class);
		driver.tap("Resume");
		driver.waitForPuzzle();
		assertEquals("8", driver.shown(a[0], a[1]));
		// Notes 2 and 7 on one cell are shown together as the text "27".
		assertEquals("27", driver.shown(b[0], b[1]));
		assertEquals(String.valueOf(c[2]), driver.shown(c[0], c[1]));
		// The saved time is in milliseconds and integer division drops the rest, so any value from
		// 30000 to 30999 passes.
		assertEquals(30, settings.getSavedElapsedTime() / 1000);
		// The hint timer is a private field of the scene and is read by reflection.
		TimerPolygon timer = ReflectionHelpers.getField(driver.scene(), "timer");
		assertTrue(timer.isVisible() && timer.getEllapsed() >= 50 && timer.getEllapsed() < 60);
		// The hint button stays disabled while the restored cooldown timer is still running.
		assertFalse(driver.toolbar("buttonHint").isEnabled());
	}
}

/*
 * Drives KakuroActivity through GameDriver in three lifecycle cases, each starting from
 * GameDriver.newInstall. The first forces a failed load by pointing PuzzleManager at a missing
 * archive. The second broadcasts an install referrer and checks its storage. The third pauses and
 * resumes a game under Robolectric's shadowed clock to check the music and the banked elapsed
 * time.
 */
package by.briretor.kakuro;

import static by.briretor.kakuro.MenuTest.app;
import static by.briretor.kakuro.MenuTest.music;
import static by.briretor.kakuro.MenuTest.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import by.briretor.kakuro.dialog.ToolbarDialog;
import by.briretor.kakuro.puzzle.PuzzleManager;
import by.briretor.kakuro.scene.GameScene;
import by.briretor.kakuro.scene.MenuScene;
import by.briretor.kakuro.scene.PuzzleListScene;
import by.briretor.kakuro.settings.SettingsManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** A failed load, the install referrer, and pausing. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

	/**
	 * Stays null in a test that fails before creating it, which is why close checks for null.
	 */
	private GameDriver driver;

	@Before
	public void newInstall() {
		GameDriver.newInstall();
	}

	@After
	public void close() {
		if (driver != null) {
			driver.close();
		}
	}

	@Test
	public void failedLoadingFinishesWithTheErrorToast() {
		// The archive cannot be read, so LoadPuzzlesTask raises.
		PuzzleManager manager = PuzzleManager.getInstance(app());
		// PuzzleManager is got per application and keeps its state, so the original path is read
		// here and restored in the finally block; otherwise later tests would inherit the missing
		// archive.
		String apk = ReflectionHelpers.getField(manager, "apkFilePath");
		ReflectionHelpers.setField(manager, "apkFilePath", apk + ".missing");
		try {
			driver = new GameDriver();
			driver.waitUntil("finish", () -> driver.activity.isFinishing());
			assertEquals(app().getString(R.string.toast_error_text), ShadowToast.getTextOfLatestToast());
			// the loader gave the engine lock back, so frames run again
			driver.advanceEngine(0);
		} finally {
			ReflectionHelpers.setField(manager, "apkFilePath", apk);
		}
	}

	@Test
	public void installReferrerIsStoredThenClearedOnTheNextStart() {
		// The broadcast is only queued, so idling the main looper delivers it to the receiver
		// before the referrer is read.
		app().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.setPackage(app().getPackageName()).putExtra("referrer", "utm_source=test"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("utm_source=test", settings().getInstallReferrer());

		driver = new GameDriver();
		// Constructing the driver starts the activity, and that start clears the stored referrer
		// at once, before the menu has shown.
		assertNull(settings().getInstallReferrer());
		driver.waitForScene(MenuScene.class);
	}

	@Test
	public void pauseStopsMusicAndBanksGameTime() {
		driver = new GameDriver();
		driver.waitForScene(MenuScene.class);
		driver.tap("Start");
		driver.waitForScene(PuzzleListScene.class);
		driver.tap("6 x 6");
		driver.waitForScene(GameScene.class);
		// On a new install the toolbar help follows once the puzzle is set and its time reset.
		driver.waitUntil("toolbar help", () -> ShadowDialog.getLatestDialog() instanceof ToolbarDialog);
		assertTrue(music().isPlaying());

		// Five seconds pass before the pause, so the banked time is at least 5000 ms; the bound of
		// 6000 leaves room for the time the real clock and engine add.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
		driver.controller.pause();
		int banked = settings().getSavedElapsedTime();
		assertTrue(banked >= 5000 && banked < 6000);
		assertFalse(music().isPlaying());

		// The sixty seconds spent paused are not banked: after resuming and running three more
		// seconds, the saved time is exactly banked + 3000.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
		driver.controller.resume();
		assertTrue(music().isPlaying());
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
		driver.controller.pause();
		assertEquals(banked + 3000, settings().getSavedElapsedTime());
		driver.controller.resume();
	}
}

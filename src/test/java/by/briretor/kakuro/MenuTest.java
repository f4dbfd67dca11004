/*
 * Tests the menu scene and KakuroActivity's exit, each starting from GameDriver.newInstall. The
 * static helpers app, settings, music and waitForDialog are shared with other tests through static
 * imports. Most tests run the whole game through a GameDriver. The exit-window test instead builds
 * bare activities with Robolectric, keeps them in bare and destroys them in close. Dialogs are
 * found through ShadowDialog's latest dialog and matched by the text of their title view.
 */
package by.briretor.kakuro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.TextView;

import by.briretor.kakuro.dialog.RateDialog;
import by.briretor.kakuro.puzzle.PuzzleManager;
import by.briretor.kakuro.scene.DecorScene;
import by.briretor.kakuro.scene.GameScene;
import by.briretor.kakuro.scene.HelpScene;
import by.briretor.kakuro.scene.MenuScene;
import by.briretor.kakuro.scene.PuzzleListScene;
import by.briretor.kakuro.scene.SettingsScene;
import by.briretor.kakuro.scene.SplashScene;
import by.briretor.kakuro.scene.TransitionalScene;
import by.briretor.kakuro.settings.SettingsManager;
import by.briretor.kakuro.sound.SoundPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.andengine.entity.IEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Launch, the menu's Start and Remove ads, the back key, the globe and the rating offers. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	private GameDriver driver;
	/**
	 * Activity controllers created by exit; no GameDriver owns them, so close destroys each one
	 * here.
	 */
	private final List<ActivityController<KakuroActivity>> bare = new ArrayList<ActivityController<KakuroActivity>>();

	/** A new install: the singletons hold no state of an earlier test. */
	@Before
	public void newInstall() {
		GameDriver.newInstall();
	}

	@After
	public void close() {
		if (driver != null) {
			driver.close();
		}
		for (ActivityController<KakuroActivity> controller : bare) {
			controller.destroy();
		}
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static SettingsManager settings() {
		return SettingsManager.getInstance(app());
	}

	static MediaPlayer music() {
		// Reads SoundPlayer's private background player by reflection so tests can check
		// isPlaying.
		return ReflectionHelpers.getField(SoundPlayer.getInstance(app()), "bgMusicPlayer");
	}

	/**
	 * Waits until the latest dialog is showing and carries the wanted title, so an older dialog
	 * still on screen is not taken by mistake, then returns that same latest dialog.
	 */
	static Dialog waitForDialog(GameDriver driver, final String title) {
		driver.waitUntil("dialog " + title, () -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			return dialog != null && dialog.isShowing()
					&& title.equals(((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
		});
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Stores the new driver in the field so that close tears it down.
	 */
	private MenuScene menu() {
		driver = new GameDriver();
		return driver.waitForScene(MenuScene.class);
	}

	@Test
	public void launchGoesFromSplashToMenuWithMusicWhenEnabled() {
		driver = new GameDriver();
		// Right after construction the splash scene is current; the menu only follows once loading
		// completes, and by then group 25's first puzzle loads.
		assertTrue(driver.scene() instanceof SplashScene);
		driver.waitForScene(MenuScene.class);
		assertNotNull(driver.button("Start"));
		assertNotNull(PuzzleManager.getInstance(app()).loadPuzzle(25, 0));
		assertTrue(music().isPlaying());
		// The first driver is closed before music is disabled, so the second launch through menu
		// reads the new setting.
		driver.close();

		settings().setMusicEnabled(false);
		menu();
		assertFalse(music().isPlaying());
	}

	@Test
	public void startAsksFirstWhenAGameIsSaved() {
		menu();
		// With a saved game, Start first asks whether to drop it: the negative button keeps the
		// menu, and the positive one goes on to the puzzle list.
		settings().save(PuzzleManager.getInstance(app()).loadPuzzle(25, 0));
		driver.tap("Start");
		Dialog dialog = waitForDialog(driver, "Saved game");
		dialog.findViewById(R.id.dialog_negative_btn).performClick();
		// Gives the dialog's dismissal time to finish before checking that it is hidden.
		driver.sleep(500);
		assertFalse(dialog.isShowing());
		assertTrue(driver.scene() instanceof MenuScene);

		driver.tap("Start");
		waitForDialog(driver, "Saved game").findViewById(R.id.dialog_positive_btn).performClick();
		driver.waitForScene(PuzzleListScene.class);
	}

	@Test
	public void removeAdsOffersTheFullVersion() {
		menu();
		driver.tap("Remove ads");
		Dialog dialog = waitForDialog(driver, "Remove ads");
		dialog.findViewById(R.id.dialog_negative_btn).performClick();
		assertFalse(dialog.isShowing());
		// Declining starts no activity; accepting starts the store link for the full version, and
		// the menu stays current.
		assertNull(shadowOf(driver.activity).getNextStartedActivity());

		driver.tap("Remove ads");
		waitForDialog(driver, "Remove ads").findViewById(R.id.dialog_positive_btn).performClick();
		assertEquals("market://details?id=by.briretor.kakuro.full&referrer=from_free_version",
				shadowOf(driver.activity).getNextStartedActivity().getDataString());
		assertTrue(driver.scene() instanceof MenuScene);
	}

	@Test
	public void backKeyGoesBackFromEachScene() {
		driver = new GameDriver();
		// Back during the splash finishes the activity, yet the menu still appears once loading
		// ends.
		driver.back();
		assertTrue(driver.activity.isFinishing());
		driver.waitForScene(MenuScene.class);
		driver.close();

		// backFrom waits for each scene, presses back and expects the menu. Help is opened from
		// the settings scene, yet back from it still returns to the menu.
		menu();
		driver.tap("Start");
		backFrom(PuzzleListScene.class);
		driver.tap("Settings");
		backFrom(SettingsScene.class);
		driver.tap("Settings");
		driver.waitForScene(SettingsScene.class);
		driver.tap("Help");
		backFrom(HelpScene.class);
		driver.tap("Start");
		driver.waitForScene(PuzzleListScene.class);
		driver.tap("6 x 6");
		backFrom(GameScene.class);
		// Back from the game returns to the menu without finishing; only a second back on the menu
		// finishes the activity.
		assertFalse(driver.activity.isFinishing());
		driver.back();
		assertTrue(driver.activity.isFinishing());
	}

	@Test
	public void globeTurnsWithTheTransitionCurveOntoItsSectors() {
		menu();
		final DecorScene decor = driver.game().getSceneManager().getDecorScene();
		final IEntity globe = ReflectionHelpers.getField(decor, "globe");
		final float[] angles = new float[3];
		final AtomicBoolean done = new AtomicBoolean();
		// Rotation and updates run on the engine's update thread, and the flag lets the test
		// thread wait until the three angles are recorded.
		driver.game().getEngine().runOnUpdateThread(() -> {
			angles[0] = globe.getRotation() % 360;
			decor.rotateForward(2);
			globe.onUpdate(1);
			angles[1] = globe.getRotation();
			// a turn back while the turn runs
			decor.rotateBackward(2);
			globe.onUpdate(2);
			angles[2] = globe.getRotation();
			done.set(true);
		});
		driver.waitUntil("turns", done::get);
		// half way, the square ease-out has gone three quarters of the sector
		assertEquals(angles[0] - 45, angles[1], 0.01);
		// A backward turn issued mid-turn still leaves the globe resting on a sector boundary, a
		// multiple of 60 degrees.
		assertEquals(0, angles[2] % 60, 0.01);
	}

	private void backFrom(Class<? extends TransitionalScene> scene) {
		driver.waitForScene(scene);
		driver.back();
		driver.waitForScene(MenuScene.class);
	}

	@Test
	public void menuBackAfterALongSessionOffersRating() {
		menu();
		for (int i = 0; i < 4; i++) {
			settings().incrementExitsCount();
		}
		// Four earlier exits and a session backdated past a minute put this back press inside the
		// rating window, so a dialog shows instead of finishing.
		ReflectionHelpers.setField(driver.activity, "startTime", System.currentTimeMillis() - 61000);
		driver.back();
		Dialog dialog = waitForDialog(driver, "Rate Kakuro");
		assertFalse(driver.activity.isFinishing());

		// Later: counted, and the dismissal's finish offers it again
		dialog.findViewById(R.id.dialog_negative_btn).performClick();
		// Later counts another exit: the back made 5, and the finish run by the dismissal makes 6
		// and offers the dialog again, so it stays showing.
		driver.waitUntil("next exit", () -> settings().getExitsCount() == 6);
		assertEquals(1, settings().getVoteOfferedCount());
		assertTrue(dialog.isShowing());
		assertFalse(driver.activity.isFinishing());

		// No, thanks: accepted, and the dismissal finishes
		dialog.findViewById(R.id.dialog_neutral_btn).performClick();
		driver.waitUntil("finish", () -> driver.activity.isFinishing());
		assertTrue(settings().isVoteOfferAccepted());
		assertNull(shadowOf(driver.activity).getNextStartedActivity());
	}

	/** KakuroActivity.finish: rating only after a minute, on exits 5 to 100, offered up to 51 times. */
	@Test
	public void exitOffersRatingOnlyInsideItsWindow() {
		ConfigurationInfo info = new ConfigurationInfo();
		// Reports an OpenGL ES 2.0 device to the shadowed ActivityManager before the bare
		// activities are created.
		info.reqGlEsVersion = 0x00020000;
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);

		// Preset counts of 4 and 99 keep the activity open, while 3 and 100 let it finish. 51
		// earlier offers also finish, and so does a 59-second session, which leaves the exit count
		// at the 4 that was set.
		assertTrue(exit(3, 0, 61000).isFinishing());
		assertFalse(exit(4, 0, 61000).isFinishing());
		assertFalse(exit(99, 50, 61000).isFinishing());
		assertTrue(exit(100, 0, 61000).isFinishing());
		assertTrue(exit(4, 51, 61000).isFinishing());
		assertTrue(exit(4, 0, 59000).isFinishing());
		assertEquals(4, settings().getExitsCount());

		// Rate: accepted, the store opens, and the dismissal finishes
		KakuroActivity activity = exit(4, 0, 61000);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof RateDialog && dialog.isShowing());
		dialog.findViewById(R.id.dialog_positive_btn).performClick();
		// The click's effects are posted, so the looper is idled before reading the started store
		// intent.
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=by.briretor.kakuro.free", store.getDataString());
		assertTrue(settings().isVoteOfferAccepted());
		assertTrue(activity.isFinishing());
	}

	private KakuroActivity exit(int exits, int offered, long session) {
		// Clears the preferences file first so each call's counts do not add to those of the
		// previous call.
		app().getSharedPreferences("game_preferences", 0).edit().clear().commit();
		for (int i = 0; i < exits; i++) {
			settings().incrementExitsCount();
		}
		for (int i = 0; i < offered; i++) {
			settings().incrementVoteOfferedCount();
		}
		ActivityController<KakuroActivity> controller = Robolectric.buildActivity(KakuroActivity.class).create();
		bare.add(controller);
		// Backdates startTime to fake the session length, then calls finish directly, as an exit
		// would.
		ReflectionHelpers.setField(controller.get(), "startTime", System.currentTimeMillis() - session);
		controller.get().finish();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}
}

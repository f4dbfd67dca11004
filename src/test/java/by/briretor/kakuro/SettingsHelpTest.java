/*
 * Tests the settings scene's two check boxes and the Help scene, each test starting at the menu
 * after GameDriver.newInstall and closing its driver afterwards. The first test checks three
 * things for each toggle: the box's tile, the stored SettingsManager flag and, for music, whether
 * the background MediaPlayer plays. It then restarts the app to see the choices kept. The second
 * opens each Help entry and checks either the started tutorial intent or that the dialog shows and
 * closes.
 */
package by.briretor.kakuro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.MotionEvent;

import by.briretor.kakuro.dialog.ToolbarDialog;
import by.briretor.kakuro.dialog.ZoomControlTutorialDialog;
import by.briretor.kakuro.scene.HelpScene;
import by.briretor.kakuro.scene.MenuScene;
import by.briretor.kakuro.scene.SettingsScene;
import by.briretor.kakuro.scene.item.CheckBox;
import by.briretor.kakuro.settings.SettingsManager;
import by.briretor.kakuro.sound.SoundPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsHelpTest {

	/**
	 * Tile indexes of the check box sprite: 2 is the checked look and 0 the unchecked one, as the
	 * assertions below compare them.
	 */
	private static final int CHECKED = 2;
	private static final int UNCHECKED = 0;

	private GameDriver driver;

	@Before
	public void start() {
		GameDriver.newInstall();
		driver = new GameDriver();
		driver.waitForScene(MenuScene.class);
	}

	@After
	public void close() {
		driver.close();
	}

	private SettingsScene openSettings() {
		driver.tap("Settings");
		return driver.waitForScene(SettingsScene.class);
	}

	private void tap(CheckBox box) {
		driver.tap(box, box.getWidth(), box.getHeight());
	}

	@Test
	public void settingsKeepSoundsAndMusic() {
		SettingsScene settings = openSettings();
		CheckBox sounds = ReflectionHelpers.getField(settings, "sounds");
		final CheckBox music = ReflectionHelpers.getField(settings, "music");
		// The stored flags are read straight from SettingsManager, so each toggle is proved to
		// reach storage and not just the drawing.
		final SettingsManager stored = SettingsManager.getInstance(RuntimeEnvironment.getApplication());
		// The private bgMusicPlayer is fetched by reflection so the test can see music really stop
		// and start.
		final MediaPlayer player = ReflectionHelpers.getField(SoundPlayer.getInstance(RuntimeEnvironment.getApplication()), "bgMusicPlayer");
		assertEquals(CHECKED, sounds.getCurrentTileIndex());
		assertTrue(player.isPlaying());

		// a press that is cancelled changes nothing
		float[] at = sounds.convertLocalToSceneCoordinates(sounds.getWidth() / 2, sounds.getHeight() / 2);
		// DOWN then CANCEL at the box's centre, converted to scene coordinates; the 100 ms sleep
		// gives the engine time to handle both events before the unchanged state is checked.
		driver.touch(MotionEvent.ACTION_DOWN, at[0], at[1]);
		driver.touch(MotionEvent.ACTION_CANCEL, at[0], at[1]);
		driver.sleep(100);
		assertEquals(CHECKED, sounds.getCurrentTileIndex());
		assertTrue(stored.isSoundsEnabled());

		tap(music);
		// waitUntil polls until both the tile and the stored flag have changed, failing with the
		// label "music off" on timeout.
		driver.waitUntil("music off", () -> music.getCurrentTileIndex() == UNCHECKED && !stored.isMusicEnabled());
		assertFalse(player.isPlaying());
		tap(music);
		driver.waitUntil("music on", () -> music.getCurrentTileIndex() == CHECKED && stored.isMusicEnabled());
		assertTrue(player.isPlaying());
		tap(sounds);
		// Here only the stored flag is awaited; the tile is checked once it has changed.
		driver.waitUntil("sounds off", () -> !stored.isSoundsEnabled());
		assertEquals(UNCHECKED, sounds.getCurrentTileIndex());

		// Going through Help, back to the menu and the settings scene's Back button checks that
		// neither route loses the stored choices.
		driver.tap("Help");
		driver.waitForScene(HelpScene.class);
		driver.back();
		driver.waitForScene(MenuScene.class);
		openSettings();
		driver.tap("Back");
		driver.waitForScene(MenuScene.class);

		// the next start shows the stored choices
		driver.close();
		driver = new GameDriver();
		driver.waitForScene(MenuScene.class);
		settings = openSettings();
		// After the restart sounds are off and music is on again, because music was toggled twice
		// and sounds once.
		assertEquals(UNCHECKED, ((CheckBox) ReflectionHelpers.getField(settings, "sounds")).getCurrentTileIndex());
		assertEquals(CHECKED, ((CheckBox) ReflectionHelpers.getField(settings, "music")).getCurrentTileIndex());
	}

	private Dialog waitDialog(final Class<? extends Dialog> type) {
		// Both the type and isShowing are checked, since the latest dialog may be an older one or
		// one already dismissed; the simple class name labels a timeout.
		driver.waitUntil(type.getSimpleName(), () -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void helpOpensRulesGesturesAndToolbar() {
		openSettings();
		driver.tap("Help");
		driver.waitForScene(HelpScene.class);

		driver.tap("Rules");
		// getNextStartedActivity returns the intent the Rules button started; opened by hand, it
		// carries no automatic-start extra.
		Intent rules = shadowOf(driver.activity).getNextStartedActivity();
		assertEquals(TutorialActivity.class.getName(), rules.getComponent().getClassName());
		assertFalse(rules.hasExtra(TutorialActivity.EXTRA_STARTED_AUTOMATICALLY));

		driver.tap("Gestures");
		final Dialog gestures = waitDialog(ZoomControlTutorialDialog.class);
		// The positive button closes each help dialog; the wait confirms it is no longer showing
		// before the next entry is tapped.
		gestures.findViewById(R.id.dialog_positive_btn).performClick();
		driver.waitUntil("gestures closed", () -> !gestures.isShowing());

		driver.tap("Toolbar");
		final Dialog toolbar = waitDialog(ToolbarDialog.class);
		toolbar.findViewById(R.id.dialog_positive_btn).performClick();
		driver.waitUntil("toolbar closed", () -> !toolbar.isShowing());

		driver.tap("Back");
		driver.waitForScene(MenuScene.class);
	}
}

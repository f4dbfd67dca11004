/*
 * Tests the puzzle list scene and the logic behind it. They cover difficulty choice, scrolling by
 * arrow and by drag, and locked groups offering the full version through a market link or a web
 * link. They also cover row reuse in PuzzlesAdapter and a puzzle number stored under an older key.
 * Further tests call GameScene's start and wrap arithmetic by reflection and check how
 * ReleaseProperties reads its props. List state is read through reflection and turned into label
 * strings for comparison.
 */
package by.briretor.kakuro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.TextView;

import by.briretor.kakuro.adapter.PuzzlesAdapter;
import by.briretor.kakuro.puzzle.PuzzleModel;
import by.briretor.kakuro.resource.Game;
import by.briretor.kakuro.scene.GameScene;
import by.briretor.kakuro.scene.MenuScene;
import by.briretor.kakuro.scene.PuzzleListScene;
import by.briretor.kakuro.scene.item.Button;
import by.briretor.kakuro.scene.item.ScrollList;
import by.briretor.kakuro.settings.ReleaseProperties;
import by.briretor.kakuro.settings.SettingsManager;
import by.briretor.kakuro.settings.SettingsManager.Difficulty;

import java.util.Properties;

import org.andengine.entity.shape.RectangularShape;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class PuzzleListTest {

	/**
	 * MARKET is opened when a store app resolves it; WEB when only a browser resolves the web
	 * link.
	 */
	private static final String MARKET = "market://details?id=by.briretor.kakuro.full&referrer=from_free_version";
	private static final String WEB = "https://play.google.com/store/apps/details?id=by.briretor.kakuro.full&referrer=from_free_version";

	private GameDriver driver;

	private GameDriver start() {
		GameDriver.newInstall();
		driver = new GameDriver();
		driver.waitForScene(MenuScene.class);
		return driver;
	}

	@After
	public void close() {
		if (driver != null) {
			driver.close();
		}
	}

	/** The difficulty button's label and the groups the list shows, top to bottom, once it rests. */
	private String shown(PuzzleListScene scene) {
		ScrollList list = ReflectionHelpers.getField(scene, "list");
		// While the list is moving, "scrolling" is returned, so waitShown never matches a
		// mid-scroll frame.
		if (ReflectionHelpers.<Boolean>getField(list, "scrolling")) {
			return "scrolling";
		}
		StringBuilder labels = new StringBuilder(GameDriver.label((Button) ReflectionHelpers.getField(scene, "difficulty")));
		for (RectangularShape item : list.getVisibleItems()) {
			labels.append(", ").append(GameDriver.label((Button) item));
		}
		return labels.toString();
	}

	private void waitShown(final PuzzleListScene scene, final String labels) {
		driver.waitUntil(labels, () -> labels.equals(shown(scene)));
	}

	private Dialog waitDialog() {
		driver.waitUntil("dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private Intent nextIntent() {
		return shadowOf(driver.activity).getNextStartedActivity();
	}

	@Test
	public void puzzleListPicksDifficultyScrollsAndOpensGroups() {
		start().tap("Start");
		PuzzleListScene scene = driver.waitForScene(PuzzleListScene.class);
		// Takes the tutorial intent off the started-activity queue so that later nextIntent calls
		// read the store intents.
		nextIntent(); // the tutorial of a new install
		waitShown(scene, "Level: Easy, 6 x 6, 7 x 7, 9 x 9, 11 x 11, 13 x 13, 12 x 18");

		driver.tap("Level: Easy");
		waitDialog().findViewById(R.id.dialog_difficulty_hard).performClick();
		waitShown(scene, "Level: Hard, 6 x 6, 7 x 7, 9 x 9, 11 x 11, 13 x 13, 12 x 18");

		Button down = ReflectionHelpers.getField(ReflectionHelpers.getField(scene, "list"), "arrowDown");
		// The down arrow shifts the list by one group, dropping 6 x 6 and revealing 14 x 18.
		driver.tap(down);
		waitShown(scene, "Level: Hard, 7 x 7, 9 x 9, 11 x 11, 13 x 13, 12 x 18, 14 x 18");
		// a drag down the list brings the first group back
		float[] at = driver.button("7 x 7").convertLocalToSceneCoordinates(10, 10);
		// The move of 20 and then 90 pixels down drags the list back to its top.
		driver.touch(MotionEvent.ACTION_DOWN, at[0], at[1]);
		driver.touch(MotionEvent.ACTION_MOVE, at[0], at[1] + 20);
		driver.touch(MotionEvent.ACTION_MOVE, at[0], at[1] + 90);
		driver.touch(MotionEvent.ACTION_UP, at[0], at[1] + 90);
		waitShown(scene, "Level: Hard, 6 x 6, 7 x 7, 9 x 9, 11 x 11, 13 x 13, 12 x 18");

		// a locked group offers the full version in the store app
		driver.tap("7 x 7");
		Dialog install = waitDialog();
		assertEquals("Full version", ((TextView) install.findViewById(R.id.dialog_title)).getText().toString());
		install.findViewById(R.id.dialog_positive_btn).performClick();
		assertEquals(MARKET, nextIntent().getDataString());
		// with no store app on the device, on the web
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		shadowOf(driver.activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(WEB)), browser);
		driver.tap("7 x 7");
		waitDialog().findViewById(R.id.dialog_positive_btn).performClick();
		assertEquals(WEB, nextIntent().getDataString());

		driver.tap("6 x 6");
		final GameScene game = driver.waitForScene(GameScene.class);
		driver.waitUntil("puzzle", () -> ReflectionHelpers.getField(game, "model") != null);
		// group 0 holds 15 puzzles: HARD starts at 15 / 2 * 2 / 3 + 1
		assertEquals(5, ((PuzzleModel) ReflectionHelpers.getField(game, "model")).getPuzzleId());
	}

	@Test
	public void rowsShowTheirOwnGroupAndLock() {
		Game game = start().game();
		PuzzlesAdapter adapter = ReflectionHelpers.getField(game.getSceneManager().getPuzzleListScene(), "adapter");
		// a row of locked group 1 reused for open group 0, then for locked group 2
		Button row = (Button) adapter.getView(driver.activity, 1, null);
		assertTrue(row.getChild(0).isVisible());
		adapter.getView(driver.activity, 0, row);
		assertEquals("6 x 6", GameDriver.label(row));
		assertFalse(row.getChild(0).isVisible());
		adapter.getView(driver.activity, 2, row);
		assertEquals("9 x 9", GameDriver.label(row));
		assertTrue(row.getChild(0).isVisible());

		// a list with fewer groups than rows
		ScrollList list = new ScrollList(driver.activity, new PuzzlesAdapter(game, new String[] { "6 x 6" }), game, 0, 0, 400, 600);
		// One group in a list sized for several rows yields exactly one visible item.
		list.fetch();
		assertEquals(1, list.getVisibleItems().size());
	}

	@Test
	public void aGroupKeepsThePuzzleAnEarlierVersionStored() {
		SettingsManager settings = GameDriver.freshSettings();
		// an earlier version kept one puzzle number a group for every difficulty
		ReflectionHelpers.<SharedPreferences>getField(settings, "prefs").edit().putInt("puzzle_25", 3).commit();
		start().tap("Start");
		driver.openGame("6 x 6");
		assertEquals(3, SettingsManager.getInstance(RuntimeEnvironment.getApplication()).getPuzzleNumber(25));
	}

	/**
	 * Wraps each argument as an int parameter so reflection finds the int overload, and unboxes
	 * the Integer result.
	 */
	private int call(GameScene game, String method, int... args) {
		ClassParameter<?>[] params = new ClassParameter<?>[args.length];
		for (int i = 0; i < args.length; i++) {
			params[i] = ClassParameter.from(int.class, args[i]);
		}
		return (Integer) ReflectionHelpers.callInstanceMethod(game, method, params);
	}

	@Test
	public void difficultyWindowsOfGameScene() {
		GameScene game = start().game().getSceneManager().getGameScene();
		SettingsManager settings = SettingsManager.getInstance(RuntimeEnvironment.getApplication());
		// 300 puzzles: halves, and thirds for the groups 100 and 225
		assertEquals(1, call(game, "getStartId", 25, 300));
		assertEquals(0, call(game, "getStartId", 36, 300));
		settings.setDifficultyLevel(Difficulty.MEDIUM);
		// The results fit the formula of the HARD test above: MEDIUM 300 / 2 = 150, / 3 + 1 = 51;
		// for group 100, 300 / 3 = 100, / 3 + 1 = 34. HARD gives 150 × 2 / 3 + 1 = 101, and for
		// group 225, 100 × 2 / 3 + 1 = 67.
		assertEquals(51, call(game, "getStartId", 36, 300));
		assertEquals(34, call(game, "getStartId", 100, 300));
		assertEquals(51, call(game, "getWrappedId", 36, 260, 300));
		assertEquals(221, call(game, "getWrappedId", 36, 120, 300));
		assertEquals(10, call(game, "getWrappedId", 36, 10, 300));
		settings.setDifficultyLevel(Difficulty.HARD);
		assertEquals(101, call(game, "getStartId", 36, 300));
		assertEquals(67, call(game, "getStartId", 225, 300));
	}

	@Test
	public void releasePropertiesChooseTheStore() {
		ReleaseProperties release = ReflectionHelpers.callConstructor(ReleaseProperties.class,
				ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()));
		// Built by reflection from the application context; the defaults are the free version, a
		// Google Play build and the full globe.
		assertEquals(ReleaseProperties.Version.FREE, release.getVersion());
		assertTrue(release.isGooglePlayBuild());
		assertTrue(release.hasFullGlobe());
		Properties props = ReflectionHelpers.getField(release, "props");
		// A market other than the default and an uppercase FALSE both turn their flags off.
		// Clearing props turns both back on, so missing keys read as a Google Play build with the
		// full globe.
		props.setProperty("market", "amazon");
		props.setProperty("full_globe", "FALSE");
		assertFalse(release.isGooglePlayBuild());
		assertFalse(release.hasFullGlobe());
		props.clear();
		assertTrue(release.isGooglePlayBuild());
		assertTrue(release.hasFullGlobe());
	}
}

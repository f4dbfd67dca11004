/*
 * Tests TutorialActivity both as started by the first visit to the puzzle list and as opened from
 * Help, Rules. The menu runs under GameDriver from a fresh install, and the intents it starts are
 * collected first. Each collected intent is then run with an ActivityController and torn down with
 * pause, stop and destroy. settle advances the main looper's clock until a condition holds, and
 * step checks compare the shown text with the tutorial_texts resource. Runs in the second test
 * depend on order: each one resumes at the step where the one before it stopped.
 */
package by.briretor.kakuro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import by.briretor.kakuro.scene.HelpScene;
import by.briretor.kakuro.scene.MenuScene;
import by.briretor.kakuro.scene.PuzzleListScene;
import by.briretor.kakuro.scene.SettingsScene;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

	private GameDriver driver;
	/**
	 * Set by open; the text(int) and click helpers read views from this activity.
	 */
	private TutorialActivity tutorial;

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

	/**
	 * Returns the intent started by visiting the list, or null when the visit starts nothing.
	 */
	private Intent listVisit() {
		driver.tap("Start");
		driver.waitForScene(PuzzleListScene.class);
		return shadowOf(driver.activity).getNextStartedActivity();
	}

	@Test
	public void newInstallStartsTutorialOnFirstListVisit() {
		Intent intent = listVisit();
		assertEquals(TutorialActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra(TutorialActivity.EXTRA_STARTED_AUTOMATICALLY, false));
		// The tutorial is opened and torn down without going through it; the second visit still
		// gives null, so the automatic start happens once only.
		open(intent).pause().stop().destroy();
		driver.back();
		driver.waitForScene(MenuScene.class);
		assertNull(listVisit());
	}

	/** Runs the main looper with its clock going on, so animations and image loads end. */
	private static void settle(String what, Callable<Boolean> condition) throws Exception {
		// Ten seconds of wall time bound the wait; each turn moves the looper's clock 100 ms and
		// sleeps 5 ms of real time.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(5);
		}
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private String text(int id) {
		return text(tutorial.findViewById(id));
	}

	private void click(int id) {
		tutorial.findViewById(id).performClick();
	}

	private ActivityController<TutorialActivity> open(Intent intent) {
		// setup() takes the activity through create, start and resume, so its views can be read at
		// once.
		ActivityController<TutorialActivity> controller = Robolectric.buildActivity(TutorialActivity.class, intent).setup();
		tutorial = controller.get();
		return controller;
	}

	private void showsStep(int step) throws Exception {
		// Html.fromHtml strips the markup in the resource text, so it can be compared with the
		// TextView's plain text.
		final String expected = Html.fromHtml(tutorial.getResources().getStringArray(R.array.tutorial_texts)[step]).toString();
		settle("step " + step, () -> expected.equals(text(R.id.tutorial_text)));
	}

	private static Dialog shownDialog() throws Exception {
		// Any showing dialog counts, whatever its type; the caller checks its message.
		settle("dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void tutorialStepsStopAndResume() throws Exception {
		// Both intents are collected before any tutorial runs: the automatic one from the list
		// visit and the manual one from Help, Rules.
		Intent automatic = listVisit();
		driver.back();
		driver.waitForScene(MenuScene.class);
		driver.tap("Settings");
		driver.waitForScene(SettingsScene.class);
		driver.tap("Help");
		driver.waitForScene(HelpScene.class);
		driver.tap("Rules");
		Intent fromHelp = shadowOf(driver.activity).getNextStartedActivity();

		ActivityController<TutorialActivity> controller = open(automatic);
		Dialog hello = shownDialog();
		assertTrue(text(hello.findViewById(R.id.dialog_message)).startsWith("Hello!"));
		hello.findViewById(R.id.dialog_positive_btn).performClick();
		showsStep(0);
		assertNotNull(((ImageView) tutorial.findViewById(R.id.tutorial_image)).getDrawable());
		assertFalse(tutorial.findViewById(R.id.tutorial_button_back).isEnabled());
		assertEquals("Stop", text(R.id.tutorial_button_stop));
		// Steps 0 to 22 make 23 pages; Next keeps its label up to the last page, where it reads
		// Finish.
		for (int step = 1; step < 23; step++) {
			assertEquals("Next", text(R.id.tutorial_button_next));
			click(R.id.tutorial_button_next);
			showsStep(step);
		}
		assertEquals("Finish", text(R.id.tutorial_button_next));
		// Going back from the last page shows step 21 and turns the label back to Next.
		click(R.id.tutorial_button_back);
		showsStep(21);
		assertEquals("Next", text(R.id.tutorial_button_next));
		click(R.id.tutorial_button_next);
		showsStep(22);
		click(R.id.tutorial_button_next);
		// Finish on step 22 ends the activity.
		assertTrue(tutorial.isFinishing());
		controller.pause().stop().destroy();

		// opened from Help: resumes at the kept step, no greeting, Close ends it at once
		controller = open(fromHelp);
		// The new run opens at step 22, where the last run finished.
		showsStep(22);
		assertEquals("Finish", text(R.id.tutorial_button_next));
		assertEquals("Close", text(R.id.tutorial_button_stop));
		click(R.id.tutorial_button_back);
		showsStep(21);
		// No greeting appears: the latest dialog is still the one from the first run.
		assertSame(hello, ShadowDialog.getLatestDialog());
		click(R.id.tutorial_button_stop);
		assertTrue(tutorial.isFinishing());
		controller.pause().stop().destroy();

		// started by itself: Stop asks, then tells how to restart it
		controller = open(automatic);
		// The automatic intent now resumes at step 21, where the Help run was closed.
		showsStep(21);
		click(R.id.tutorial_button_stop);
		Dialog skip = shownDialog();
		assertEquals("Stop the tutorial?", text(skip.findViewById(R.id.dialog_message)));
		skip.findViewById(R.id.dialog_positive_btn).performClick();
		Dialog restart = shownDialog();
		assertEquals("You can open it again from Settings, Help, Rules.", text(restart.findViewById(R.id.dialog_message)));
		// Confirming Stop does not finish yet; the activity ends only when the restart hint is
		// acknowledged.
		assertFalse(tutorial.isFinishing());
		restart.findViewById(R.id.dialog_positive_btn).performClick();
		assertTrue(tutorial.isFinishing());
		controller.pause().stop().destroy();
	}
}

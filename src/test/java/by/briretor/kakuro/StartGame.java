package by.briretor.kakuro;

import by.briretor.kakuro.scene.MenuScene;
import by.briretor.kakuro.scene.item.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: KakuroActivity runs until the splash has given way to the menu, then
 * prints what the screen holds. Not part of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

	@Test
	public void start() {
		GameDriver driver = new GameDriver();
		driver.waitForScene(MenuScene.class);
		System.out.println("scene: " + driver.scene().getClass().getSimpleName());
		for (Button button : GameDriver.buttons(driver.scene())) {
			System.out.println("button: " + GameDriver.label(button) + (button.isEnabled() ? "" : " (disabled)"));
		}
		driver.close();
	}
}

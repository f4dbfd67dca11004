package by.briretor.kakuro.score;

import static org.junit.Assert.assertEquals;

import by.briretor.kakuro.settings.SettingsManager.Difficulty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The score of a solved puzzle (EASY within the time is SolveTest's). */
@RunWith(RobolectricTestRunner.class)
public class ScoreCalculatorTest {

	@Test
	public void levelBonusesAndTimePenalties() {
		assertEquals(150 + 300 + 24 * 20, ScoreCalculator.calculateScore(Difficulty.HARD, 2, 40000));
		// from the group's seconds to twice them, up to 25 off: 5 s past 25
		assertEquals(75 + 100 - 5, ScoreCalculator.calculateScore(Difficulty.MEDIUM, 0, 30000));
		// past twice them, 50 and 5 * ln(the seconds over) off: 100 s, 28 over 72
		assertEquals(200 - 50 - 17, ScoreCalculator.calculateScore(Difficulty.EASY, 1, 100000));
		assertEquals(1, ScoreCalculator.calculateScore(Difficulty.EASY, 0, 1000000000));
	}
}

/*
 * Scores a finished game by adding a difficulty bonus, a level bonus and a time bonus or penalty.
 * The time part is measured against a timeout for each level, and the total is raised to 1 if it
 * is not positive.
 */
package by.briretor.kakuro.score;

import by.briretor.kakuro.settings.SettingsManager;

public class ScoreCalculator {
    private static final int MIN_SCORE = 1;

    private static final int BONUS_FOR_GROUP = 100;
    private static final int PENALTY_PER_SECOND = 5;
    private static final int PENALTY_FOR_TIME = 50;
    private static final int BONUS_PER_SECOND = 20;
    private static final int BONUS_FOR_COMPLEXITY = 150;
    /**
     * Seconds, indexed by level; levels outside 0..7 get timeout 0, so they always fall to the
     * last time branch.
     */
    private static final int[] TIMEOUTS = {25, 36, 64, 100, 144, 187, 221, 225};

    public static int calculateScore(final SettingsManager.Difficulty difficulty, final int level, final int time) {
        int baseComplexityBonus;
        switch (difficulty) {
            case EASY:
                baseComplexityBonus = 0;
                break;
            case MEDIUM:
                baseComplexityBonus = Math.round(BONUS_FOR_COMPLEXITY * 0.5f);
                break;
            case HARD:
                baseComplexityBonus = Math.round(BONUS_FOR_COMPLEXITY * 1f);
                break;
            default:
                baseComplexityBonus = 0;
        }

        int baseLevelBonus = BONUS_FOR_GROUP * (level + 1);

        int timeout = 0;
        if (level >= 0 && level < TIMEOUTS.length) {
            timeout = TIMEOUTS[level];
        }

        // 30,400 ms rounds to 30 seconds.
        int seconds = Math.abs(Math.round(time / 1000f));
        int baseTimeBonus;

        // Level 1, HARD, 30 s: timeout 36 gives (36-30)*20 = 120, plus 200 for the level and 150
        // for difficulty, so 470.
        if (seconds < timeout) {
            baseTimeBonus = (timeout - seconds) * BONUS_PER_SECOND;
        } else if (seconds < timeout * 2) {
            // At 54 s against timeout 36, the penalty is round(18/72*50) = 13.
            baseTimeBonus = -Math.round((seconds - timeout) / (float) (timeout * 2) * PENALTY_FOR_TIME);
        } else {
            // At 100 s against timeout 36, the excess is 28, ln 28*5 rounds to 17, and the bonus
            // is -67.
            baseTimeBonus = -PENALTY_FOR_TIME - (int) Math.round(Math.log(seconds - timeout * 2) * PENALTY_PER_SECOND);
        }

        int score = (baseComplexityBonus + baseLevelBonus + baseTimeBonus);

        return score > 0 ? score : MIN_SCORE;
    }
}

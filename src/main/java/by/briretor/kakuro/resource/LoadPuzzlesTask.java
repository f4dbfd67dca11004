/*
 * Initializes the PuzzleManager and loads saved settings. A puzzle failure throws, which
 * LoaderThread treats as a failed task. A settings failure only resets the saved game, the hint
 * timeout and the elapsed time, and loading still succeeds.
 */
package by.briretor.kakuro.resource;

import by.briretor.kakuro.puzzle.PuzzleManager;
import by.briretor.kakuro.settings.SettingsManager;

import java.util.concurrent.Callable;

public class LoadPuzzlesTask implements Callable<Boolean> {

    private final Game game;

    public LoadPuzzlesTask(Game game) {
        this.game = game;
    }

    @Override
    public Boolean call() throws Exception {
        boolean loaded = PuzzleManager.getInstance(game.getContext()).initialize(game);
        if (!loaded) {
            throw new RuntimeException("can't load puzzles");
        }
        SettingsManager settingsManager = SettingsManager.getInstance(game.getContext());
        try {
            settingsManager.load();
        } catch (Exception e) {
            settingsManager.removeSavedGame();
            settingsManager.removeHintTimeout();
            settingsManager.setSavedElapsedTime(0);
        }
        return true;
    }

}

/*
 * Builds the menu, settings, puzzle list, game and help scenes in that order and reports success;
 * LoaderThread runs it alongside the other loading tasks once graphics are in.
 */
package by.briretor.kakuro.resource;

import by.briretor.kakuro.scene.SceneManager;

import java.util.concurrent.Callable;

public class InitSceneTask implements Callable<Boolean> {
    
    private final SceneManager sceneManager;
    
    public InitSceneTask(SceneManager sceneManager){
        this.sceneManager = sceneManager;
    }

    @Override
    public Boolean call() throws Exception {
        sceneManager.initMenuScene();
        sceneManager.initSettingsScene();
        sceneManager.initPuzzleListScene();
        sceneManager.initGameScene();
        sceneManager.initHelpScene();
        return true;
    }
    
}

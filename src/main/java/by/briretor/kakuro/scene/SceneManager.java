/*
 * Builds one red-backed root scene and attaches each screen to it as a child. Every screen gets
 * the same game, width, height and scale, which are read once from the game. Each init method
 * creates one screen and attaches it, so screens attached later sit above earlier ones. The
 * matching getter returns null until its init method has run. The root swallows all touches until
 * it is enabled through its nested touch-gating subclass.
 */
package by.briretor.kakuro.scene;

import by.briretor.kakuro.resource.Game;

import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.color.Color;

public class SceneManager {
    private static final Color BACKGROUND_RED = new Color(0.73f, 0.1568f, 0.1607f);
    private final Game game;
    private final int width;
    private final int height;
    private final float scale;
    /**
     * Root that every screen is attached to; the screens are children of this one scene rather
     * than separate scenes swapped in.
     */
    private final TouchableScene rootScene;
    private SplashScene splashScene;
    private MenuScene menuScene;
    private PuzzleListScene puzzleListScene;
    private DecorScene decorScene;
    private GameScene gameScene;
    private HelpScene helpScene;
    private SettingsScene settingsScene;

    public SceneManager(Game game) {
        this.game = game;
        this.width = game.getWidth();
        this.height = game.getHeight();
        this.scale = game.getScale();

        rootScene = new TouchableScene();

        rootScene.setBackground(new Background(BACKGROUND_RED));
        // Binding on action-down keeps the move and up events of a gesture going to the touch area
        // that received the down, even if the finger leaves it.
        rootScene.setTouchAreaBindingOnActionDownEnabled(true);
        // Front-to-back traversal offers a touch to the topmost touch area first, so a screen
        // drawn on top wins over one behind it.
        rootScene.setOnAreaTouchTraversalFrontToBack();
    }

    public void initSplashScene() {
        splashScene = new SplashScene(game, width, height, scale);
        rootScene.attachChild(splashScene);
    }

    public TouchableScene getRootScene() {
        return rootScene;
    }

    public MenuScene getMenuScene() {
        return menuScene;
    }

    public SplashScene getSplashScene() {
        return splashScene;
    }

    public DecorScene getDecorScene() {
        return decorScene;
    }

    public PuzzleListScene getPuzzleListScene() {
        return puzzleListScene;
    }

    public GameScene getGameScene() {
        return gameScene;
    }

    public HelpScene getHelpScene() {
        return helpScene;
    }

    public void initHelpScene() {
        helpScene = new HelpScene(game, width, height, scale);
        rootScene.attachChild(helpScene);
    }

    public void initGameScene() {
        gameScene = new GameScene(game, width, height, scale);
        rootScene.attachChild(gameScene);
    }

    public void initDecorScene() {
        decorScene = new DecorScene(game, width, height, scale);
        rootScene.attachChild(decorScene);
    }

    public void initMenuScene() {
        menuScene = new MenuScene(game, width, height, scale);
        rootScene.attachChild(menuScene);
    }

    public void initPuzzleListScene() {
        puzzleListScene = new PuzzleListScene(game, width, height, scale);
        rootScene.attachChild(puzzleListScene);
    }

    /**
     * Requires initDecorScene to have run first, otherwise decorScene is still null.
     */
    public void updateToFullGlobe() {
        decorScene.replaceGlobe();
    }

    public void initSettingsScene() {
        settingsScene = new SettingsScene(game, width, height, scale);
        rootScene.attachChild(settingsScene);
    }

    public TransitionalScene getSettingsScene() {
        return settingsScene;
    }

    /**
     * Scene that consumes touch events without dispatching them while disabled.
     */
    public static class TouchableScene extends Scene {
        /**
         * Starts false, so no touch reaches the screens until setEnabled(true) is called.
         */
        private boolean enabled;

        @Override
        public boolean onSceneTouchEvent(TouchEvent pSceneTouchEvent) {
            // Returning true while disabled reports the event as handled, so nothing else
            // processes it.
            return enabled ? super.onSceneTouchEvent(pSceneTouchEvent) : true;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }
}

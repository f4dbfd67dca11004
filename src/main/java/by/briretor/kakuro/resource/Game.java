/*
 * Sets up and drives the game's engine-side lifecycle: it picks the asset set, computes the screen
 * scale, loads the decor and splash resources, and leaves the heavy loading to a LoaderThread.
 * newGame builds the object first, then the SceneManager and NavigationController, which both
 * depend on it. onCreateResources and onCreateScene prepare the decor and splash scenes. A draw
 * handler starts the loader a few frames later, and the loader reports back through
 * onSuccessfullyLoaded or onError. Activity callbacks for dialogs, resume, pause, back and finish
 * are passed on to the BaseScene children of the root scene, to navigation or to the activity.
 */
package by.briretor.kakuro.resource;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import by.briretor.kakuro.KakuroActivity;
import by.briretor.kakuro.Log;
import by.briretor.kakuro.navigation.NavigationController;
import by.briretor.kakuro.resource.atlas.TextureMap;
import by.briretor.kakuro.scene.BaseScene;
import by.briretor.kakuro.scene.SceneManager;
import by.briretor.kakuro.scene.item.TextCache;

import java.lang.ref.WeakReference;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IDrawHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.util.GLHelper;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Game implements LoaderThread.LoadingResultListener {

    /**
     * Selects the asset set; index is the position into ASSETS_WIDTH, MAX_TEXTURE_SIZE and
     * ASSET_BASE_PATH, so those arrays must keep the same order as the constants.
     */
    public static enum AssetsType {

        W480(0), W800(1);
        public final int index;

        private AssetsType(int n) {
            index = n;
        }
    }
    private static final int[] ASSETS_WIDTH = new int[]{480, 800};
    private static final int[] MAX_TEXTURE_SIZE = new int[]{1024, 2048};
    private static final String[] ASSET_BASE_PATH = new String[]{"textures/w480/", "textures/w800/"};
    private static final String TAG = Game.class.getSimpleName();
    private static final String FONTS_PATH = "fonts/";

    public int getTypeIndex() {
        return type.index;
    }

    /**
     * Construction happens in two steps. The SceneManager is given the finished Game, and the
     * NavigationController is given the SceneManager, so these two fields are set here rather than
     * in the constructor and stay null until newGame returns.
     */
    public static Game newGame(KakuroActivity activity, Engine engine, DisplayMetrics dm, TextureManager textureManager) {
        Game game = new Game(activity, engine, dm, textureManager);
        game.sceneManager = new SceneManager(game);
        game.navigation = new NavigationController(activity.getApplicationContext(), engine, game.sceneManager);
        return game;
    }
    private final Engine engine;
    private final Context context;
    private final TextureMap textureMap;
    private final AssetsType type;
    private final String basePath;
    private SceneManager sceneManager;
    private NavigationController navigation;
    private final float scale;
    private final int height, width;
    private final Handler handler;
    /**
     * Held weakly so a Game that outlives its activity does not keep it alive; every read must
     * handle null.
     */
    private WeakReference<KakuroActivity> kakuroActivity;
    /**
     * Volatile because it is written inside the engine's draw callback and read in onDestroy from
     * the activity side.
     */
    private volatile LoaderThread loaderThread;
    /**
     * Number of onDraw calls a draw handler lets pass before acting. Because count is incremented
     * first and compared with >, the action fires on the sixth call.
     */
    private final int MAGIC_UPDATES_COUNT = 5;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private Game(KakuroActivity activity, Engine engine, DisplayMetrics dm, TextureManager textureManager) {
        this.engine = engine;
        this.context = activity.getApplicationContext();
        this.kakuroActivity = new WeakReference<KakuroActivity>(activity);
        // The asset set is fixed at index 0, so type is W480, the base path is textures/w480/ and
        // the maximum texture size is 1024.
        int index = 0;
        type = AssetsType.values()[index];
        basePath = ASSET_BASE_PATH[index];
        int maxSize = MAX_TEXTURE_SIZE[index];
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        int maxMemoryClass = 0;
        // getLargeMemoryClass exists only from Honeycomb on, so older systems fall back to the
        // normal memory class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            maxMemoryClass = am.getLargeMemoryClass();
        } else {
            maxMemoryClass = am.getMemoryClass();
        }
        GLHelper.initPixelsBuffer(maxSize, maxMemoryClass);
        // Scale is relative to the asset width: a screen 720 pixels wide gives 720 / 480 = 1.5.
        scale = (float) dm.widthPixels / ASSETS_WIDTH[index];
        height = dm.heightPixels;
        width = dm.widthPixels;
        Log.d(TAG, "screen: " + width + " x " + height + ", base: " + basePath);
        textureMap = new TextureMap(engine.getFontManager(), textureManager, context, type);
        // Bound to the main looper, so anything posted through getHandler runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }

    public Engine getEngine() {
        return engine;
    }

    public SceneManager getSceneManager() {
        return sceneManager;
    }

    public TextureMap getTextureMap() {
        return textureMap;
    }

    public void onCreateResources() {
        Log.d(TAG, "onCreateResources");
        // The base paths are set before any texture or font is loaded, so asset names resolve
        // under the selected texture folder and under fonts/.
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath(basePath);
        FontFactory.setAssetBasePath(FONTS_PATH);
        textureMap.loadDecorAndSplash();
        textureMap.loadGlobePart();
    }

    public Scene onCreateScene(VertexBufferObjectManager vboManager) {
        Log.d(TAG, "onCreateScene");
        sceneManager.initDecorScene();
        sceneManager.initSplashScene();
        // The loader does not start right away. This handler counts frames, and once the splash
        // has been drawn past MAGIC_UPDATES_COUNT it removes itself and starts the LoaderThread,
        // so only one thread is created.
        engine.registerDrawHandler(new IDrawHandler() {

            private int count = 0;

            @Override
            public void onDraw(GLState pGLState, Camera pCamera) {
                count++;
                if (count > MAGIC_UPDATES_COUNT) {
                    engine.unregisterDrawHandler(this);
                    loaderThread = new LoaderThread(Game.this, context);
                    loaderThread.start();
                }
            }
        });
        return sceneManager.getRootScene();
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Stays null if the scene was never drawn enough frames to start the loader.
        if (loaderThread != null) {
            loaderThread.interrupt();
        }
        TextCache.getInstance().clear();
    }

    /**
     * Called from the loader thread. The work is pushed into a draw handler so it runs on the
     * engine's draw thread, where a GL state is available.
     */
    @Override
    public void onSuccessfullyLoaded() {
        Log.d(TAG, "onSuccessfullyLoaded");
        engine.registerDrawHandler(new IDrawHandler() {

            private int count = 0;

            @Override
            public void onDraw(GLState pGLState, Camera pCamera) {
                // On the first frame only, fonts are updated using this frame's GL state, and a
                // garbage collection is requested after loading.
                if (count == 0) {
                    //first draw
                    engine.getFontManager().updateFonts(pGLState);
                    System.gc();
                }
                Log.d(TAG, "IDrawHandler.onDraw: " + count);
                count++;
                // On the sixth frame the game, puzzle list, settings and help scenes are marked
                // unavailable, the handler removes itself, the splash is switched straight to the
                // menu, and the decor's flowers start falling.
                if (count > MAGIC_UPDATES_COUNT) {
                    sceneManager.getGameScene().setAvailable(false);
                    sceneManager.getPuzzleListScene().setAvailable(false);
                    sceneManager.getSettingsScene().setAvailable(false);
                    sceneManager.getHelpScene().setAvailable(false);
                    engine.unregisterDrawHandler(this);
                    navigation.animateTransitionImmediately(sceneManager.getSplashScene(), sceneManager.getMenuScene());
                    sceneManager.getDecorScene().getFlowerController().startFalling();
                }
            }
        });
    }

    /**
     * Called by the loader when any step fails or is interrupted; it closes the activity through
     * finishWithError if the activity still exists.
     */
    @Override
    public void onError() {
        Log.d(TAG, "onError");
        KakuroActivity activity = kakuroActivity.get();
        if (activity != null) {
            activity.finishWithError();
        }
    }

    public KakuroActivity getActivity() {
        return kakuroActivity.get();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float getScale() {
        return scale;
    }

    public NavigationController getNavigationController() {
        return navigation;
    }

    public Context getContext() {
        return context;
    }

    public void onBackPressed() {
        navigation.onBackPressed();
    }

    public void finish() {
        KakuroActivity activity = kakuroActivity.get();
        if (activity != null) {
            activity.finish();
        }
    }

    public Handler getHandler() {
        return handler;
    }

    public String getBasePath() {
        return basePath;
    }

    /**
     * Asks every BaseScene among the root scene's children to build the dialog for id, and only
     * one may answer. Two non-null answers throw a RuntimeException that names both scene classes.
     * No answer logs a warning and returns null.
     */
    public Dialog onCreateDialog(int id) {
        Scene rootScene = sceneManager.getRootScene();
        int count = rootScene.getChildCount();
        Dialog dialog = null;
        BaseScene dialogScene = null;
        for (int i = 0; i < count; i++) {
            IEntity entity = rootScene.getChild(i);
            if (entity instanceof BaseScene) {
                BaseScene scene = (BaseScene) entity;
                Dialog candidateDialog = scene.onCreateDialog(id);
                if (candidateDialog != null) {
                    if (dialog != null) {
                        String name1 = scene.getClass().getSimpleName();
                        String name2 = dialogScene.getClass().getSimpleName();
                        throw new RuntimeException("dialog " + id + " created twice: from " + name1 + " and from " + name2);
                    }
                    dialog = candidateDialog;
                    dialogScene = scene;
                }
            }
        }
        if (dialog == null) {
            Log.w(TAG, "no dialog was created for id " + id);
        }
        return dialog;
    }

    /**
     * Every BaseScene child receives the prepare call for every id, whether or not it created the
     * dialog.
     */
    public void onPrepareDialog(int id, Dialog dialog) {
        Scene rootScene = sceneManager.getRootScene();
        int count = rootScene.getChildCount();
        for (int i = 0; i < count; i++) {
            IEntity entity = rootScene.getChild(i);
            if (entity instanceof BaseScene) {
                BaseScene scene = (BaseScene) entity;
                scene.onPrepareDialog(id, dialog);
            }
        }
    }

    public void onResume() {
        //push resume event to all scenes
        Scene rootScene = sceneManager.getRootScene();
        int count = rootScene.getChildCount();
        for (int i = 0; i < count; i++) {
            IEntity entity = rootScene.getChild(i);
            if (entity instanceof BaseScene) {
                BaseScene scene = (BaseScene) entity;
                scene.onResume();
            }
        }
    }

    /**
     * Mirrors onResume: each BaseScene child of the root scene gets onPause, and other children
     * are skipped.
     */
    public void onPause() {
        Scene rootScene = sceneManager.getRootScene();
        int count = rootScene.getChildCount();
        for (int i = 0; i < count; i++) {
            IEntity entity = rootScene.getChild(i);
            if (entity instanceof BaseScene) {
                BaseScene scene = (BaseScene) entity;
                scene.onPause();
            }
        }
    }
}

/*
 * Base for the game's screens: the constructor pulls the shared engine services (context, vertex
 * buffer manager, scene manager with its root scene, texture map, navigation controller) from the
 * Game and keeps the size and scale the caller passes. Toasts and dialog requests are posted
 * through the game's handler, not run on the calling thread, so callers return before anything
 * appears. Subclasses override the empty dialog and lifecycle hooks, and the DIALOG_ constants are
 * the ids handed to the activity's showDialog.
 */
package by.briretor.kakuro.scene;

import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

import by.briretor.kakuro.KakuroActivity;
import by.briretor.kakuro.Log;
import by.briretor.kakuro.navigation.NavigationController;
import by.briretor.kakuro.resource.Game;
import by.briretor.kakuro.resource.atlas.TextureMap;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public abstract class BaseScene extends Entity {

    /**
     * Dialog ids passed to KakuroActivity.showDialog; each must stay distinct, since the id alone
     * tells which dialog is meant.
     */
    public static final int DIALOG_GAME_FINISHED = 1;
    public static final int DIALOG_HAVE_SAVED_GAME = 2;
    public static final int DIALOG_UNLOCK_PUZZLE = 3;
    public static final int DIALOG_VOTE = 5;
    public static final int DIALOG_INSTALL_FULL_VERSION = 6;
    public static final int DIALOG_ENTER_PROMO_CODE = 7;
    public static final int DIALOG_ZOOM_CONTROL_TUTORIAL = 8;
    public static final int DIALOG_TOOLBAR = 10;
    public static final int DIALOG_GAME_SKIP = 11;
    public static final int DIALOG_GAME_RESTART = 12;
    public static final int DIALOG_DIFFICULTY_LEVEL = 13;
    public static final int DIALOG_SHARE = 14;
    public static final int DIALOG_UPGRADE_TO_FULL_VERSION = 15;
    public static final int DIALOG_HINTS = 16;
    public static final int DIALOG_VOTE_AFTER_GAME = 17;

    protected final Context ctx;
    protected final VertexBufferObjectManager vboManager;
    protected final SceneManager sceneManager;
    protected final Scene scene;
    protected final TextureMap textureMap;
    protected final NavigationController navigationController;
    protected final int width;
    protected final int height;
    protected final float scale;
    protected final Game game;

    public BaseScene(final Game game, final int width, final int height, final float scale) {
        this.game = game;
        ctx = game.getContext();
        vboManager = game.getEngine().getVertexBufferObjectManager();
        sceneManager = game.getSceneManager();
        // Every BaseScene built from the same scene manager holds the same root scene rather than
        // a Scene of its own.
        scene = sceneManager.getRootScene();
        textureMap = game.getTextureMap();
        navigationController = game.getNavigationController();
        this.width = width;
        this.height = height;
        this.scale = scale;
    }

    public KakuroActivity getActivity() {
        return game.getActivity();
    }

    protected NavigationController getNavigationController() {
        return navigationController;
    }

    protected SceneManager getSceneManager() {
        return sceneManager;
    }

    /**
     * The string resource is resolved on the calling thread; only the toast itself is posted.
     */
    public void toastShort(final int id) {
        toast(ctx.getResources().getString(id), Toast.LENGTH_SHORT);
    }

    public void toastLong(final int id) {
        toast(ctx.getResources().getString(id), Toast.LENGTH_LONG);
    }

    public void toast(final String text, final int length) {
        game.getHandler().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, text, length).show(); // show toast in UI thread
            }
        });
    }

    public void showDialog(final int id) {
        game.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // The activity is read when the post runs, not when showDialog is called; if it is
                // null by then the request is dropped, and an exception from showDialog is logged
                // instead of propagating.
                final KakuroActivity activity = game.getActivity();
                if (activity != null) {
                    try {
                        activity.showDialog(id);
                    } catch (Exception ex) {
                        Log.e("BaseScene", "can't show dialog", ex);
                    }
                }
            }
        });
    }

    /**
     * Default hooks do nothing; returning null means this scene supplies no dialog for the id.
     */
    public Dialog onCreateDialog(int id) {
        return null;
    }

    public void onPrepareDialog(int id, Dialog dialog) {}

    public void onResume() {}

    public void onPause() {}
}

/*
 * Loads the menu, settings, font and game textures through the shared TextureMap, plus the globe
 * first when release properties enable the full globe. It passes itself as the atlas listener to
 * each load, and its only reaction is logging when a texture reaches the hardware. LoaderThread
 * runs it alone and waits for it before starting anything else.
 */
package by.briretor.kakuro.resource;

import android.content.Context;

import by.briretor.kakuro.Log;
import by.briretor.kakuro.resource.atlas.AbstractTextureAtlasListener;
import by.briretor.kakuro.resource.atlas.TextureMap;
import by.briretor.kakuro.settings.ReleaseProperties;

import java.util.concurrent.Callable;

import org.andengine.opengl.texture.ITexture;

public class LoadGraphicsTask extends AbstractTextureAtlasListener implements Callable<Boolean> {

    private static final String TAG = LoadGraphicsTask.class.getSimpleName();
    private final boolean loadGlobe;
    private final TextureMap textureMap;

    public LoadGraphicsTask(Game game) {
        this.textureMap = game.getTextureMap();
        Context ctx = game.getContext().getApplicationContext();
        // Read once at construction, so the globe decision is fixed for this task.
        loadGlobe = ReleaseProperties.getInstance(ctx).hasFullGlobe();
    }

    @Override
    public void onLoadedToHardware(ITexture pTexture) {
        Log.d(TAG, "onLoadedToHardware");
    }

    @Override
    public Boolean call() throws Exception {
        if (loadGlobe) {
            textureMap.loadGlobe(this);
        }
        textureMap.loadMenu(this);
        textureMap.loadSettings(this);
        textureMap.loadFonts(this);
        textureMap.loadGame(this);
        return true;
    }
}

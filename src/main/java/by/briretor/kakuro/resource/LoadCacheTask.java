/*
 * Fills the shared TextCache using the engine's vertex buffer manager and the digits font, sized
 * by TwoTextsLabelFactory's limits. It depends on the font already being in the TextureMap, which
 * LoaderThread ensures by finishing LoadGraphicsTask first.
 */
package by.briretor.kakuro.resource;

import by.briretor.kakuro.scene.item.TextCache;
import by.briretor.kakuro.scene.item.TwoTextsLabelFactory;

import java.util.concurrent.Callable;

import org.andengine.opengl.font.Font;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class LoadCacheTask implements Callable<Boolean> {

    private final Game game;

    public LoadCacheTask(Game game) {
        this.game = game;
    }

    @Override
    public Boolean call() throws Exception {
        VertexBufferObjectManager vboManager = game.getEngine().getVertexBufferObjectManager();
        Font font = game.getTextureMap().getFont("arial_black_digits.ttf");
        TextCache.getInstance().initCache(vboManager, font, TwoTextsLabelFactory.CACHE_SIZE, TwoTextsLabelFactory.MAX_LENGTH);
        return true;
    }

}

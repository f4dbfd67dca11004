/*
 * Wraps SpriteBatch so that callers queue a texture region by its top-left position alone.
 */
package by.briretor.kakuro.scene.item.game;

import org.andengine.entity.sprite.batch.SpriteBatch;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

//simple sprite batch that draws regions at their own size, no vertex/color configuration used
public class SimpleSpriteBatch extends SpriteBatch {
    /**
     * Every region drawn must come from this one texture, and capacity caps how many draws the
     * batch holds.
     */
    public SimpleSpriteBatch(final ITexture theTexture, final int capacity, final VertexBufferObjectManager pVertexBufferObjectManager) {
        super(theTexture, capacity, pVertexBufferObjectManager);
    }

    public void draw(final ITextureRegion pTextureRegion, final float px, final float py) {
        // The four 1s are the red, green, blue and alpha values, which leaves the region untinted
        // and fully opaque.
        super.draw(pTextureRegion, px, py, pTextureRegion.getWidth(), pTextureRegion.getHeight(), 1, 1, 1, 1);
    }
}

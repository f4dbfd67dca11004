/*
 * Keeps a sprite snapped to a grid and remembers which cell it sits on, placing it at the cell
 * indices times the sprite's own width and height.
 */
package by.briretor.kakuro.scene.item.game;

import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class CursorSprite extends Sprite {
    /**
     * Both stay -1 until the int overload of setPosition runs, so the getters report -1 before any
     * placement.
     */
    private int cellX = -1;
    private int cellY = -1;

    public CursorSprite(final float px, final float py, final ITextureRegion textureRegion, final VertexBufferObjectManager vbom) {
        super(px, py, textureRegion, vbom);
    }

    public void setPosition(final int cellX, final int cellY) {
        this.cellX = cellX;
        this.cellY = cellY;
        // The products are floats, so this calls the inherited Sprite overload; a 40x40 sprite at
        // cell (2,3) lands at (80,120).
        setPosition(cellX * getWidth(), cellY * getHeight());
    }

    public int getCellX() {
        return cellX;
    }

    public int getCellY() {
        return cellY;
    }
}

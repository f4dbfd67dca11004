/* Stand-in for AndEngine (GLES2), written from this project's callers; no GL drawing. */
package org.andengine.entity.sprite.batch;

import org.andengine.entity.Entity;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Collects up to capacity regions of one texture between submits. Nothing is drawn, but a region
 * of another texture or one too many throws, as it would on a device.
 */
public class SpriteBatch extends Entity {
	protected final ITexture mTexture;
	protected final int mCapacity;
	private int mIndex;

	public SpriteBatch(final ITexture pTexture, final int pCapacity, final VertexBufferObjectManager pVertexBufferObjectManager) {
		this.mTexture = pTexture;
		this.mCapacity = pCapacity;
	}

	public void draw(final ITextureRegion pTextureRegion, final float pX, final float pY, final float pWidth, final float pHeight, final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
		if (pTextureRegion.getTexture() != this.mTexture) {
			throw new IllegalArgumentException("The supplied texture region does not belong to the texture of this SpriteBatch.");
		}
		if (this.mIndex >= this.mCapacity) {
			throw new IllegalStateException("This SpriteBatch is full (capacity " + this.mCapacity + ").");
		}
		this.mIndex++;
	}

	public void submit() {
		this.mIndex = 0;
	}
}

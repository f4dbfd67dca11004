/* Stand-in for AndEngine (GLES2), written from this project's callers; no GL drawing. */
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

/**
 * Tiles are the given regions; the ITextureRegion members act on the current tile.
 */
public class TiledTextureRegion implements ITiledTextureRegion {
	private final ITexture mTexture;
	private final ITextureRegion[] mTextureRegions;
	private int mCurrentTileIndex;

	public TiledTextureRegion(final ITexture pTexture, final ITextureRegion ... pTextureRegions) {
		this.mTexture = pTexture;
		this.mTextureRegions = pTextureRegions;
	}

	@Override
	public int getTileCount() {
		return this.mTextureRegions.length;
	}

	@Override
	public int getCurrentTileIndex() {
		return this.mCurrentTileIndex;
	}

	@Override
	public void setCurrentTileIndex(final int pCurrentTileIndex) {
		// This stub rejects an index outside the tiles at once, while AndEngine stores any index
		// and fails only when the tile is used.
		if (pCurrentTileIndex < 0 || pCurrentTileIndex >= this.mTextureRegions.length) {
			throw new IndexOutOfBoundsException("tile " + pCurrentTileIndex + " of " + this.mTextureRegions.length);
		}
		this.mCurrentTileIndex = pCurrentTileIndex;
	}

	@Override
	public ITextureRegion getTextureRegion(final int pTileIndex) {
		return this.mTextureRegions[pTileIndex];
	}

	private ITextureRegion current() {
		return this.mTextureRegions[this.mCurrentTileIndex];
	}

	@Override
	public ITexture getTexture() {
		return this.mTexture;
	}

	@Override
	public float getTextureX() {
		return this.current().getTextureX();
	}

	@Override
	public float getTextureY() {
		return this.current().getTextureY();
	}

	@Override
	public void setTextureY(final float pTextureY) {
		this.current().setTextureY(pTextureY);
	}

	@Override
	public void setTextureHeight(final float pTextureHeight) {
		this.current().setTextureHeight(pTextureHeight);
	}

	@Override
	public void setTexturePosition(final float pTextureX, final float pTextureY) {
		this.current().setTexturePosition(pTextureX, pTextureY);
	}

	@Override
	public void setTextureSize(final float pTextureWidth, final float pTextureHeight) {
		this.current().setTextureSize(pTextureWidth, pTextureHeight);
	}

	@Override
	public float getWidth() {
		return this.current().getWidth();
	}

	@Override
	public float getHeight() {
		return this.current().getHeight();
	}
}

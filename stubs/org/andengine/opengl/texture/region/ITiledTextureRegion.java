/* Stand-in for AndEngine (GLES2), written from this project's callers; no GL drawing. */
package org.andengine.opengl.texture.region;

public interface ITiledTextureRegion extends ITextureRegion {
	public int getTileCount();
	public int getCurrentTileIndex();
	public void setCurrentTileIndex(int pCurrentTileIndex);
	public ITextureRegion getTextureRegion(int pTileIndex);
}

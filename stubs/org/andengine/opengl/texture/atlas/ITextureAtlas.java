/* Stand-in for AndEngine (GLES2), written from this project's callers; no GL drawing. */
package org.andengine.opengl.texture.atlas;

import org.andengine.opengl.texture.ITexture;

public interface ITextureAtlas<T> extends ITexture {
	/**
	 * Places the source with its top-left corner at (pTextureX, pTextureY).
	 */
	public void addTextureAtlasSource(T pTextureAtlasSource, int pTextureX, int pTextureY);

	public void setTextureAtlasStateListener(ITextureAtlasStateListener<T> pTextureAtlasStateListener);

	public static interface ITextureAtlasStateListener<T> {
		public void onLoadedToHardware(ITexture pTexture);
		public void onUnloadedFromHardware(ITexture pTexture);
		public void onTextureAtlasSourceLoaded(ITextureAtlas<T> pTextureAtlas, T pTextureAtlasSource);
		public void onTextureAtlasSourceLoadExeption(ITextureAtlas<T> pTextureAtlas, T pTextureAtlasSource, Throwable pThrowable);
	}
}

/* Stand-in for AndEngine (GLES2), written from this project's callers; no GL drawing. */
package org.andengine.opengl.texture;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the set of loaded textures; a texture loads at once, as there is no GL thread to wait for.
 */
public class TextureManager {
	private final Set<ITexture> mTexturesLoaded = new HashSet<ITexture>();

	/**
	 * Returns false when the texture was already loaded.
	 */
	public synchronized boolean loadTexture(final ITexture pTexture) {
		return this.mTexturesLoaded.add(pTexture);
	}

	public synchronized boolean unloadTexture(final ITexture pTexture) {
		return this.mTexturesLoaded.remove(pTexture);
	}
}

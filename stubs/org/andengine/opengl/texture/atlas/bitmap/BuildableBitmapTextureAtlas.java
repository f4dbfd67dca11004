/* Stand-in for AndEngine (GLES2), written from this project's callers; no GL drawing. */
package org.andengine.opengl.texture.atlas.bitmap;

import java.util.ArrayList;
import java.util.List;

import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.ITextureAtlas.ITextureAtlasStateListener;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder.TextureAtlasBuilderException;
import org.andengine.opengl.texture.bitmap.BitmapTexture.BitmapTextureFormat;

/**
 * Collects sources without positions; build() has the builder place them in the atlas.
 */
public class BuildableBitmapTextureAtlas {
	private final BitmapTextureAtlas mBitmapTextureAtlas;
	private final List<IBitmapTextureAtlasSource> mSourcesToPlace = new ArrayList<IBitmapTextureAtlasSource>();

	public BuildableBitmapTextureAtlas(final TextureManager pTextureManager, final int pWidth, final int pHeight, final BitmapTextureFormat pBitmapTextureFormat, final TextureOptions pTextureOptions) {
		this.mBitmapTextureAtlas = new BitmapTextureAtlas(pTextureManager, pWidth, pHeight, pBitmapTextureFormat, pTextureOptions);
	}

	public BitmapTextureAtlas getBitmapTextureAtlas() {
		return this.mBitmapTextureAtlas;
	}

	void addTextureAtlasSource(final IBitmapTextureAtlasSource pSource) {
		this.mSourcesToPlace.add(pSource);
	}

	public void setTextureAtlasStateListener(final ITextureAtlasStateListener<IBitmapTextureAtlasSource> pListener) {
		this.mBitmapTextureAtlas.setTextureAtlasStateListener(pListener);
	}

	/**
	 * Unlike AndEngine's build, this does not flag the atlas for a hardware update after placing
	 * the sources. The pending list is cleared only when the builder does not throw, so a failed
	 * build keeps the sources.
	 */
	public BuildableBitmapTextureAtlas build(final ITextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas> pBuilder) throws TextureAtlasBuilderException {
		pBuilder.build(this.mBitmapTextureAtlas, this.mSourcesToPlace);
		this.mSourcesToPlace.clear();
		return this;
	}

	public void load() {
		this.mBitmapTextureAtlas.load();
	}
}

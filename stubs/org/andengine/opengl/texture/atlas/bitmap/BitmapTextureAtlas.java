/* Stand-in for AndEngine (GLES2), written from this project's callers; no GL drawing. */
package org.andengine.opengl.texture.atlas.bitmap;

import java.util.ArrayList;
import java.util.List;

import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.ITextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.bitmap.BitmapTexture.BitmapTextureFormat;
import org.andengine.util.debug.Debug;

public class BitmapTextureAtlas implements ITextureAtlas<IBitmapTextureAtlasSource> {
	private final TextureManager mTextureManager;
	private final int mWidth;
	private final int mHeight;
	private final List<IBitmapTextureAtlasSource> mSources = new ArrayList<IBitmapTextureAtlasSource>();
	private ITextureAtlasStateListener<IBitmapTextureAtlasSource> mListener;

	public BitmapTextureAtlas(final TextureManager pTextureManager, final int pWidth, final int pHeight, final TextureOptions pTextureOptions) {
		this(pTextureManager, pWidth, pHeight, BitmapTextureFormat.RGBA_8888, pTextureOptions);
	}

	/**
	 * The format and texture options are ignored in this stub, while AndEngine's atlas keeps them
	 * for uploading its pixels to GL.
	 */
	public BitmapTextureAtlas(final TextureManager pTextureManager, final int pWidth, final int pHeight, final BitmapTextureFormat pBitmapTextureFormat, final TextureOptions pTextureOptions) {
		this.mTextureManager = pTextureManager;
		this.mWidth = pWidth;
		this.mHeight = pHeight;
	}

	@Override
	public int getWidth() {
		return this.mWidth;
	}

	@Override
	public int getHeight() {
		return this.mHeight;
	}

	@Override
	public void setTextureAtlasStateListener(final ITextureAtlasStateListener<IBitmapTextureAtlasSource> pListener) {
		this.mListener = pListener;
	}

	@Override
	public synchronized void addTextureAtlasSource(final IBitmapTextureAtlasSource pSource, final int pTextureX, final int pTextureY) {
		if (pTextureX < 0 || pTextureY < 0 || pTextureX + pSource.getTextureWidth() > this.mWidth || pTextureY + pSource.getTextureHeight() > this.mHeight) {
			throw new IllegalArgumentException(pSource + " does not fit into " + this.mWidth + "x" + this.mHeight + " at " + pTextureX + "," + pTextureY);
		}
		pSource.setTexturePosition(pTextureX, pTextureY);
		this.mSources.add(pSource);
	}

	/**
	 * Reads every source now; one that cannot be read is reported to the listener and then
	 * thrown, so the caller fails as a device fails to load the atlas.
	 */
	@Override
	public synchronized void load() {
		// The sources are read here, during the call; AndEngine's TextureManager only queues the
		// atlas, which loads later on the GL thread.
		if (!this.mTextureManager.loadTexture(this)) {
			return;
		}
		for (final IBitmapTextureAtlasSource source : this.mSources) {
			try {
				source.onLoad();
			} catch (final Exception e) {
				this.mTextureManager.unloadTexture(this);
				Debug.e("Failed to load " + source, e);
				if (this.mListener != null) {
					this.mListener.onTextureAtlasSourceLoadExeption(this, source, e);
				}
				throw new IllegalStateException("Failed to load " + source, e);
			}
			if (this.mListener != null) {
				this.mListener.onTextureAtlasSourceLoaded(this, source);
			}
		}
		// No pixels reach any hardware in this stub; the callback only marks that every source was
		// read.
		if (this.mListener != null) {
			this.mListener.onLoadedToHardware(this);
		}
	}
}

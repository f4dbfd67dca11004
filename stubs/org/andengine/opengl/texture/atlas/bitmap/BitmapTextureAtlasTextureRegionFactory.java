/* Stand-in for AndEngine (GLES2), written from this project's callers; no GL drawing. */
package org.andengine.opengl.texture.atlas.bitmap;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.region.TextureRegion;

/**
 * A region takes the size of its asset image, read from the PNG header. A missing or unreadable
 * asset gives an empty region whose atlas then fails to load.
 */
public class BitmapTextureAtlasTextureRegionFactory {
	private static String sAssetBasePath = "";

	public static void setAssetBasePath(final String pAssetBasePath) {
		sAssetBasePath = pAssetBasePath;
	}

	public static TextureRegion createFromAsset(final BitmapTextureAtlas pBitmapTextureAtlas, final Context pContext, final String pAssetPath, final int pTextureX, final int pTextureY) {
		final AssetSource source = new AssetSource(pBitmapTextureAtlas, pContext.getAssets(), sAssetBasePath + pAssetPath);
		pBitmapTextureAtlas.addTextureAtlasSource(source, pTextureX, pTextureY);
		return source.mTextureRegion;
	}

	public static TextureRegion createFromAsset(final BuildableBitmapTextureAtlas pBuildableBitmapTextureAtlas, final Context pContext, final String pAssetPath) {
		final AssetSource source = new AssetSource(pBuildableBitmapTextureAtlas.getBitmapTextureAtlas(), pContext.getAssets(), sAssetBasePath + pAssetPath);
		pBuildableBitmapTextureAtlas.addTextureAtlasSource(source);
		return source.mTextureRegion;
	}

	private static class AssetSource implements IBitmapTextureAtlasSource {
		private static final long PNG_SIGNATURE = 0x89504E470D0A1A0AL;
		private static final int IHDR = 0x49484452;

		private final AssetManager mAssetManager;
		private final String mAssetPath;
		private final TextureRegion mTextureRegion;
		private IOException mError;

		AssetSource(final ITexture pTexture, final AssetManager pAssetManager, final String pAssetPath) {
			this.mAssetManager = pAssetManager;
			this.mAssetPath = pAssetPath;
			int width = 0;
			int height = 0;
			try {
				final int[] size = this.readSize();
				width = size[0];
				height = size[1];
			} catch (final IOException e) {
				this.mError = e;
			}
			this.mTextureRegion = new TextureRegion(pTexture, 0, 0, width, height);
		}

		private int[] readSize() throws IOException {
			final InputStream in = this.mAssetManager.open(this.mAssetPath);
			try {
				final DataInputStream data = new DataInputStream(in);
				// Only a PNG header gives a size in this stub, so a JPEG or other image that
				// AndEngine would decode fails here.
				if (data.readLong() != PNG_SIGNATURE || data.readInt() != 13 || data.readInt() != IHDR) {
					throw new IOException("Not a PNG image: " + this.mAssetPath);
				}
				return new int[] { data.readInt(), data.readInt() };
			} finally {
				in.close();
			}
		}

		@Override
		public int getTextureWidth() {
			return (int) this.mTextureRegion.getWidth();
		}

		@Override
		public int getTextureHeight() {
			return (int) this.mTextureRegion.getHeight();
		}

		@Override
		public void setTexturePosition(final int pTextureX, final int pTextureY) {
			this.mTextureRegion.setTexturePosition(pTextureX, pTextureY);
		}

		/**
		 * No bitmap is decoded in this stub; only an error stored while reading the header is
		 * rethrown, while AndEngine's asset source decodes the whole image when the atlas loads.
		 */
		@Override
		public void onLoad() throws IOException {
			if (this.mError != null) {
				throw this.mError;
			}
		}

		@Override
		public String toString() {
			return "asset '" + this.mAssetPath + "'";
		}
	}
}

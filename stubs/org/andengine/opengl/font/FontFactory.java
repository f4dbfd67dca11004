/* Stand-in for AndEngine (GLES2), written from this project's callers; no GL drawing. */
package org.andengine.opengl.font;

import android.content.res.AssetManager;
import java.awt.FontFormatException;
import java.io.IOException;
import java.io.InputStream;

import org.andengine.opengl.texture.ITexture;

public class FontFactory {
	private static String sAssetBasePath = "";

	public static void setAssetBasePath(final String pAssetBasePath) {
		// Any path is accepted here; the library's version requires it to be empty or end with a
		// slash.
		sAssetBasePath = pAssetBasePath;
	}

	/**
	 * Fails with a RuntimeException when the font asset cannot be opened.
	 */
	public static Font createFromAsset(final FontManager pFontManager, final ITexture pTexture, final AssetManager pAssetManager, final String pAssetPath, final float pSize, final boolean pAntiAlias, final int pColor) {
		final String path = sAssetBasePath + pAssetPath;
		try {
			final InputStream in = pAssetManager.open(path);
			try {
				// pColor is ignored here; the library's font renders its glyphs in that colour.
				return new Font(pFontManager, pTexture, java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT, in), pSize, pAntiAlias);
			} finally {
				in.close();
			}
		} catch (final IOException e) {
			throw new RuntimeException("Font asset not found: " + path, e);
		} catch (final FontFormatException e) {
			throw new RuntimeException("Font asset unreadable: " + path, e);
		}
	}
}

/* Stand-in for AndEngine (GLES2), written from this project's callers; no GL drawing. */
package org.andengine.opengl.font;

import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.util.HashSet;
import java.util.Set;

import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.util.GLState;

/**
 * Measures text with the JDK's font engine on the font file, so sizes are real on any host. Glyphs are never rendered: prepared
 * letters only wait for the next FontManager.updateFonts.
 */
public class Font {
	private final FontManager mFontManager;
	private final ITexture mTexture;
	private final java.awt.Font mFont;
	private final FontRenderContext mContext;
	private final float mLineHeight;
	private final Set<Character> mLettersPending = new HashSet<Character>();

	public Font(final FontManager pFontManager, final ITexture pTexture, final java.awt.Font pFont, final float pSize, final boolean pAntiAlias) {
		this.mFontManager = pFontManager;
		this.mTexture = pTexture;
		this.mFont = pFont.deriveFont(pSize);
		this.mContext = new FontRenderContext(null, pAntiAlias, true);
		final LineMetrics metrics = this.mFont.getLineMetrics("Ag", this.mContext);
		this.mLineHeight = (float) Math.ceil(metrics.getAscent() + metrics.getDescent());
	}

	public float getLineHeight() {
		return this.mLineHeight;
	}

	/**
	 * The advance width of one line of text.
	 */
	public float measureText(final CharSequence pText) {
		return (float) this.mFont.getStringBounds(pText.toString(), this.mContext).getWidth();
	}

	public synchronized void prepareLetters(final char ... pCharacters) {
		for (final char character : pCharacters) {
			this.mLettersPending.add(character);
		}
	}

	public void load() {
		this.mTexture.load();
		this.mFontManager.loadFont(this);
	}

	synchronized void update(final GLState pGLState) {
		this.mLettersPending.clear();
	}
}

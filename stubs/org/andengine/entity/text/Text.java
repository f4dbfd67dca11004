/* Stand-in for AndEngine (GLES2), written from this project's callers; no GL drawing. */
package org.andengine.entity.text;

import org.andengine.entity.shape.RectangularShape;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.shader.PositionColorTextureCoordinatesShaderProgram;
import org.andengine.opengl.vbo.VertexBufferObject;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.opengl.vbo.attribute.VertexBufferObjectAttributes;

/**
 * A text of at most a fixed number of characters (by default, the first text's length), as wide
 * as its longest line and one line height per line. A longer text throws.
 */
public class Text extends RectangularShape {
	public static final VertexBufferObjectAttributes VERTEXBUFFEROBJECTATTRIBUTES_DEFAULT = new VertexBufferObjectAttributes();

	/**
	 * Holds no settings here, unlike the library's TextOptions, which carries wrapping, leading
	 * and alignment.
	 */
	public static class TextOptions {
	}

	private final Font mFont;
	private final int mCharactersMaximum;
	private CharSequence mText;

	public Text(final float pX, final float pY, final Font pFont, final CharSequence pText, final VertexBufferObjectManager pVertexBufferObjectManager) {
		this(pX, pY, pFont, pText, pText.length(), pVertexBufferObjectManager);
	}

	public Text(final float pX, final float pY, final Font pFont, final CharSequence pText, final int pCharactersMaximum, final VertexBufferObjectManager pVertexBufferObjectManager) {
		this(pX, pY, pFont, pText, pCharactersMaximum, new TextOptions(), null, null);
	}

	/**
	 * The options, vertex buffer and shader program are ignored here; the library's Text draws
	 * with the given buffer and shader.
	 */
	public Text(final float pX, final float pY, final Font pFont, final CharSequence pText, final int pCharactersMaximum, final TextOptions pTextOptions, final VertexBufferObject pTextVertexBufferObject, final PositionColorTextureCoordinatesShaderProgram pShaderProgram) {
		super(pX, pY, 0, 0);
		this.mFont = pFont;
		this.mCharactersMaximum = pCharactersMaximum;
		this.setText(pText);
		this.setRotationCenter(this.mWidth / 2, this.mHeight / 2);
		this.setScaleCenter(this.mWidth / 2, this.mHeight / 2);
	}

	public CharSequence getText() {
		return this.mText;
	}

	public void setText(final CharSequence pText) {
		if (pText.length() > this.mCharactersMaximum) {
			throw new IllegalArgumentException("Text '" + pText + "' is longer than the " + this.mCharactersMaximum + " characters this Text can hold.");
		}
		final String[] lines = pText.toString().split("\n", -1);
		float width = 0;
		for (final String line : lines) {
			width = Math.max(width, this.mFont.measureText(line));
		}
		this.mText = pText;
		this.mWidth = width;
		this.mHeight = lines.length * this.mFont.getLineHeight();
	}
}

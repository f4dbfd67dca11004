/* Stand-in for AndEngine (GLES2), written from this project's callers; no GL drawing. */
package org.andengine.opengl.font;

import java.util.ArrayList;
import java.util.List;

import org.andengine.opengl.util.GLState;

public class FontManager {
	private final List<Font> mFontsManaged = new ArrayList<Font>();

	public synchronized void loadFont(final Font pFont) {
		if (!this.mFontsManaged.contains(pFont)) {
			this.mFontsManaged.add(pFont);
		}
	}

	public synchronized void updateFonts(final GLState pGLState) {
		for (final Font font : this.mFontsManaged) {
			font.update(pGLState);
		}
	}
}

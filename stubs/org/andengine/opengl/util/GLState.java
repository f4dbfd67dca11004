/* Stand-in for AndEngine (GLES2), written from this project's callers; no GL drawing. */
package org.andengine.opengl.util;

/**
 * Handed to draw handlers and FontManager.updateFonts; there is no GL state to hold.
 */
public class GLState {
}

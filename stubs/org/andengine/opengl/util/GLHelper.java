/* Stand-in for AndEngine (GLES2), written from this project's callers; no GL drawing. */
package org.andengine.opengl.util;

public class GLHelper {
	/**
	 * Textures are never uploaded, so no pixel buffer is needed.
	 */
	public static void initPixelsBuffer(final int pMaxTextureSize, final int pMemoryClass) {
	}
}

/* Stand-in for AndEngine (GLES2), written from this project's callers; no GL drawing. */
package org.andengine.opengl.texture.bitmap;

public abstract class BitmapTexture {
	public static enum BitmapTextureFormat {
		RGBA_8888, RGB_565
	}
}

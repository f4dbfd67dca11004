/* Stand-in for AndEngine (GLES2), written from this project's callers; no GL drawing. */
package org.andengine.opengl.texture.atlas.bitmap.source;

/**
 * An image placed in a bitmap atlas.
 */
public interface IBitmapTextureAtlasSource {
	public int getTextureWidth();
	public int getTextureHeight();
	public void setTexturePosition(int pTextureX, int pTextureY);

	/**
	 * Reads the image, as a device does when the atlas is loaded; throws when it cannot.
	 */
	public void onLoad() throws Exception;
}

/* Stand-in for AndEngine (GLES2), written from this project's callers; no GL drawing. */
package org.andengine.opengl.texture;

public interface ITexture {
	public int getWidth();
	public int getHeight();
	public void load();
}

/* Stand-in for AndEngine (GLES2), written from this project's callers; no GL drawing. */
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

public interface ITextureRegion {
	public ITexture getTexture();
	public float getTextureX();
	public float getTextureY();
	public void setTextureY(float pTextureY);
	public void setTextureHeight(float pTextureHeight);
	public void setTexturePosition(float pTextureX, float pTextureY);
	public void setTextureSize(float pTextureWidth, float pTextureHeight);
	public float getWidth();
	public float getHeight();
}

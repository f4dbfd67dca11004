/*
 * Gives every texture atlas state callback an empty body, so a subclass overrides only the events
 * it needs. Any event it leaves alone, including a failed source load, is silently ignored.
 */
package by.briretor.kakuro.resource.atlas;

import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.atlas.ITextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;

public class AbstractTextureAtlasListener implements ITextureAtlas.ITextureAtlasStateListener<IBitmapTextureAtlasSource> {
	@Override public void onLoadedToHardware(ITexture pTexture) {}
	@Override public void onUnloadedFromHardware(ITexture pTexture) {}
	@Override public void onTextureAtlasSourceLoaded(ITextureAtlas<IBitmapTextureAtlasSource> pTextureAtlas, IBitmapTextureAtlasSource pTextureAtlasSource) {}
	@Override public void onTextureAtlasSourceLoadExeption(ITextureAtlas<IBitmapTextureAtlasSource> pTextureAtlas, IBitmapTextureAtlasSource pTextureAtlasSource, Throwable pThrowable) {}
}

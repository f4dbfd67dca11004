/*
 * Places two short cached labels on a textured region: one at the upper right corner and one at
 * the lower left. Texts come from the shared TextCache and are attached to the given parent, so
 * detaching them returns them to the pool. The type index picks which column of the margin tables
 * is used.
 */
package by.briretor.kakuro.scene.item;

import org.andengine.entity.Entity;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class TwoTextsLabelFactory {

	public static final int CACHE_SIZE = 100;
	public static final int MAX_LENGTH = 2;
	private static final float[] TEXT_MARGIN_SMALL = { 4f, 10f };
	private static final float[] TEXT_MARGIN_BIG = { 7f, 13f };
	private static final float[] TEXT_TOP_MARGIN = { -4f, -6f };

	private static final TextCache cache = TextCache.getInstance();

	public static Text createUpperTextSprite(final int typeIndex, Entity parent,
			float pX, float pY, ITextureRegion textureRegion, Font font, String upperText,
			VertexBufferObjectManager vboManager) {
		Text cachedText = cache.poll(vboManager, font, MAX_LENGTH);
		cachedText.setText(upperText);
		// Right-aligned inside the region, minus an inset. For example, with index 0 and a region
		// at x 100 that is 50 wide, "12" 20 wide sits at 100 + 50 - 20 - 4 = 126.
		float x = pX + textureRegion.getWidth() - cachedText.getWidth() - getTextMargin(typeIndex, upperText);
		// The top margin values are negative, so the upper text sits above pY.
		float y = TEXT_TOP_MARGIN[typeIndex] + pY;
		cachedText.setPosition(x, y);
		parent.attachChild(cachedText);
		return cachedText;
	}

	public static Text createLowerTextSprite(final int typeIndex, Entity parent,
			float pX, float pY, ITextureRegion textureRegion, Font font, String lowerText,
			VertexBufferObjectManager vboManager) {
		Text cachedText = cache.poll(vboManager, font, MAX_LENGTH);
		cachedText.setText(lowerText);
		float x = getTextMargin(typeIndex, lowerText) + pX;
		// Sets y so that y plus the text height equals pY plus the region height.
		float y = textureRegion.getHeight() + pY - cachedText.getHeight();
		cachedText.setPosition(x, y);
		parent.attachChild(cachedText);
		return cachedText;
	}

	/**
	 * Two-character texts get the smaller inset and shorter ones the bigger inset, for example 4
	 * and 7 with index 0.
	 */
	private static float getTextMargin(final int typeIndex, final String text) {
		if (text.length() > 1) {
			return TEXT_MARGIN_SMALL[typeIndex];
		} else {
			return TEXT_MARGIN_BIG[typeIndex];
		}
	}

}

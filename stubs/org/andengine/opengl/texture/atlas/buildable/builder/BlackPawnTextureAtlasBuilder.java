/* Stand-in for AndEngine (GLES2), written from this project's callers; no GL drawing. */
package org.andengine.opengl.texture.atlas.buildable.builder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.andengine.opengl.texture.atlas.ITextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;

/**
 * Packs sources, largest first, by splitting the free area into a binary tree of rectangles. The
 * atlas keeps a border of pBorderSpacing, sources keep pSourceSpacing between them and
 * pSourcePadding around each.
 */
public class BlackPawnTextureAtlasBuilder<T extends IBitmapTextureAtlasSource, A extends ITextureAtlas<T>> implements ITextureAtlasBuilder<T, A> {
	private final int mBorderSpacing;
	private final int mSourceSpacing;
	private final int mSourcePadding;

	public BlackPawnTextureAtlasBuilder(final int pBorderSpacing, final int pSourceSpacing, final int pSourcePadding) {
		this.mBorderSpacing = pBorderSpacing;
		this.mSourceSpacing = pSourceSpacing;
		this.mSourcePadding = pSourcePadding;
	}

	@Override
	public void build(final A pTextureAtlas, final List<T> pTextureAtlasSources) throws TextureAtlasBuilderException {
		final List<T> sources = new ArrayList<T>(pTextureAtlasSources);
		Collections.sort(sources, new Comparator<T>() {
			@Override
			public int compare(final T pLeft, final T pRight) {
				return Math.max(pRight.getTextureWidth(), pRight.getTextureHeight()) - Math.max(pLeft.getTextureWidth(), pLeft.getTextureHeight());
			}
		});
		// The spacing is added to the free area so the last source in a row or column needs none.
		final Node root = new Node(0, 0, pTextureAtlas.getWidth() - 2 * this.mBorderSpacing + this.mSourceSpacing,
				pTextureAtlas.getHeight() - 2 * this.mBorderSpacing + this.mSourceSpacing);
		for (final T source : sources) {
			final int width = source.getTextureWidth() + 2 * this.mSourcePadding + this.mSourceSpacing;
			final int height = source.getTextureHeight() + 2 * this.mSourcePadding + this.mSourceSpacing;
			final Node node = root.insert(width, height);
			if (node == null) {
				throw new TextureAtlasBuilderException("Could not place " + source + " into the " + pTextureAtlas.getWidth() + "x" + pTextureAtlas.getHeight() + " atlas.");
			}
			pTextureAtlas.addTextureAtlasSource(source, this.mBorderSpacing + node.mX + this.mSourcePadding, this.mBorderSpacing + node.mY + this.mSourcePadding);
		}
	}

	private static class Node {
		private final int mX;
		private final int mY;
		private final int mWidth;
		private final int mHeight;
		private Node mFirst;
		private Node mSecond;
		private boolean mUsed;

		Node(final int pX, final int pY, final int pWidth, final int pHeight) {
			this.mX = pX;
			this.mY = pY;
			this.mWidth = pWidth;
			this.mHeight = pHeight;
		}

		Node insert(final int pWidth, final int pHeight) {
			if (this.mFirst != null) {
				final Node node = this.mFirst.insert(pWidth, pHeight);
				return node != null ? node : this.mSecond.insert(pWidth, pHeight);
			}
			if (this.mUsed || pWidth > this.mWidth || pHeight > this.mHeight) {
				return null;
			}
			if (pWidth == this.mWidth && pHeight == this.mHeight) {
				this.mUsed = true;
				return this;
			}
			// Split along the side with more room left, then place into the first part.
			if (this.mWidth - pWidth > this.mHeight - pHeight) {
				this.mFirst = new Node(this.mX, this.mY, pWidth, this.mHeight);
				this.mSecond = new Node(this.mX + pWidth, this.mY, this.mWidth - pWidth, this.mHeight);
			} else {
				this.mFirst = new Node(this.mX, this.mY, this.mWidth, pHeight);
				this.mSecond = new Node(this.mX, this.mY + pHeight, this.mWidth, this.mHeight - pHeight);
			}
			return this.mFirst.insert(pWidth, pHeight);
		}
	}
}

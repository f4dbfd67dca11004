/*
 * Pools reusable text entities per font, so callers can take labels without building new text
 * objects each time. initCache fills a font's pool in advance, and poll hands out a pooled text or
 * builds one when the pool is empty. Each pooled text holds a reference to its own font's queue
 * and, when detached from its parent, clears its text, resets its position and puts itself back.
 */
package by.briretor.kakuro.scene.item;

import by.briretor.kakuro.Log;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.andengine.entity.text.Text;
import org.andengine.entity.text.vbo.HighPerformanceTextVertexBufferObject;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.shader.PositionColorTextureCoordinatesShaderProgram;
import org.andengine.opengl.vbo.VertexBufferObject;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class TextCache {

	private static final String TAG = TextCache.class.getSimpleName();
	private static final Text.TextOptions TEXT_OPTIONS = new Text.TextOptions();

	/**
	 * Identity-keyed, so two distinct Font objects have separate pools even if they are equal.
	 */
	private final Map<Font, Queue<CachedText>> cache;

	/**
	 * The holder class loads on the first getInstance call, which creates the single cache lazily.
	 */
	private static class InstanceHolder {
		private static final TextCache INSTANCE = new TextCache();
	}

	public static TextCache getInstance() {
		return InstanceHolder.INSTANCE;
	}

	private TextCache() {
		cache = new IdentityHashMap<Font, Queue<CachedText>>();
	}

	private CachedText createCachedText(Queue<CachedText> queue,
			VertexBufferObjectManager vboManager, Font font, int maxLength) {
		return new CachedText(queue, font, vboManager, maxLength);
	}

	private Queue<CachedText> getOrCreateQueue(Font font) {
		Queue<CachedText> queue = cache.get(font);
		if (queue == null) {
			queue = new LinkedBlockingQueue<CachedText>();
			cache.put(font, queue);
		}
		return queue;
	}

	public void initCache(VertexBufferObjectManager vboManager, Font font, int cacheSize, int maxLength) {
		Log.d(TAG, "allocating " + cacheSize + " text items in cache");
		Queue<CachedText> queue = getOrCreateQueue(font);
		for (int i = 0; i < cacheSize; i++) {
			queue.add(createCachedText(queue, vboManager, font, maxLength));
		}
	}

	/**
	 * maxLength applies only to texts built here. A pooled text keeps the length it was created
	 * with.
	 */
	public Text poll(VertexBufferObjectManager vboManager, Font font, int maxLength) {
		Queue<CachedText> queue = getOrCreateQueue(font);
		CachedText text = queue.poll();
		if (text == null) {
			Log.d(TAG, "allocating 1 extra text item in cache");
			text = createCachedText(queue, vboManager, font, maxLength);
		}
		return text;
	}

	/**
	 * Texts already handed out still reference their old queues and keep recycling into them, not
	 * into the new pools.
	 */
	public void clear() {
		cache.clear();
	}

	private static class CachedText extends Text {
		private final Queue<CachedText> queue;
		private static final String DEFAULT_TEXT = "";

		public CachedText(Queue<CachedText> queue, Font font,
				VertexBufferObjectManager vboManager, int maxLength) {
			super(0, 0, font, DEFAULT_TEXT, maxLength, TEXT_OPTIONS,
					new HighPerformanceTextVertexBufferObject(vboManager, 60,
							VertexBufferObject.DrawType.STATIC, true,
							Text.VERTEXBUFFEROBJECTATTRIBUTES_DEFAULT),
					PositionColorTextureCoordinatesShaderProgram.getInstance());
			this.queue = queue;
		}

		private void recycle() {
			setText(DEFAULT_TEXT);
			setPosition(0f, 0f);
			queue.add(this);
		}

		/**
		 * Recycling is tied to detachment, so a text goes back to the pool each time it is removed
		 * from a parent.
		 */
		@Override
		public void onDetached() {
			recycle();
		}
	}

}

/*
 * Shows a window of adapter-supplied items between an up and a down arrow, and scrolls it one item
 * at a time using fades and a vertical move. fetch() rebuilds the window from the adapter and sets
 * the step size, the threshold and the visible count that the scroll methods depend on, so it has
 * to run before any scrolling. Arrow clicks and drags on the touch rectangle both lead to
 * scrollDown or scrollUp. Each step starts three animations. While they run, further requests are
 * queued. The last animation to finish starts the next queued step on the update thread.
 */
package by.briretor.kakuro.scene.item;

import android.content.Context;
import android.opengl.GLES20;
import android.util.FloatMath;
import android.view.ViewConfiguration;

import by.briretor.kakuro.Log;
import by.briretor.kakuro.adapter.BaseAdapter;
import by.briretor.kakuro.engine.TouchEventFilter;
import by.briretor.kakuro.resource.Game;
import by.briretor.kakuro.resource.atlas.TextureMap;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.shape.RectangularShape;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.input.touch.detector.ScrollDetector;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseCubicIn;
import org.andengine.util.modifier.ease.EaseCubicOut;
import org.andengine.util.modifier.ease.EaseLinear;
import org.andengine.util.modifier.ease.EaseQuadOut;
import org.andengine.util.modifier.ease.IEaseFunction;

public class ScrollList extends Rectangle
		implements ScrollDetector.IScrollDetectorListener, ButtonSprite.OnClickListener {

	private static final String TAG = ScrollList.class.getSimpleName();
	/**
	 * Number of modifier callbacks one scroll step produces: fade-out, fade-in and list move, each
	 * calling resetScrollingFlag once.
	 */
	private static final int SIMULTANEOUS_ANIMATIONS_COUNT = 3;
	/**
	 * Bounded capacity, so offer() silently drops requests once three steps are already waiting.
	 */
	private static final int MAX_PENDING_SCROLLS = 3;
	private static final float SCROLL_STEP_DURATION = 0.3f;
	/**
	 * Both margin arrays have two entries and are indexed by the game's type index, which must
	 * therefore be 0 or 1.
	 */
	private static final float[] LIST_MARGIN = { 8f, 6f };
	private static final float[] LIST_ITEM_MARGIN = { 16f, 10f };
	/**
	 * One shared cancel event, sent to items that a touch is not over.
	 */
	private static final TouchEvent CANCEL_EVENT = TouchEvent.obtain(0, 0, TouchEvent.ACTION_CANCEL, 0, null);

	/**
	 * Visible items from top to bottom; element i shows adapter position offset + i, which onClick
	 * relies on.
	 */
	private LinkedList<RectangularShape> items = new LinkedList<RectangularShape>();
	/**
	 * True from the start of a step until all of its animations have finished; checked by
	 * startScrolling to decide between running and queueing.
	 */
	private volatile boolean scrolling = false;
	private final AtomicInteger animationCounter = new AtomicInteger();
	private final Queue<ScrollDirection> pendingScrollActions = new LinkedBlockingQueue<ScrollDirection>(
			MAX_PENDING_SCROLLS);
	private final int index;
	private final Game game;
	private final Scene scene;
	private final Context ctx;
	private final BaseAdapter<?> adapter;
	private final Button arrowUp;
	private final Button arrowDown;
	private final Rectangle scrollRect; // touch listener rectangle
	private final Rectangle list;
	private final VertexBufferObjectManager vboManager;
	/**
	 * Detaching is posted to the update thread instead of being done inside the modifier callback;
	 * the item was already removed from items when its fade started.
	 */
	private final IEntityModifier.IEntityModifierListener hideListener = new IEntityModifier.IEntityModifierListener() {
		@Override
		public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {
		}

		@Override
		public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pItem) {
			game.getEngine().runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					pItem.detachSelf();
				}
			});
			resetScrollingFlag();
		}
	};
	private final IEntityModifier.IEntityModifierListener showListener = new IEntityModifier.IEntityModifierListener() {
		@Override
		public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {
		}

		@Override
		public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pItem) {
			resetScrollingFlag();
		}
	};
	private final IEntityModifier.IEntityModifierListener moveListener = new IEntityModifier.IEntityModifierListener() {
		@Override
		public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {
		}

		@Override
		public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pItem) {
			resetScrollingFlag();
		}
	};
	/**
	 * Converts the touch to scene coordinates and forwards it to every visible item, with
	 * item-local coordinates for the one under the finger and the cancel event for the others. The
	 * scroll detector then sees only touches inside this list's bounds, and its result is
	 * returned.
	 */
	private AreaTouchListener scrollTouchListener = new AreaTouchListener() {
		@Override
		public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
			boolean handled = false;
			float sceneXY[] = scrollRect
					.convertLocalToSceneCoordinates(pTouchAreaLocalX, pTouchAreaLocalY);
			for (RectangularShape item : items) {
				float itemTouchAreaLocalXY[] = sceneXY;
				if (item.contains(sceneXY[0], sceneXY[1])) {
					itemTouchAreaLocalXY = item.convertSceneToLocalCoordinates(sceneXY);
					item.onAreaTouched(pSceneTouchEvent, itemTouchAreaLocalXY[0], itemTouchAreaLocalXY[1]);
				} else {
					// otherwise cancel the event
					item.onAreaTouched(CANCEL_EVENT, itemTouchAreaLocalXY[0], itemTouchAreaLocalXY[1]);
				}
			}
			if (contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
				handled = scrollDetector.onTouchEvent(pSceneTouchEvent);
			}
			return handled;
		}
	};
	private final Runnable processPendingScrolls = new Runnable() {
		@Override
		public void run() {
			processPendingScrolls();
		}
	};
	private OnItemClickListener listener;
	private int offset; // index of first visible item
	private int itemCount;
	private int maxDisplayedCount;
	private float scrollDistanceY;
	private float scrollStep; // amount of scrolling in each step
	private float scrollThreshold; // amount of scrolling needed to trigger a step
	private ScrollDetector scrollDetector;

	/**
	 * touchSlop makes ScrollDetector ignore movements smaller than the platform's scaled slop, so
	 * a tap on an item is not read as a drag.
	 */
	public ScrollList(final Context ctx, BaseAdapter<?> adapter, Game game, float pX, float pY, float width, float height) {
		super(pX, pY, width, height, game.getEngine().getVertexBufferObjectManager());
		this.ctx = ctx;
		this.index = game.getTypeIndex();
		final ViewConfiguration vc = ViewConfiguration.get(game.getContext());
		final int touchSlop = vc.getScaledTouchSlop();
		scrollDetector = new ScrollDetector(touchSlop, this);
		this.adapter = adapter;
		this.game = game;
		setColor(Color.TRANSPARENT);
		TextureMap textureMap = game.getTextureMap();
		scene = game.getSceneManager().getRootScene();
		vboManager = game.getEngine().getVertexBufferObjectManager();
		// create arrows
		ITextureRegion arrowTextureRegion = textureMap.get("arrow_up.png");
		ITextureRegion pressedUp = textureMap.get("arrow_up_pressed.png");
		ITextureRegion disabledUp = textureMap.get("arrow_up_disabled.png");
		arrowUp = new Button.Builder(ctx, scene, vboManager)
				.setNormalTextureRegion(arrowTextureRegion)
				.setDisabledTextureRegion(disabledUp)
				.setPressedTextureRegion(pressedUp)
				.setPosition((width - arrowTextureRegion.getWidth()) / 2, 0f)
				.setOnClickListener(this)
				.build();
		ITextureRegion downTextureRegion = textureMap.get("arrow_down.png");
		ITextureRegion pressedDown = textureMap.get("arrow_down_pressed.png");
		ITextureRegion disabledDown = textureMap.get("arrow_down_disabled.png");
		arrowDown = new Button.Builder(ctx, scene, vboManager)
				.setNormalTextureRegion(downTextureRegion)
				.setPressedTextureRegion(pressedDown)
				.setDisabledTextureRegion(disabledDown)
				.setPosition(
						(width - downTextureRegion.getWidth()) / 2, height - downTextureRegion.getHeight())
				.setOnClickListener(this)
				.build();
		float listY = arrowUp.getHeight() + LIST_MARGIN[index];
		float listHeight = 0f;
		// The list starts with zero height and serves only as a parent; items are placed inside it
		// and scrolling moves the list itself.
		list = new Rectangle(0, listY, width, listHeight, vboManager);
		attachChild(list);
		offset = 0;
		// set up touch area
		float scrollRectY = arrowUp.getHeight() + LIST_MARGIN[index];
		// The touch rectangle spans the gap between the two arrows, below the up arrow and its top
		// margin.
		float scrollRectHeight = height - arrowUp.getHeight() - arrowDown.getHeight() - LIST_MARGIN[index];
		scrollRect = new Rectangle(0, scrollRectY, width, scrollRectHeight, vboManager) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				return scrollTouchListener.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
			}
		};
		scrollRect.setColor(Color.TRANSPARENT);
		scene.registerTouchArea(scrollRect);
		// Attached before the arrows, so the arrows are drawn above the touch rectangle.
		attachChild(scrollRect);
		attachChild(arrowUp);
		attachChild(arrowDown);
	}

	/**
	 * Up is disabled at the first item, and down once the last item is visible. For example, with
	 * 10 items and 4 shown, down is disabled from offset 6. With 4 or fewer items, the bound is 0
	 * or less, so down stays disabled.
	 */
	private void manageArrowControls() {
		if (offset == 0) {
			arrowUp.setEnabled(false);
		} else {
			arrowUp.setEnabled(true);
		}
		if (offset >= itemCount - maxDisplayedCount) {
			arrowDown.setEnabled(false);
		} else {
			arrowDown.setEnabled(true);
		}
	}

	@SuppressWarnings("unchecked")
	private RectangularShape getItem(int position) {
		// No view is passed for reuse, so each call builds a fresh item.
		RectangularShape item = adapter.getView(ctx, position, null);
		// Standard alpha blending, which the fade modifiers need in order to show.
		item.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		// Button items report clicks to this list, which translates them into adapter positions.
		if (item instanceof ButtonSprite) {
			((ButtonSprite) item).setOnClickListener(this);
		}
		return item;
	}

	/**
	 * Resets offset and both step values to zero before inflateList runs, because inflateList only
	 * sets scrollStep and scrollThreshold while they are still zero.
	 */
	public void fetch() {
		offset = 0;
		scrollStep = 0;
		scrollThreshold = 0;
		items.clear();
		list.detachChildren();
		float y = arrowUp.getHeight() + LIST_MARGIN[index];
		list.setPosition(0, y);
		inflateList();
		manageArrowControls();
	}

	/**
	 * With an empty adapter it returns before maxDisplayedCount is recomputed, so the old value
	 * stays.
	 */
	private void inflateList() {
		itemCount = adapter.getCount();
		if (itemCount == 0) {
			return;
		}
		RectangularShape item = getItem(0); // get first item
		float displayedHeight = item.getHeight();
		float listHeight = getHeight() - arrowUp.getHeight() - arrowDown.getHeight();
		// Visible count from the first item's height plus margin. For example, a 400 high list
		// with 40 high arrows gives 320; an item 60 high plus margin 16 gives 76, and floor(320 /
		// 76) = 4.
		maxDisplayedCount = Math.round(FloatMath.floor(listHeight / (displayedHeight + LIST_ITEM_MARGIN[index])));
		float y = 0f;
		for (int i = 0; i < maxDisplayedCount && i < itemCount; i++) {
			// Extra guard that stops once placed items reach the list height, even if the computed
			// count allows more.
			if (y >= listHeight) {
				break;
			}
			item = getItem(i);
			items.add(item);
			list.attachChild(item);
			item.setPosition(0f, y);
			float step = item.getHeight() + LIST_ITEM_MARGIN[index];
			y += step;
			// Step and threshold are taken from the first placed item only, so the list assumes
			// every item has that height.
			if (scrollStep == 0f) {
				scrollStep = step;
			}
			if (scrollThreshold == 0f) {
				// The threshold is the item height divided by 1.5, without the margin. For
				// example, height 60 gives a threshold of 40.
				scrollThreshold = (step - LIST_ITEM_MARGIN[index]) / 1.5f;
			}
		}
	}

	/**
	 * Returns early when TouchEventFilter.isEventTooOld reports true for the button. The up arrow
	 * calls scrollDown, which reveals earlier items; the down arrow calls scrollUp.
	 */
	@Override
	public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		if (TouchEventFilter.isEventTooOld(pButtonSprite)) {
			return;
		}
		if (arrowUp == pButtonSprite) {
			scrollDown();
		} else if (arrowDown == pButtonSprite) {
			scrollUp();
		} else {
			// indexOf is -1 for a button that is no longer among the visible items, and such
			// clicks are ignored.
			int index = items.indexOf(pButtonSprite);
			if (index >= 0 && listener != null) {
				listener.onItemClicked(offset + index, pButtonSprite);
			}
		}
	}

	@Override
	public void onScrollStarted(ScrollDetector pScollDetector, int pPointerID, final float pDistanceX,
								final float pDistanceY) {
	}

	@Override
	public void onScroll(ScrollDetector pScollDetector, final int pPointerID, final float pDistanceX,
						 final float pDistanceY) {
		// A change of drag direction throws away the distance built up so far, so reversing never
		// has to cancel out the earlier movement first.
		if ((scrollDistanceY > 0 && pDistanceY < 0) || (scrollDistanceY < 0 && pDistanceY > 0)) {
			scrollDistanceY = 0;
		}
		scrollDistanceY += pDistanceY;
		// A step fires once the built-up distance passes the threshold, and the count then
		// restarts. With threshold 40, drags of 25 and 20 give 45 and trigger one step; a positive
		// total calls scrollDown, a negative one scrollUp.
		if (Math.abs(scrollDistanceY) > scrollThreshold) {
			if (scrollDistanceY > 0) {
				scrollDown();
			} else {
				scrollUp();
			}
			scrollDistanceY = 0;
		}
	}

	@Override
	public void onScrollFinished(ScrollDetector pScollDetector, int pPointerID, float pDistanceX, float pDistanceY) {
	}

	/**
	 * Each of the three animations counts down once. Only the call that reaches zero clears the
	 * flag and posts the queue processing to the update thread.
	 */
	private void resetScrollingFlag() {
		if (animationCounter.decrementAndGet() == 0) {
			scrolling = false;
			game.getEngine().runOnUpdateThread(processPendingScrolls);
		}
	}

	/**
	 * Takes the head request and dispatches it, returning right after. The remaining requests wait
	 * until that step's animations call resetScrollingFlag again.
	 */
	private void processPendingScrolls() {
		ScrollDirection scroll;
		while ((scroll = pendingScrollActions.poll()) != null) {
			float duration;
			IEaseFunction easeFunction;
			// The last queued step runs for 0.6 s with an ease-out so the motion settles. Earlier
			// steps run linearly for 0.24 s so that chained steps flow quickly.
			if (pendingScrollActions.isEmpty()) {
				duration = SCROLL_STEP_DURATION * 2;
				easeFunction = EaseQuadOut.getInstance();
			} else {
				duration = SCROLL_STEP_DURATION * 0.8f;
				easeFunction = EaseLinear.getInstance();
			}
			switch (scroll) {
			case DOWN: {
				scrollDown(duration, easeFunction);
				return;
			}
			case UP: {
				scrollUp(duration, easeFunction);
				return;
			}
			}
		}
	}

	/**
	 * Returns true when this call may animate now. Otherwise it queues the direction and returns
	 * false.
	 */
	private boolean startScrolling(ScrollDirection direction) {
		final boolean performed;
		if (scrolling) {
			performed = false;
			Log.d(TAG, "startScroll: already scrolling");
			ScrollDirection last = pendingScrollActions.peek();
			// The new direction is compared with the head of the queue. A different direction
			// empties the queue, so [UP, UP] followed by DOWN becomes [DOWN].
			if (last != null && last != direction) {
				pendingScrollActions.clear();
			}
			pendingScrollActions.offer(direction);
		} else {
			performed = true;
			scrolling = true;
			// Armed for the three callbacks this step will produce.
			animationCounter.set(SIMULTANEOUS_ANIMATIONS_COUNT);
		}
		return performed;
	}

	private void scrollDown() {
		scrollDown(SCROLL_STEP_DURATION, EaseLinear.getInstance());
	}

	/**
	 * Reveals the item before the first visible one and moves the list down by one step. At offset
	 * 0 it returns before startScrolling, so nothing is queued.
	 */
	private void scrollDown(float duration, IEaseFunction easeFunction) {
		if (offset == 0) {
			Log.d(TAG, "scrollDown: offset is already 0");
			return;
		}
		Log.d(TAG, "scrollDown");
		if (!startScrolling(ScrollDirection.DOWN)) {
			return;
		}
		// fade out the backmost element
		AlphaModifier fadeOut = new AlphaModifier(duration, 1f, 0f, hideListener, EaseCubicOut.getInstance());
		fadeOut.setAutoUnregisterWhenFinished(true);
		// Removed from items at once but detached only after its fade ends, so items keeps exactly
		// the visible set.
		items.removeLast().registerEntityModifier(fadeOut);
		// add new first element
		IEntity first = items.getFirst();
		RectangularShape item = getItem(offset - 1);
		items.addFirst(item);
		list.attachChild(item);
		// Placed one step above the current first item, in list coordinates, so the list move
		// brings it into view.
		item.setPosition(0, first.getY() - (scrollStep));
		// show added element
		AlphaModifier fadeIn = new AlphaModifier(duration, 0f, 1f, showListener, EaseCubicIn.getInstance());
		fadeIn.setAutoUnregisterWhenFinished(true);
		item.registerEntityModifier(fadeIn);
		// scroll items
		float from = list.getY();
		// For example, a list at y 48 with a step of 76 moves to 124.
		float to = list.getY() + scrollStep;
		MoveYModifier moveModifier = new MoveYModifier(duration, from, to, moveListener, easeFunction);
		moveModifier.setAutoUnregisterWhenFinished(true);
		list.registerEntityModifier(moveModifier);
		offset--;
		manageArrowControls();
	}

	private void scrollUp() {
		scrollUp(SCROLL_STEP_DURATION, EaseLinear.getInstance());
	}

	/**
	 * Mirror of scrollDown. It reveals the item after the last visible one, with its check using
	 * the same bound that disables the down arrow.
	 */
	private void scrollUp(float duration, IEaseFunction easeFunction) {
		if (offset >= itemCount - maxDisplayedCount) {
			Log.d(TAG, "scrollUp: offset is already maximum");
			return;
		}
		Log.d(TAG, "scrollUp");
		if (!startScrolling(ScrollDirection.UP)) {
			return;
		}
		// fade out the frontmost element
		AlphaModifier fadeOut = new AlphaModifier(duration, 1f, 0f, hideListener, EaseCubicOut.getInstance());
		fadeOut.setAutoUnregisterWhenFinished(true);
		items.removeFirst().registerEntityModifier(fadeOut);
		// add new last element
		IEntity last = items.getLast();
		// With offset 2 and 4 shown, items 2 to 5 are visible and item 6 is created.
		RectangularShape item = getItem(offset + maxDisplayedCount);
		items.addLast(item);
		list.attachChild(item);
		item.setPosition(0, last.getY() + scrollStep);
		// show added element
		AlphaModifier fadeIn = new AlphaModifier(duration, 0f, 1f, showListener, EaseCubicIn.getInstance());
		fadeIn.setAutoUnregisterWhenFinished(true);
		item.registerEntityModifier(fadeIn);
		// scroll items
		MoveYModifier moveModifier = new MoveYModifier(duration, list.getY(), list.getY() - scrollStep, moveListener,
				easeFunction);
		moveModifier.setAutoUnregisterWhenFinished(true);
		list.registerEntityModifier(moveModifier);
		offset++;
		manageArrowControls();
	}

	public OnItemClickListener getOnItemClickListener() {
		return listener;
	}

	public void setOnItemClickListener(final OnItemClickListener listener) {
		this.listener = listener;
	}

	public int getOffset() {
		return offset;
	}

	/**
	 * Returns the internal list itself, so changes made through it alter what the scroll and click
	 * code sees.
	 */
	public LinkedList<RectangularShape> getVisibleItems() {
		return items;
	}

	/**
	 * itemIndex is the adapter position, that is offset plus the position among visible items.
	 */
	public interface OnItemClickListener {
		void onItemClicked(int itemIndex, ButtonSprite itemView);
	}

	private interface AreaTouchListener {
		boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY);
	}

	private enum ScrollDirection {
		UP, DOWN
	}

}

/* Stand-in for AndEngine (GLES2), written from this project's callers; no GL drawing. */
package org.andengine.entity.scene;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.background.Background;
import org.andengine.input.touch.TouchEvent;

/**
 * The root of what is shown. A touch goes to the registered touch areas that contain it, in
 * registration order (or the reverse, front to back), until one handles it. With binding on
 * action down, the area that handled a pointer's down gets that pointer's later events alone.
 */
public class Scene extends Entity {
	private final List<ITouchArea> mTouchAreas = new CopyOnWriteArrayList<ITouchArea>();
	private final Map<Integer, ITouchArea> mBoundTouchAreas = new ConcurrentHashMap<Integer, ITouchArea>();
	private boolean mTouchAreaBindingOnActionDownEnabled;
	private boolean mOnAreaTouchTraversalFrontToBack;
	private Background mBackground;

	public void setBackground(final Background pBackground) {
		this.mBackground = pBackground;
	}

	public void registerTouchArea(final ITouchArea pTouchArea) {
		this.mTouchAreas.add(pTouchArea);
	}

	public boolean unregisterTouchArea(final ITouchArea pTouchArea) {
		return this.mTouchAreas.remove(pTouchArea);
	}

	public void setTouchAreaBindingOnActionDownEnabled(final boolean pTouchAreaBindingOnActionDownEnabled) {
		this.mTouchAreaBindingOnActionDownEnabled = pTouchAreaBindingOnActionDownEnabled;
		if (!pTouchAreaBindingOnActionDownEnabled) {
			this.mBoundTouchAreas.clear();
		}
	}

	/**
	 * The area registered last is asked first.
	 */
	public void setOnAreaTouchTraversalFrontToBack() {
		this.mOnAreaTouchTraversalFrontToBack = true;
	}

	/**
	 * pSceneTouchEvent is in scene coordinates.
	 */
	public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
		final Integer pointerID = pSceneTouchEvent.getPointerID();
		if (this.mTouchAreaBindingOnActionDownEnabled && !pSceneTouchEvent.isActionDown()) {
			final ITouchArea boundTouchArea = this.mBoundTouchAreas.get(pointerID);
			if (boundTouchArea != null) {
				if (pSceneTouchEvent.isActionUp() || pSceneTouchEvent.isActionCancel()) {
					this.mBoundTouchAreas.remove(pointerID);
				}
				this.onAreaTouchEvent(pSceneTouchEvent, boundTouchArea);
				return true;
			}
		}
		final ITouchArea[] touchAreas = this.mTouchAreas.toArray(new ITouchArea[0]);
		for (int i = 0; i < touchAreas.length; i++) {
			final ITouchArea touchArea = touchAreas[this.mOnAreaTouchTraversalFrontToBack ? touchAreas.length - 1 - i : i];
			if (touchArea.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()) && this.onAreaTouchEvent(pSceneTouchEvent, touchArea)) {
				if (this.mTouchAreaBindingOnActionDownEnabled && pSceneTouchEvent.isActionDown()) {
					this.mBoundTouchAreas.put(pointerID, touchArea);
				}
				return true;
			}
		}
		return false;
	}

	private boolean onAreaTouchEvent(final TouchEvent pSceneTouchEvent, final ITouchArea pTouchArea) {
		final float[] xy = pTouchArea.convertSceneToLocalCoordinates(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
		return pTouchArea.onAreaTouched(pSceneTouchEvent, xy[0], xy[1]);
	}

	public static interface ITouchArea {
		/**
		 * Whether the point, in scene coordinates, lies on the area.
		 */
		public boolean contains(float pX, float pY);

		public float[] convertSceneToLocalCoordinates(float pX, float pY);

		public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY);
	}
}

/* Stand-in for AndEngine (GLES2), written from this project's callers; no GL drawing. */
package org.andengine.entity.modifier;

import java.util.concurrent.CopyOnWriteArrayList;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.ease.EaseLinear;
import org.andengine.util.modifier.ease.IEaseFunction;

/**
 * Moves up to two values (A and B) from their start to their end over the duration, eased. The
 * listeners hear the start on the first update and the finish when the duration is used up.
 */
public abstract class EntityModifier implements IEntityModifier {
	protected final float mDuration;
	protected final float mFromA;
	protected final float mToA;
	protected final float mFromB;
	protected final float mToB;
	protected final IEaseFunction mEaseFunction;
	private final CopyOnWriteArrayList<IModifierListener<IEntity>> mModifierListeners = new CopyOnWriteArrayList<IModifierListener<IEntity>>();
	private float mSecondsElapsed;
	private boolean mStarted;
	private boolean mFinished;
	private boolean mAutoUnregisterWhenFinished;

	public EntityModifier(final float pDuration, final float pFromA, final float pToA, final float pFromB, final float pToB, final IEntityModifierListener pListener, final IEaseFunction pEaseFunction) {
		this.mDuration = pDuration;
		this.mFromA = pFromA;
		this.mToA = pToA;
		this.mFromB = pFromB;
		this.mToB = pToB;
		this.mEaseFunction = pEaseFunction != null ? pEaseFunction : EaseLinear.getInstance();
		if (pListener != null) {
			this.mModifierListeners.add(pListener);
		}
	}

	/**
	 * Sets the item's values for an eased share: A = from + (to - from) * share, B alike.
	 */
	protected abstract void onSetValues(IEntity pItem, float pValueA, float pValueB);

	@Override
	public boolean isFinished() {
		return this.mFinished;
	}

	@Override
	public boolean isAutoUnregisterWhenFinished() {
		return this.mAutoUnregisterWhenFinished;
	}

	@Override
	public void setAutoUnregisterWhenFinished(final boolean pAutoUnregisterWhenFinished) {
		this.mAutoUnregisterWhenFinished = pAutoUnregisterWhenFinished;
	}

	@Override
	public void addModifierListener(final IModifierListener<IEntity> pModifierListener) {
		this.mModifierListeners.add(pModifierListener);
	}

	@Override
	public void reset() {
		this.mSecondsElapsed = 0;
		this.mStarted = false;
		this.mFinished = false;
	}

	@Override
	public float onUpdate(final float pSecondsElapsed, final IEntity pItem) {
		if (this.mFinished) {
			return 0;
		}
		if (!this.mStarted) {
			this.mStarted = true;
			this.onModifierStarted(pItem);
		}
		final float used = Math.max(0, Math.min(pSecondsElapsed, this.mDuration - this.mSecondsElapsed));
		this.mSecondsElapsed += used;
		final float share = this.mSecondsElapsed >= this.mDuration ? 1 : this.mEaseFunction.getPercentage(this.mSecondsElapsed, this.mDuration);
		this.onSetValues(pItem, this.mFromA + (this.mToA - this.mFromA) * share, this.mFromB + (this.mToB - this.mFromB) * share);
		if (this.mSecondsElapsed >= this.mDuration) {
			this.mFinished = true;
			this.onModifierFinished(pItem);
		}
		return used;
	}

	protected void onModifierStarted(final IEntity pItem) {
		for (final IModifierListener<IEntity> listener : this.mModifierListeners) {
			listener.onModifierStarted(this, pItem);
		}
	}

	protected void onModifierFinished(final IEntity pItem) {
		for (final IModifierListener<IEntity> listener : this.mModifierListeners) {
			listener.onModifierFinished(this, pItem);
		}
	}
}

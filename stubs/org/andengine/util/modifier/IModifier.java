/* Stand-in for AndEngine (GLES2), written from this project's callers; no GL drawing. */
package org.andengine.util.modifier;

public interface IModifier<T> {
	public boolean isFinished();
	public boolean isAutoUnregisterWhenFinished();
	public void setAutoUnregisterWhenFinished(boolean pAutoUnregisterWhenFinished);
	public void addModifierListener(IModifierListener<T> pModifierListener);
	public void reset();
	public IModifier<T> deepCopy();

	/**
	 * Advances the modifier by up to pSecondsElapsed and returns the seconds it used.
	 */
	public float onUpdate(float pSecondsElapsed, T pItem);

	public static interface IModifierListener<T> {
		public void onModifierStarted(IModifier<T> pModifier, T pItem);
		public void onModifierFinished(IModifier<T> pModifier, T pItem);
	}
}

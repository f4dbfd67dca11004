/* Stand-in for AndEngine (GLES2), written from this project's callers; no GL drawing. */
package org.andengine.entity;

import org.andengine.entity.modifier.IEntityModifier;

/**
 * Declares only part of AndEngine's IEntity; attachChild and setVisible, for instance, are here
 * only on Entity.
 */
public interface IEntity {
	public float getX();
	public float getY();
	public void setX(float pX);
	public void setY(float pY);
	public void setPosition(float pX, float pY);
	public float getRotation();
	public void setRotation(float pRotation);
	public void setScale(float pScale);
	public boolean isVisible();
	public void setAlpha(float pAlpha);
	public void setIgnoreUpdate(boolean pIgnoreUpdate);
	public int getZIndex();
	public Object getUserData();

	public IEntity getParent();
	public void setParent(IEntity pEntity);
	public void onAttached();
	public void onDetached();
	public int getChildCount();
	public IEntity getChild(int pIndex);
	public boolean detachChild(IEntity pEntity);
	public boolean detachSelf();

	public float[] convertLocalToSceneCoordinates(float pX, float pY);
	public float[] convertSceneToLocalCoordinates(float pX, float pY);

	public void registerEntityModifier(IEntityModifier pEntityModifier);

	public void onUpdate(float pSecondsElapsed);
}

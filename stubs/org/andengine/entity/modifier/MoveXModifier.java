/* Stand-in for AndEngine (GLES2), written from this project's callers; no GL drawing. */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.ease.IEaseFunction;

public class MoveXModifier extends EntityModifier {
	public MoveXModifier(final float pDuration, final float pFromX, final float pToX, final IEaseFunction pEaseFunction) {
		super(pDuration, pFromX, pToX, 0, 0, null, pEaseFunction);
	}

	/**
	 * The copy has its own progress and no listeners.
	 */
	@Override
	public MoveXModifier deepCopy() {
		return new MoveXModifier(this.mDuration, this.mFromA, this.mToA, this.mEaseFunction);
	}

	@Override
	protected void onSetValues(final IEntity pItem, final float pValueA, final float pValueB) {
		pItem.setX(pValueA);
	}
}

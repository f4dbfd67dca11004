/* Stand-in for AndEngine (GLES2), written from this project's callers; no GL drawing. */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.ease.IEaseFunction;

public class MoveModifier extends EntityModifier {
	public MoveModifier(final float pDuration, final float pFromX, final float pToX, final float pFromY, final float pToY, final IEaseFunction pEaseFunction) {
		super(pDuration, pFromX, pToX, pFromY, pToY, null, pEaseFunction);
	}

	/**
	 * The copy has its own progress and no listeners.
	 */
	@Override
	public MoveModifier deepCopy() {
		return new MoveModifier(this.mDuration, this.mFromA, this.mToA, this.mFromB, this.mToB, this.mEaseFunction);
	}

	@Override
	protected void onSetValues(final IEntity pItem, final float pValueA, final float pValueB) {
		pItem.setPosition(pValueA, pValueB);
	}
}

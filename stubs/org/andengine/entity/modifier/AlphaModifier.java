/* Stand-in for AndEngine (GLES2), written from this project's callers; no GL drawing. */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.ease.IEaseFunction;

public class AlphaModifier extends EntityModifier {
	public AlphaModifier(final float pDuration, final float pFromAlpha, final float pToAlpha, final IEntityModifierListener pListener, final IEaseFunction pEaseFunction) {
		super(pDuration, pFromAlpha, pToAlpha, 0, 0, pListener, pEaseFunction);
	}

	/**
	 * The copy has its own progress and no listeners.
	 */
	@Override
	public AlphaModifier deepCopy() {
		return new AlphaModifier(this.mDuration, this.mFromA, this.mToA, null, this.mEaseFunction);
	}

	@Override
	protected void onSetValues(final IEntity pItem, final float pValueA, final float pValueB) {
		pItem.setAlpha(pValueA);
	}
}

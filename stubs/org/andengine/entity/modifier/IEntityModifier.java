/* Stand-in for AndEngine (GLES2), written from this project's callers; no GL drawing. */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.IModifier;

public interface IEntityModifier extends IModifier<IEntity> {
	@Override
	public IEntityModifier deepCopy();

	public static interface IEntityModifierListener extends IModifier.IModifierListener<IEntity> {
	}
}

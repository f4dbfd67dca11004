/* Stand-in for AndEngine (GLES2), written from this project's callers; no GL drawing. */
package org.andengine.entity.scene.background;

import org.andengine.util.color.Color;

/**
 * The colour the scene is cleared with on a device; nothing is cleared here.
 */
public class Background {
	public Background(final Color pColor) {
	}
}

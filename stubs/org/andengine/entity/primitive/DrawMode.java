/* Stand-in for AndEngine (GLES2), written from this project's callers; no GL drawing. */
package org.andengine.entity.primitive;

/**
 * How a mesh's vertices would be joined when drawn.
 */
public enum DrawMode {
	POINTS, LINES, TRIANGLES, TRIANGLE_STRIP, TRIANGLE_FAN
}

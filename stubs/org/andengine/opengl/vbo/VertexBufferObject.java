/* Stand-in for AndEngine (GLES2), written from this project's callers; no GL drawing. */
package org.andengine.opengl.vbo;

/**
 * Holds its vertex data in memory; "hardware" is never written.
 */
public class VertexBufferObject {
	public static enum DrawType {
		STATIC, DYNAMIC, STREAM
	}

	protected final float[] mBufferData;
	protected boolean mDirtyOnHardware = true;

	public VertexBufferObject(final VertexBufferObjectManager pVertexBufferObjectManager, final int pCapacity, final DrawType pDrawType, final boolean pAutoDispose) {
		this.mBufferData = new float[pCapacity];
	}

	public float[] getBufferData() {
		return this.mBufferData;
	}

	public void setDirtyOnHardware() {
		this.mDirtyOnHardware = true;
	}
}

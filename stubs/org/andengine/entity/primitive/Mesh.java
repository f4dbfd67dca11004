/* Stand-in for AndEngine (GLES2), written from this project's callers; no GL drawing. */
package org.andengine.entity.primitive;

import org.andengine.entity.Entity;
import org.andengine.opengl.vbo.VertexBufferObject;
import org.andengine.opengl.vbo.VertexBufferObject.DrawType;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Vertices kept in a buffer the owner may rewrite (mMeshVertexBufferObject.getBufferData());
 * nothing draws them.
 */
public class Mesh extends Entity {
	protected final VertexBufferObject mMeshVertexBufferObject;

	public Mesh(final float pX, final float pY, final float[] pBufferData, final int pVertexCount, final DrawMode pDrawMode, final VertexBufferObjectManager pVertexBufferObjectManager, final DrawType pDrawType) {
		super(pX, pY);
		this.mMeshVertexBufferObject = new VertexBufferObject(pVertexBufferObjectManager, pBufferData.length, pDrawType, true);
		System.arraycopy(pBufferData, 0, this.mMeshVertexBufferObject.getBufferData(), 0, pBufferData.length);
	}
}

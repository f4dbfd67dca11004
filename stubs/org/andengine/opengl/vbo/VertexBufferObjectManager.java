/* Stand-in for AndEngine (GLES2), written from this project's callers; no GL drawing. */
package org.andengine.opengl.vbo;

/**
 * Nothing is uploaded to hardware, so there are no buffers to manage.
 */
public class VertexBufferObjectManager {
}

/* Stand-in for AndEngine (GLES2), written from this project's callers; no GL drawing. */
package org.andengine.opengl.vbo.attribute;

/**
 * Names the vertex layout of a buffer; with no shader to feed it holds nothing.
 */
public class VertexBufferObjectAttributes {
}

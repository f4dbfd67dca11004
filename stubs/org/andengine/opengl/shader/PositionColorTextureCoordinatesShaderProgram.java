/* Stand-in for AndEngine (GLES2), written from this project's callers; no GL drawing. */
package org.andengine.opengl.shader;

public class PositionColorTextureCoordinatesShaderProgram {
	private static final PositionColorTextureCoordinatesShaderProgram INSTANCE = new PositionColorTextureCoordinatesShaderProgram();

	private PositionColorTextureCoordinatesShaderProgram() {
	}

	public static PositionColorTextureCoordinatesShaderProgram getInstance() {
		return INSTANCE;
	}
}

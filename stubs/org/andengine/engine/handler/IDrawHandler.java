/* Stand-in for AndEngine (GLES2), written from this project's callers; no GL drawing. */
package org.andengine.engine.handler;

import org.andengine.engine.camera.Camera;
import org.andengine.opengl.util.GLState;

public interface IDrawHandler {
	public void onDraw(GLState pGLState, Camera pCamera);
}

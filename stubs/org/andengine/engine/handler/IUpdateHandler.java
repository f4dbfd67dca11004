/* Stand-in for AndEngine (GLES2), written from this project's callers; no GL drawing. */
package org.andengine.engine.handler;

public interface IUpdateHandler {
	public void onUpdate(float pSecondsElapsed);
	public void reset();
}

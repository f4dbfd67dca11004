/* Stand-in for AndEngine (GLES2), written from this project's callers; no GL drawing. */
package org.andengine.engine.handler.timer;

public interface ITimerCallback {
	public void onTimePassed(TimerHandler pTimerHandler);
}

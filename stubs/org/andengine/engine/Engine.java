/* Stand-in for AndEngine (GLES2), written from this project's callers; no GL drawing. */
package org.andengine.engine;

import android.view.MotionEvent;
import android.view.View;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IDrawHandler;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Runs the game on its own daemon update thread. Each frame, under the engine lock, it hands the
 * queued touches to the scene, runs the queued runnables, the update handlers and the scene's
 * update, then calls the draw handlers, which stand in for the GL frame. The thread needs no
 * looper; it waits while stopped and ends on onDestroy().
 */
public class Engine implements View.OnTouchListener {
	private static final long FRAME_NANOS = 1000000000L / 60;

	private final EngineLock mEngineLock = new EngineLock(true);
	private final Camera mCamera;
	private final VertexBufferObjectManager mVertexBufferObjectManager = new VertexBufferObjectManager();
	private final TextureManager mTextureManager = new TextureManager();
	private final FontManager mFontManager = new FontManager();
	private final GLState mGLState = new GLState();
	private final List<IUpdateHandler> mUpdateHandlers = new CopyOnWriteArrayList<IUpdateHandler>();
	private final List<IDrawHandler> mDrawHandlers = new CopyOnWriteArrayList<IDrawHandler>();
	private final Queue<Runnable> mRunnables = new ConcurrentLinkedQueue<Runnable>();
	private final Queue<TouchEvent> mTouchEvents = new ConcurrentLinkedQueue<TouchEvent>();
	private volatile Scene mScene;
	private volatile boolean mRunning;
	private volatile boolean mDestroyed;
	private volatile long mLastTick;
	private long mSleptNanoseconds;
	private long mUpdateStart;
	private Thread mUpdateThread;

	public Engine(final EngineOptions pEngineOptions) {
		this.mCamera = pEngineOptions.getCamera();
	}

	public EngineLock getEngineLock() {
		return this.mEngineLock;
	}

	public VertexBufferObjectManager getVertexBufferObjectManager() {
		return this.mVertexBufferObjectManager;
	}

	public TextureManager getTextureManager() {
		return this.mTextureManager;
	}

	public FontManager getFontManager() {
		return this.mFontManager;
	}

	public Scene getScene() {
		return this.mScene;
	}

	public void setScene(final Scene pScene) {
		this.mScene = pScene;
	}

	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
		this.mUpdateHandlers.add(pUpdateHandler);
	}

	public void unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) {
		this.mUpdateHandlers.remove(pUpdateHandler);
	}

	public void registerDrawHandler(final IDrawHandler pDrawHandler) {
		this.mDrawHandlers.add(pDrawHandler);
	}

	public void unregisterDrawHandler(final IDrawHandler pDrawHandler) {
		this.mDrawHandlers.remove(pDrawHandler);
	}

	/**
	 * Runs pRunnable on the update thread at the start of the next frame.
	 */
	public void runOnUpdateThread(final Runnable pRunnable) {
		this.mRunnables.add(pRunnable);
	}

	public synchronized void startUpdateThread() {
		if (this.mUpdateThread == null) {
			this.mUpdateThread = new Thread("UpdateThread") {
				@Override
				public void run() {
					Engine.this.runUpdateThread();
				}
			};
			this.mUpdateThread.setDaemon(true);
			this.mUpdateThread.start();
		}
	}

	public synchronized void start() {
		if (!this.mRunning && !this.mDestroyed) {
			// Time spent stopped is not handed to the game.
			this.mLastTick = System.nanoTime();
			this.mSleptNanoseconds = 0;
			this.mRunning = true;
			this.notifyAll();
		}
	}

	public synchronized void stop() {
		this.mRunning = false;
	}

	/**
	 * Ends the update thread and waits up to a second for it.
	 */
	public void onDestroy() {
		final Thread thread;
		synchronized (this) {
			this.mDestroyed = true;
			this.mRunning = false;
			this.notifyAll();
			thread = this.mUpdateThread;
		}
		if (thread != null && thread != Thread.currentThread()) {
			thread.interrupt();
			try {
				thread.join(1000);
			} catch (final InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private void runUpdateThread() {
		try {
			while (true) {
				synchronized (this) {
					while (!this.mRunning && !this.mDestroyed) {
						this.wait();
					}
					if (this.mDestroyed) {
						return;
					}
				}
				this.mEngineLock.lockInterruptibly();
				final long tick = System.nanoTime();
				try {
					// A subclass may sleep in onUpdate before it calls this class's onUpdate; it
					// counts that sleep into the time it passes on, so the next frame leaves it out.
					final long elapsed = Math.max(0, tick - this.mLastTick - this.mSleptNanoseconds);
					this.mLastTick = tick;
					this.mUpdateStart = tick;
					this.onUpdate(elapsed);
					this.mSleptNanoseconds = this.mUpdateStart - tick;
					for (final IDrawHandler drawHandler : this.mDrawHandlers) {
						drawHandler.onDraw(this.mGLState, this.mCamera);
					}
				} finally {
					this.mEngineLock.unlock();
				}
				// No vsync to wait for: frames are paced to 60 per second, outside the lock.
				final long rest = (FRAME_NANOS - (System.nanoTime() - tick)) / 1000000L;
				Thread.sleep(Math.max(1, rest));
			}
		} catch (final InterruptedException e) {
			// destroyed
		}
	}

	/**
	 * Called on the update thread with the engine lock held.
	 */
	public void onUpdate(final long pNanosecondsElapsed) throws InterruptedException {
		this.mUpdateStart = System.nanoTime();
		final float secondsElapsed = pNanosecondsElapsed / 1000000000f;
		final Scene scene = this.mScene;
		TouchEvent touchEvent;
		while ((touchEvent = this.mTouchEvents.poll()) != null) {
			if (scene != null) {
				scene.onSceneTouchEvent(touchEvent);
			}
		}
		// Only the runnables queued so far; ones they queue wait for the next frame.
		for (int i = this.mRunnables.size(); i > 0; i--) {
			this.mRunnables.poll().run();
		}
		for (final IUpdateHandler updateHandler : this.mUpdateHandlers) {
			updateHandler.onUpdate(secondsElapsed);
		}
		if (scene != null) {
			scene.onUpdate(secondsElapsed);
		}
	}

	/**
	 * Touches on the render view: view pixels are scaled to the camera and queued for the update
	 * thread. The event is copied, as the caller may recycle it.
	 */
	@Override
	public boolean onTouch(final View pView, final MotionEvent pMotionEvent) {
		final MotionEvent motionEvent = MotionEvent.obtain(pMotionEvent);
		final int index = motionEvent.getActionMasked() == MotionEvent.ACTION_MOVE ? 0 : motionEvent.getActionIndex();
		float x = motionEvent.getX(index);
		float y = motionEvent.getY(index);
		if (pView.getWidth() > 0 && pView.getHeight() > 0) {
			x = x * this.mCamera.getWidth() / pView.getWidth();
			y = y * this.mCamera.getHeight() / pView.getHeight();
		}
		this.mTouchEvents.add(TouchEvent.obtain(this.mCamera.getXMin() + x, this.mCamera.getYMin() + y, motionEvent.getActionMasked(), motionEvent.getPointerId(index), motionEvent));
		return true;
	}

	public static class EngineLock extends ReentrantLock {
		private static final long serialVersionUID = 1L;

		public EngineLock(final boolean pFair) {
			super(pFair);
		}
	}
}

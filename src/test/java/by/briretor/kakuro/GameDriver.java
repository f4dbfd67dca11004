package by.briretor.kakuro;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import by.briretor.kakuro.resource.Game;
import by.briretor.kakuro.scene.TransitionalScene;
import by.briretor.kakuro.scene.item.Button;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.andengine.entity.IEntity;
import org.andengine.entity.text.Text;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts KakuroActivity under Robolectric as a device with OpenGL ES 2.0 would, and plays it
 * through touches on the render view.
 */
public class GameDriver {

	private static final long TIMEOUT = 30000;

	public final ActivityController<KakuroActivity> controller;
	public final KakuroActivity activity;

	public GameDriver() {
		ConfigurationInfo info = new ConfigurationInfo();
		info.reqGlEsVersion = 0x00020000;
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		controller = Robolectric.buildActivity(KakuroActivity.class).setup();
		activity = controller.get();
	}

	public Game game() {
		return ReflectionHelpers.getField(activity, "game");
	}

	public TransitionalScene scene() {
		return game().getNavigationController().getCurrentScene();
	}

	/** Runs the main looper and waits until the condition holds. */
	public void waitUntil(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + TIMEOUT;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting for " + what);
				}
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits until the given scene is current and its transition is over. */
	public <T extends TransitionalScene> T waitForScene(final Class<T> type) {
		waitUntil(type.getSimpleName(), () -> type.isInstance(scene())
				&& game().getSceneManager().getRootScene().isEnabled());
		return type.cast(scene());
	}

	public void sleep(long millis) {
		waitUntil(millis + " ms", new Callable<Boolean>() {
			final long end = System.currentTimeMillis() + millis;

			@Override
			public Boolean call() {
				return System.currentTimeMillis() >= end;
			}
		});
	}

	/** Taps the middle of an entity, in scene coordinates, on the render view. */
	public void tap(IEntity entity, float width, float height) {
		float[] point = entity.convertLocalToSceneCoordinates(width / 2, height / 2);
		tapAt(point[0], point[1]);
	}

	public void tap(Button button) {
		tap(button, button.getWidth(), button.getHeight());
	}

	public void tap(String label) {
		tap(button(label));
	}

	public void tapAt(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		sleep(100);
	}

	public void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.findViewById(R.id.render_surface_view).dispatchTouchEvent(event);
		event.recycle();
	}

	public void back() {
		long now = SystemClock.uptimeMillis();
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
		sleep(100);
	}

	/** The visible buttons of an entity's tree, front to back as drawn. */
	public static List<Button> buttons(IEntity root) {
		List<Button> result = new ArrayList<Button>();
		collect(root, result);
		return result;
	}

	private static void collect(IEntity entity, List<Button> result) {
		if (!entity.isVisible()) {
			return;
		}
		if (entity instanceof Button) {
			result.add((Button) entity);
		}
		for (int i = 0; i < entity.getChildCount(); i++) {
			collect(entity.getChild(i), result);
		}
	}

	public static String label(Button button) {
		for (int i = 0; i < button.getChildCount(); i++) {
			if (button.getChild(i) instanceof Text) {
				return ((Text) button.getChild(i)).getText().toString();
			}
		}
		return null;
	}

	/** The visible button of the current scene with that label. */
	public Button button(String label) {
		for (Button button : buttons(scene())) {
			if (label.equals(label(button))) {
				return button;
			}
		}
		throw new AssertionError("no button " + label + " in " + scene().getClass().getSimpleName());
	}

	public void close() {
		controller.pause().stop().destroy();
	}
}

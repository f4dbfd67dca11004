/*
 * Hosts the Kakuro game as an AndEngine layout activity. It refuses devices without OpenGL ES 2.0,
 * or running Froyo or older, and builds a fixed-portrait camera matching the display's pixel size.
 * It creates the Game object in onCreateResources, and that object then serves scene creation, the
 * back key, dialogs and the options menu. Because game stays null until then, every other callback
 * checks it before forwarding lifecycle events. The finish override can keep the activity open to
 * offer a rate dialog when a session has lasted at least a minute.
 */
package by.briretor.kakuro;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import by.briretor.kakuro.dialog.RateDialog;
import by.briretor.kakuro.dialog.RateDialogAfterGame;
import by.briretor.kakuro.dialog.ToolbarDialog;
import by.briretor.kakuro.dialog.ZoomControlTutorialDialog;
import by.briretor.kakuro.engine.DynamicLimitedFpsEngine;
import by.briretor.kakuro.puzzle.PuzzleManager;
import by.briretor.kakuro.resource.Game;
import by.briretor.kakuro.scene.BaseScene;
import by.briretor.kakuro.scene.GameScene;
import by.briretor.kakuro.scene.MenuScene;
import by.briretor.kakuro.scene.SceneManager;
import by.briretor.kakuro.scene.TransitionalScene;
import by.briretor.kakuro.settings.ReleaseProperties;
import by.briretor.kakuro.settings.SettingsManager;
import by.briretor.kakuro.sound.SoundPlayer;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.scene.Scene;
import org.andengine.ui.activity.SimpleLayoutGameActivity;
import org.andengine.util.debug.Debug;
import org.andengine.util.debug.Debug.DebugLevel;

public class KakuroActivity extends SimpleLayoutGameActivity {

	private static final String TAG = KakuroActivity.class.getSimpleName();	
	
	private static final int RC_REQUEST = 10001;
	private static final int NORMAL_SESSION_THRESHOLD = 60 * 1000; /* 1 minute */
	/**
	 * Together with MAX_EXITS_THRESHOLD, this bounds the persisted exit count at which the rate
	 * dialog is offered: from the 5th counted exit through the 100th.
	 */
	private static final int EXITS_THRESHOLD = 5;
	private static final int MAX_EXITS_THRESHOLD = 100;
	
	/**
	 * onKeyUp ignores back-key events that are this many milliseconds or older by the time they
	 * are handled.
	 */
	private static final int BACK_KEY_THRESHOLD_TIME = 250;
	
	private DisplayMetrics metrics;
	private Game game;
	
	/**
	 * Reset at the end of onCreate. finish measures the session length from this value.
	 */
	private long startTime = System.currentTimeMillis();

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		// Set before super.onCreate so the engine's startup logging already follows the DEBUG
		// switch.
		Debug.setDebugLevel(Consts.DEBUG ? DebugLevel.VERBOSE : DebugLevel.NONE);
		super.onCreate(pSavedInstanceState);
		
		ReleaseProperties.Version version = ReleaseProperties.getInstance(getApplicationContext()).getVersion();
		Log.d(TAG, "version: " + version);
		
		boolean adsEnabled = SettingsManager.getInstance(getApplicationContext()).isAdEnabled();
		Log.d(TAG, "ads enabled: " + adsEnabled);
		
		// finish does not return from onCreate, so the statistics call and the Froyo check still
		// run. The overridden finish sees a session far shorter than a minute here, so it closes
		// the activity.
		if (!checkGLESVersion()) {
			Toast.makeText(getApplicationContext(), 
					getString(R.string.toast_error_opengles), Toast.LENGTH_LONG).show();
			finish();
			StatisticsFacade.onOpenGLESTooOld();
		}
		
		// API level 8 (Froyo) and below are refused with a toast.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			Toast.makeText(getApplicationContext(), 
					getString(R.string.toast_error_android), Toast.LENGTH_LONG).show();
			finish();
		}
		
		startTime = System.currentTimeMillis();
	}
	
	/**
	 * Persists the unlocked flag first. The unlock button is disabled only if the game, its scene
	 * manager and its menu scene already exist; otherwise the setting alone records the change.
	 */
	public void unlock() {
		SettingsManager.getInstance(getApplicationContext()).setFreemiumUnlocked(true);
		
		if(game != null) {
			SceneManager sceneManager = game.getSceneManager();
			if (sceneManager != null) {
				MenuScene menuScene = sceneManager.getMenuScene();
				if (menuScene != null) {
					menuScene.disableUnlockButton();
				}
			}
		}
	}
	
	public void startPurchase() {			
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		StatisticsFacade.onActivityStart(this);
		
		SettingsManager settingsManager = SettingsManager.getInstance(getApplicationContext());
		String referrer = settingsManager.getInstallReferrer();
		
		// The stored install referrer is reported once and then cleared, so later starts do not
		// report it again.
		if (referrer != null) {
			StatisticsFacade.onInstallReferrer(referrer);
			settingsManager.setInstallReferrer(null);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		StatisticsFacade.onActivityStop(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(game != null) {
			game.onResume();
		}
		// Routes the hardware volume keys to the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		SoundPlayer.getInstance(getApplicationContext()).resumeBackgroundMusic();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(game != null) {
			game.onPause();
		}
		SoundPlayer.getInstance(getApplicationContext()).pauseBackgroundMusic();
	}
	
	/**
	 * reqGlEsVersion keeps the major version in its upper 16 bits. A device reporting 0x00010001
	 * (1.1) fails the check; 0x00020000 (2.0) or higher passes.
	 */
	private boolean checkGLESVersion() {
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
	    // OpenGL ES 2.0 or newer is required
	    return configurationInfo.reqGlEsVersion >= 0x00020000;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(game != null) {
			game.onDestroy();
		}
		
		// UnsatisfiedLinkError is caught so that SoundPlayer is still destroyed when PuzzleManager
		// cannot be reached.
		try {
			PuzzleManager.getInstance(getApplicationContext()).destroyAsync();
		} catch (UnsatisfiedLinkError e) {
		}

		SoundPlayer.getInstance(getApplicationContext()).destroy();
	}
	
	/**
	 * Lazily fills and caches the default display's metrics. Engine options and Game creation
	 * share this one instance.
	 */
	private DisplayMetrics getDisplayMetrics() {
		if (metrics == null) {
			metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
		}
		
		return metrics;
	}
	
	@Override
	public Engine onCreateEngine(EngineOptions pEngineOptions) {
		return new DynamicLimitedFpsEngine(pEngineOptions);
	}
	
	@Override
	public EngineOptions onCreateEngineOptions() {
		DisplayMetrics metrics = getDisplayMetrics();
		
		// The camera takes the physical pixel size. For example, a 480x800 display gives a 480x800
		// camera, and the ratio policy keeps that aspect.
		int cameraWidth = metrics.widthPixels;
		int cameraHeight = metrics.heightPixels;
		
		Camera camera = new Camera(0, 0, cameraWidth, cameraHeight);
		
		return new EngineOptions(
				true, 
				EngineOptions.ScreenOrientation.PORTRAIT_FIXED, 
				new RatioResolutionPolicy(cameraWidth, cameraHeight), 
				camera);
	}

	@Override
	protected void onCreateResources() {
		// The only place game is assigned. AndEngine calls this before onCreateScene, which relies
		// on game being set.
		game = Game.newGame(this, getEngine(), getDisplayMetrics(), getTextureManager());
		game.onCreateResources();
	}

	@Override
	protected Scene onCreateScene() {
		return game.onCreateScene(getVertexBufferObjectManager());
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.main;
	}

	@Override
	protected int getRenderSurfaceViewID() {
		return R.id.render_surface_view;
	}
	
	public void finishWithError() {
		// The toast and finish are posted to the UI thread, so this can be called from non-UI
		// threads such as the engine's.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), 
						getString(R.string.toast_error_text), Toast.LENGTH_LONG).show();
				finish();
			}
		});
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back-key events are always reported as handled, even when ignored. Other keys get the
		// default handling.
		boolean result = true;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Age of the key-up event. For example, an event handled 300 ms after it occurred
			// passes the 250 ms threshold and is dropped.
			long time = SystemClock.uptimeMillis() - event.getEventTime();
			Log.d(TAG, "back key pressed " + time + " ms ago");
			
			if (time < BACK_KEY_THRESHOLD_TIME && game != null) {
				game.onBackPressed();
			}
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		
		return result;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		// The zoom tutorial is built here directly. Any other id goes to game, or to the default
		// handler when game does not exist yet.
		switch(id) {	
	    	case BaseScene.DIALOG_ZOOM_CONTROL_TUTORIAL:
	    		dialog = new ZoomControlTutorialDialog(this);
	    		break;
	    	default:
	    		if (game != null) {
	    			dialog = game.onCreateDialog(id);
	    		} else {
	    			dialog = super.onCreateDialog(id);
	    		}
		}
		
		return dialog;
	}
	
	@Override
    protected void onPrepareDialog(int id, Dialog dialog) {
		// Game gets to refresh every dialog before it is shown, including the ones built in this
		// class.
		if(game != null) {
			game.onPrepareDialog(id, dialog);
		}
	}
	
    /**
     * Builds the rate and toolbar dialogs. Other ids go to the platform default, which calls the
     * single-argument onCreateDialog above.
     */
    @Override 
    protected Dialog onCreateDialog(int id, Bundle args) {
            Dialog dialog = null;
            switch(id) {
                    case BaseScene.DIALOG_VOTE_AFTER_GAME:
                            dialog = new RateDialogAfterGame(this);
                            break;
                    case BaseScene.DIALOG_VOTE:
                            dialog = new RateDialog(this);
                            break;
                    case BaseScene.DIALOG_TOOLBAR:
                            dialog = new ToolbarDialog(this);
                            break;
                    default:
                            dialog = super.onCreateDialog(id, args);
            }

            return dialog;
    }
	
	/**
	 * An exit is counted only while the offer is not accepted and has been made at most 50 times.
	 * Returns true once the dialog has been requested, even if showDialog throws. For example,
	 * with the counter at 4, this exit makes it 5 and the dialog is shown.
	 */
	private boolean showVoteDialogIfNeeded() {
		boolean result = false;
		
		SettingsManager settingsManager = SettingsManager.getInstance(getApplicationContext());
		int voteOfferedCount = settingsManager.getVoteOfferedCount();
		
		if(!settingsManager.isVoteOfferAccepted() && voteOfferedCount <= 50) {	
			settingsManager.incrementExitsCount();
			int exitCount = settingsManager.getExitsCount();

			if (exitCount >= EXITS_THRESHOLD && exitCount <= MAX_EXITS_THRESHOLD) {	
				try {
					showDialog(BaseScene.DIALOG_VOTE);
				} catch (Exception e) {
				}
				
				result = true;
			}
		}
		
		return result;
	}
	
	private boolean showShareDialogIfNeeded () {
		return false;
	}
	
	@Override
	public void finish() {
		boolean exit = true;

		long sessionTime = System.currentTimeMillis() - startTime;
		
		if (sessionTime >= NORMAL_SESSION_THRESHOLD) {
			exit = !showVoteDialogIfNeeded() && !showShareDialogIfNeeded();
		} 
		
		if(exit) {
			super.finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The options menu appears only while the current scene is a GameScene.
		boolean show = isGameScene();
		
		if(show) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.menu, menu);
			Log.d(TAG, "onCreateOptionsMenu, show menu = " + show);
		}
		
	    return show;
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Neither dialog id is handled by the switches above, so both reach game.onCreateDialog
        // when game exists.
        if (item.getItemId() == R.id.game_menu_item_restart) {
        	Log.d(TAG, "menu restart");
        	showDialog(BaseScene.DIALOG_GAME_RESTART);
        } else if (item.getItemId() == R.id.game_menu_item_skip) {
        	Log.d(TAG, "menu skip");
        	showDialog(BaseScene.DIALOG_GAME_SKIP);
        }
        return true;
    }

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean show = isGameScene();
		Log.d(TAG, "onPrepareOptionsMenu, show menu = " + show);
	    return show;
	}

	/**
	 * Asks game's navigation controller for the current scene. Returns false before game exists.
	 */
	private boolean isGameScene() {
		boolean result = false;
		
		if(game != null) {
			TransitionalScene scene = game.getNavigationController().getCurrentScene();
			if(scene instanceof GameScene) {
				result = true;
			}
		}
		
		return result;
	}
}

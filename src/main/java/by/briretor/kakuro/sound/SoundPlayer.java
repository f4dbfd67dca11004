/*
 * Plays short game effects and a looping background track, held in one shared instance. init
 * creates the MediaPlayer and a SoundPool and loads three effects. The play methods look effects
 * up by raw resource ID, check the sound setting and scale to the music stream volume. Music start
 * and resume are gated by the music setting. destroy releases both players and nulls them, so init
 * can rebuild them later.
 */
package by.briretor.kakuro.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.SparseIntArray;

import by.briretor.kakuro.Log;
import by.briretor.kakuro.R;
import by.briretor.kakuro.settings.SettingsManager;

public class SoundPlayer {

    private static final String TAG = SoundPlayer.class.getSimpleName();
    private SoundPool pool;
    /**
     * Maps each raw resource ID to the sample ID that SoundPool.load returned, so playSound can be
     * called with the resource ID.
     */
    private final SparseIntArray ids = new SparseIntArray();
    private final Context ctx;
    private MediaPlayer bgMusicPlayer;
    private final SettingsManager settings;

    private static SoundPlayer instance;

    private SoundPlayer(Context ctx) {
        this.ctx = ctx;
        settings = SettingsManager.getInstance(ctx);
    }

    public static synchronized SoundPlayer getInstance(Context ctx) {
        if (instance == null) {
            // Keeps the application context rather than the caller's, so the singleton holds no
            // activity.
            instance = new SoundPlayer(ctx.getApplicationContext());
        }
        return instance;
    }

    /**
     * Must run before playback: until then pool and bgMusicPlayer are null and the play and music
     * methods do nothing.
     */
    public void init() {
        Log.d(TAG, "init");
        float volume = getVolume();
        // MediaPlayer.create returns null on failure; the music methods then skip playback while
        // effects still load.
        bgMusicPlayer = MediaPlayer.create(ctx, R.raw.koto);
        if(bgMusicPlayer != null) {
            bgMusicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            bgMusicPlayer.setLooping(true);
            bgMusicPlayer.setVolume(volume, volume);
        } else {
            Log.e(TAG, "MP creating failed");
        }
        // At most two effects play at once, on the same music stream as the background track.
        pool = new SoundPool(2, AudioManager.STREAM_MUSIC, 100);
        pool.setVolume(3, volume, volume);
        ids.put(R.raw.click, pool.load(ctx, R.raw.click, 1));
        ids.put(R.raw.wind, pool.load(ctx, R.raw.wind, 1));
        ids.put(R.raw.win, pool.load(ctx, R.raw.win, 1));
    }

    /**
     * Volume is re-read on each call; for example, stream level 5 of a maximum of 15 gives 0.33 on
     * both channels. Playback uses priority 1, no loop and normal rate.
     */
    private void playSound(int sound) {
        if(SettingsManager.getInstance(ctx).isSoundsEnabled()) {
            AudioManager manager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
            float streamVolumeCurrent = manager.getStreamVolume(AudioManager.STREAM_MUSIC);
            float streamVolumeMax = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            float volume = streamVolumeCurrent / streamVolumeMax;
            if (pool != null) {
                pool.play(ids.get(sound), volume, volume, 1, 0, 1f);
            }
        }
    }

    public void playWind() {
        playSound(R.raw.wind);
    }

    public void playClick() {
        playSound(R.raw.click);
    }

    public void playWin() {
        playSound(R.raw.win);
    }

    /**
     * Nulls both players after release so later calls do nothing and init can create fresh ones.
     */
    public void destroy() {
        Log.d(TAG, "destroy");
        if (pool != null) {
            try {
                pool.release();
            } catch (Exception ignored) {}
            pool = null;
        }
        ids.clear();
        if (bgMusicPlayer != null) {
            if (bgMusicPlayer.isPlaying()) {
                try {
                    bgMusicPlayer.stop();
                } catch (Exception e) {
                    Log.w(TAG, "can't stop bg music", e);
                }
            }
            // The stop attempt is caught above, so release still runs if stopping fails.
            bgMusicPlayer.release();
            bgMusicPlayer = null;
        }
    }

    public void startBackgroundMusic() {
        if(bgMusicPlayer != null) {
            if(settings.isMusicEnabled()) {
                try {
                    bgMusicPlayer.start();
                } catch (IllegalStateException e) {
                    Log.w(TAG, "can't start bg music", e);
                }
            }
        }
    }

    /**
     * Ratio of the current to the maximum music stream volume, from 0 to 1, read once in init for
     * the music player.
     */
    private float getVolume() {
        AudioManager mgr = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return streamVolumeCurrent / streamVolumeMax;
    }

    /**
     * Only a playing track is paused; resumeBackgroundMusic then restarts it from the paused
     * position.
     */
    public void pauseBackgroundMusic() {
        if(bgMusicPlayer != null) {
            if(bgMusicPlayer.isPlaying()) {
                bgMusicPlayer.pause();
            }
        }
    }

    public void resumeBackgroundMusic() {
        if(bgMusicPlayer != null) {
            // The music setting is checked again, so turning music off while paused keeps the
            // track silent on resume.
            if(settings.isMusicEnabled()) {
                try {
                    bgMusicPlayer.start();
                } catch (IllegalStateException e) {
                    Log.w(TAG, "can't resume bg music", e);
                }
            }
        }
    }
}

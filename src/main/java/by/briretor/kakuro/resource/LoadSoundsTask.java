/*
 * Initializes the SoundPlayer and starts background music, keeping only the application context so
 * no activity is retained.
 */
package by.briretor.kakuro.resource;

import android.content.Context;

import by.briretor.kakuro.sound.SoundPlayer;

import java.util.concurrent.Callable;

public class LoadSoundsTask implements Callable<Boolean> {

    private final Context ctx;

    public LoadSoundsTask(Context ctx) {
        this.ctx = ctx.getApplicationContext();
    }

    @Override
    public Boolean call() throws Exception {
        SoundPlayer player = SoundPlayer.getInstance(ctx);
        player.init();
        player.startBackgroundMusic();
        return true;
    }

}

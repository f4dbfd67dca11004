/*
 * Loads everything the game needs after the splash appears, off the engine thread, then reports
 * the outcome to its listener. Graphics are loaded first as a single task and awaited. Only if
 * they succeed are sounds, puzzles, the text cache and scene setup submitted together through
 * invokeAll and awaited. Any failure or interruption shuts the pool down and calls onError. On
 * success the full globe may be swapped in under the engine lock, the thread sleeps to fill out
 * the minimum splash time, and onSuccessfullyLoaded is called.
 */
package by.briretor.kakuro.resource;

import android.content.Context;

import by.briretor.kakuro.Log;
import by.briretor.kakuro.R;
import by.briretor.kakuro.StatisticsFacade;
import by.briretor.kakuro.settings.ReleaseProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.andengine.engine.Engine;

public class LoaderThread extends Thread {

    private static final String TAG = LoaderThread.class.getSimpleName();
    /**
     * Minimum time in milliseconds the splash stays on screen, read from resources.
     */
    private final int minSplashTime;
    private final Game game;
    private final LoadingResultListener listener;
    private final ExecutorService executor;
    /**
     * invokeAll returns its futures in this order, so index i in run maps back to the task that
     * failed.
     */
    private List<Callable<Boolean>> tasks = new ArrayList<Callable<Boolean>>();

    public LoaderThread(Game game, Context ctx) {
        super(LoaderThread.class.getSimpleName());
        this.game = game;
        listener = game;
        minSplashTime = ctx.getResources().getInteger(R.integer.splash_screen_duration);
        // One worker on a single-core device, otherwise one per core; with four cores all four
        // parallel tasks can run at once.
        int processorsCount = Runtime.getRuntime().availableProcessors();
        if (processorsCount == 1) {
            executor = Executors.newSingleThreadExecutor();
            Log.d(TAG, "loading within 1 thread");
        } else {
            executor = Executors.newFixedThreadPool(processorsCount);
            Log.d(TAG, "loading within " + processorsCount + " threads");
        }
        tasks.add(new LoadSoundsTask(ctx));
        tasks.add(new LoadPuzzlesTask(game));
        tasks.add(new LoadCacheTask(game));
        tasks.add(new InitSceneTask(game.getSceneManager()));
    }

    /**
     * Stops any tasks still running before telling the listener, so remaining work is abandoned.
     */
    private void onError() {
        if (!executor.isShutdown() && !executor.isTerminated()) {
            executor.shutdownNow();
        }
        if (listener != null) {
            listener.onError();
        }
    }

    @Override
    public void run() {
        // Stored as a negative value so that adding the later current time gives the elapsed
        // milliseconds directly.
        long startTime = -System.currentTimeMillis();
        //load textures
        Callable<Boolean> graphicsLoader = new LoadGraphicsTask(game);
        Future<Boolean> future = executor.submit(graphicsLoader);
        boolean loadSuccessfull = false;
        try {
            // An exception thrown inside the task arrives here wrapped and leaves loadSuccessfull
            // false.
            loadSuccessfull = future.get();
        } catch (Exception e) {
            Log.e(TAG, "can't load graphics", e);
        }

        if (loadSuccessfull) {
            List<Future<Boolean>> futures = null;
            try {
                // Blocks until every task has finished or failed; an interrupt, such as the one
                // from Game.onDestroy, aborts loading.
                futures = executor.invokeAll(tasks);
            } catch (InterruptedException e) {
                Log.w(TAG, "loader interrupted, loading is not finished", e);
                onError();
                return;
            }
            //all tasks are finished
            for (int i = 0; i < futures.size(); i++) {
                Future<Boolean> f = futures.get(i);
                // Reset before each get so that an exception counts as failure.
                loadSuccessfull = false;
                try {
                    loadSuccessfull = f.get();
                } catch (Exception e) {
                    Log.e(TAG, "Error on loading", e);
                }
                if (!loadSuccessfull) {
                    Callable<Boolean> callable = tasks.get(i);
                    String className = callable.getClass().getSimpleName();
                    // Only the first failing task's class name is reported, and the remaining
                    // futures are not checked.
                    StatisticsFacade.onLoadingError(className);
                    Log.w(TAG, "not all tasks finished successfully");
                    onError();
                    return;
                }
            }
        } else {
            executor.shutdownNow();
            onError();
            return;
        }

        executor.shutdownNow();


        Context ctx = game.getContext().getApplicationContext();
        boolean loadFullGlobe = ReleaseProperties.getInstance(ctx).hasFullGlobe();
        if (loadFullGlobe) {
            Engine engine = game.getEngine();
            // The scenes are changed while holding the engine lock so the engine's update and draw
            // never see them half changed.
            engine.getEngineLock().lock();
            game.getSceneManager().updateToFullGlobe();
            engine.getEngineLock().unlock();
        }

        long totalTime = System.currentTimeMillis() + startTime;
        // For example, with minSplashTime 3000 and 1200 ms of loading, delta is 1800, so the
        // thread sleeps 1800 ms and logs 3000 as the total.
        long delta = minSplashTime - totalTime;
        long additionalTimeWaited = 0;
        if (delta > 0) {
            Log.d(TAG, "load took only " + totalTime + " ms, need to wait additional " + delta + " ms");
            try {
                Thread.sleep(delta);
            } catch (InterruptedException e) {
            }
            additionalTimeWaited = delta;
        }
        totalTime += additionalTimeWaited;
        Log.d(TAG, "successfully loaded in " + totalTime + " ms");
        listener.onSuccessfullyLoaded();
    }

    /**
     * Both callbacks are invoked from the loader thread; Game implements them.
     */
    public static interface LoadingResultListener {

        public void onSuccessfullyLoaded();

        public void onError();
    }
}

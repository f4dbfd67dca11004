/*
 * Shows a tutorial of 23 steps, each pairing an image decoded from assets off the main thread with
 * an HTML text from a string array, and keeps the current step in private preferences so a later
 * visit resumes there. onCreate restores and clamps the saved step, plays the entry animations,
 * wires the buttons and starts the first image load. Next, Back and the back key change the step
 * and start a new load, and the loading flag blocks further moves until LoadNextBitmapTask's
 * onPostExecute clears it. When an image arrives, onImageLoaded swaps it in and changes the text
 * to the current step. Leaving early asks for confirmation only when the tutorial was launched
 * automatically.
 */
package by.briretor.kakuro;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import by.briretor.kakuro.dialog.GameDialog;
import by.briretor.kakuro.font.FontManager;
import by.briretor.kakuro.settings.SettingsManager;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * The activity is its own click listener for the next, back and stop buttons, and its dialogs are
 * built in onCreateDialog from the ids passed to showDialog.
 */
public class TutorialActivity extends Activity implements OnClickListener {

    /**
     * Tutorial shared preferences.
     */
    private static final String TUTORIAL_PREFS = "tutorial_prefs";

    /**
     * Saved step number.
     */
    private static final String SAVED_STEP = "saved_step";
    
    /**
     * Set if tutorial was started automatically.
     */
    public static final String EXTRA_STARTED_AUTOMATICALLY = "extra_started_automatically";

    /**
     * Dialog to ask user if he really wants to skip tutorial.
     */
    private static final int DIALOG_SKIP_IT = 10;
    
    /**
     * Dialog with notice that tutorial will be restarted when user will resume
     * the game.
     */
    private static final int DIALOG_RESTART = 11;
    
    /**
     * Dialog with greetings message.
     */
    private static final int DIALOG_HELLO = 12;

    /**
     * File name format for the tutorial steps.
     */
    private static final String BITMAP_FORMAT = "tutorial/step_%d.png";

    private static final String TAG = TutorialActivity.class.getSimpleName();

    /**
     * Steps are numbered 0 through 22. Each index is used directly as the image number in the
     * asset path and as the index into the tutorial_texts array, so both must have an entry for
     * every step.
     */
    private static final int NUMBER_OF_STEPS = 23;

    /**
     * Set from the start of a load until onPostExecute runs; while it is set, Next and Back ignore
     * taps, so the step cannot run ahead of the image being decoded.
     */
    private boolean loading = false;

    /**
     * While true, onImageLoaded sets the text directly without a fade. It is cleared only by the
     * entry animation's end listener, which is attached only at step 0, so in a tutorial resumed
     * at a later step it stays true and text changes are not faded.
     */
    private boolean dontAnimateTextChange = false;

    private ImageView tutorialImage;

    /**
     * Last image shown; the loader passes it as inBitmap so the next decode can reuse its memory.
     */
    private Bitmap bitmap;

    private TextView tutorialText;

    private String[] texts;
    
    /**
     * Current zero-based step, saved in onStop and restored in onCreate.
     */
    private int step;

    private Button backButton;

    private Button nextButton;
    
    /**
     * Read from the launching intent; it decides whether leaving asks for confirmation and whether
     * the stop button is labelled Close.
     */
    private boolean startedAutomatically;

    /**
     * Returns 0 when nothing has been saved yet, so a first run starts at the beginning.
     */
    private int getSavedStep() {
        return getSharedPreferences(TUTORIAL_PREFS, MODE_PRIVATE).getInt(SAVED_STEP, 0);
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog;

        // showDialog keeps the dialog returned for an id, so each case here runs at most once per
        // activity instance.
        switch (id) {
        case DIALOG_SKIP_IT: {
            final GameDialog skipDialog = new GameDialog(this);
            dialog = skipDialog;
            skipDialog.setTitle(R.string.tutorial_skip_title);
            skipDialog.setMessage(R.string.tutorial_skip_message);
            skipDialog.setPositiveButton(R.string.yes, new OnClickListener() {

                @Override
                public void onClick(View v) {
                    skipDialog.dismiss();
                    // The activity is not finished here; it finishes only when the restart notice
                    // is acknowledged. The step at which the user skipped is passed on with the
                    // skip event.
                    showDialog(DIALOG_RESTART);
                    
                    StatisticsFacade.onTutorialSkipped(step);
                }
            });

            skipDialog.setNegativeButton(R.string.no, new OnClickListener() {

                @Override
                public void onClick(View v) {
                    skipDialog.dismiss();
                }
            });
            break;
        }
        case DIALOG_RESTART: {
            final GameDialog restartDialog = new GameDialog(this);

            restartDialog.setTitle(R.string.tutorial_skip_title);
            SettingsManager settings = SettingsManager.getInstance(getApplicationContext());
            // The notice text depends on whether ads are enabled in settings.
            if (settings.isAdEnabled()) {
                restartDialog.setMessage(R.string.tutorial_restart_message);
            } else {
                restartDialog.setMessage(R.string.tutorial_restart_message_no_ads);
            }
            restartDialog.setPositiveButton(R.string.ok, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    restartDialog.dismiss();
                    // finish leads to onStop, which saves the current step, so a skipped tutorial
                    // resumes from that step next time.
                    finish();
                }
            });
            
            dialog = restartDialog;
            
            break;
        }
        case DIALOG_HELLO: {
            final GameDialog helloDialog = new GameDialog(this);
            helloDialog.hideTitle();
            // The greeting resource holds HTML markup, which is rendered through Html.fromHtml.
            helloDialog.setMessage(Html.fromHtml(getString(R.string.tutorial_hello_message)));
            helloDialog.setPositiveButton(R.string.ok, new OnClickListener() {

                @Override
                public void onClick(View v) {
                    helloDialog.dismiss();
                }
            });
            
            dialog = helloDialog;
            
            break;
        }
        default:
            // Ids not handled here go to the framework default.
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    public void onBackPressed() {
        // At a later step the back key steps back; at the first step it behaves like the stop
        // button.
        if (step > 0) {
            doStepBack();
        } else {
            if (startedAutomatically) {
                showDialog(DIALOG_SKIP_IT);
            } else {
                finish();
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void setTutorialText(int step) {
        // texts holds HTML markup, and step must lie within the array's bounds.
        tutorialText.setText(Html.fromHtml(texts[step]));
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        
        StatisticsFacade.onActivityStart(this);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_activity);
        
        SettingsManager settings = SettingsManager.getInstance(getApplicationContext());
        // The tutorial is marked as passed as soon as it is opened, whether it is later finished,
        // skipped or closed.
        if (!settings.isTutorialPassed()) {
            settings.setTutorialPassed(true);
        }
        
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // A missing intent or missing extras leave the flag false, which is treated as a
                // manual opening.
                startedAutomatically = extras.getBoolean(EXTRA_STARTED_AUTOMATICALLY, false);
            }
        }
        Log.d(TAG, "auto-started: " + startedAutomatically);

        Typeface typeface = FontManager.getBerlinSans(getApplicationContext());
        setupTypeface(typeface, Typeface.NORMAL, 
                      R.id.tutorial_button_back, R.id.tutorial_button_next,
                      R.id.tutorial_button_stop, R.id.tutorial_text);

        step = getSavedStep();
        // A saved value outside 0..22, such as 23 or -1, restarts the tutorial at step 0.
        if ((step < 0) || (step >= NUMBER_OF_STEPS)) {
            Log.w(TAG, "incorrect saved step value: " + step);
            step = 0;
        }

        texts = getResources().getStringArray(R.array.tutorial_texts);
        tutorialText = (TextView) findViewById(R.id.tutorial_text);
        setTutorialText(step);

        // animate image
        tutorialImage = (ImageView) findViewById(R.id.tutorial_image);
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), 
                R.anim.tutorial_image_slide);
        tutorialImage.startAnimation(anim);

        // animate control buttons
        anim = AnimationUtils.loadAnimation(getApplicationContext(), 
                R.anim.tutorial_controls_slide);
        View controls = findViewById(R.id.tutorial_controls_panel);
        controls.startAnimation(anim);

        // Text fades stay off while the text panel slides in, so the first image load cannot start
        // a fade-out during the slide.
        dontAnimateTextChange = true;
        anim = AnimationUtils.loadAnimation(getApplicationContext(), 
                R.anim.tutorial_text_slide);
        // show greetings after animation end, but only if starting new tutorial (not resuming 
        // from saved step)
        if (step == 0) {
            // The greeting is shown only on a fresh start, and this listener is also what turns
            // text fades back on.
            anim.setAnimationListener(new AnimationAdapter() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    dontAnimateTextChange = false;
                    showDialog(DIALOG_HELLO);
                }
            });
        } else {
            Log.d(TAG, "tutorial resumed from step " + step + ", greetings dialog is not shown");
        }

        // animate text
        View text = findViewById(R.id.tutorial_text_panel);
        text.startAnimation(anim);

        nextButton = (Button) findViewById(R.id.tutorial_button_next);
        nextButton.setOnClickListener(this);
        backButton = (Button) findViewById(R.id.tutorial_button_back);
        backButton.setOnClickListener(this);
        // Sets the Back state and the Next label for the restored step before any image has
        // loaded.
        invalidateControls();

        Button stop = (Button) findViewById(R.id.tutorial_button_stop);
        stop.setOnClickListener(this);
        
        if (!startedAutomatically) {
            // change text on the button to "Close"
            stop.setText(R.string.tutorial_button_close);
        }

        // Loads the image for the restored step. Its text is already set, so onImageLoaded only
        // applies that same text again, directly or through a fade.
        loadNextImage(step);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        
        StatisticsFacade.onActivityStop(this);
        
        // The step is stored on every stop so that reopening the tutorial resumes there; commit
        // writes it synchronously.
        Editor editor = getSharedPreferences(TUTORIAL_PREFS, MODE_PRIVATE).edit();
        editor.putInt(SAVED_STEP, step);
        editor.commit();
    }
    
    /**
     * For example, at step 0 Back is disabled, and at step 22 the Next button reads Finish.
     */
    private void invalidateControls() {
        backButton.setEnabled(step > 0);
        if (step >= NUMBER_OF_STEPS - 1) {
            nextButton.setText(R.string.tutorial_button_finish);
        } else {
            nextButton.setText(R.string.tutorial_button_next);
        }
        nextButton.setEnabled(step >= NUMBER_OF_STEPS ? false : true);
    }

    /**
     * Runs on the main thread from onPostExecute. The text fades out, and when the fade-out ends
     * the current step's text is set and fades in. clearAnimation first cancels any fade still
     * running. Because step is read when the fade-out ends, the text shown is the one for the step
     * current at that moment.
     */
    private void onImageLoaded(Bitmap bitmap) {
        this.bitmap = bitmap;
        tutorialImage.setImageBitmap(bitmap);

        if (!dontAnimateTextChange) {
            tutorialText.clearAnimation();
            final Animation fadeIn = AnimationUtils.loadAnimation(getApplicationContext(), 
                    R.anim.tutorial_text_fade_in);
            final Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.tutorial_text_fade_out);
            fadeOut.setAnimationListener(new AnimationAdapter() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    setTutorialText(step);
                    tutorialText.startAnimation(fadeIn);
                }
            });
            tutorialText.startAnimation(fadeOut);
        } else {
            setTutorialText(step);
        }
    }

    private void loadNextImage(int step) {
        // The flag is set before the task starts, so a quick second tap is ignored until
        // onPostExecute clears it.
        loading = true;
        new LoadNextBitmapTask(this).execute(step);
    }

    private void setupTypeface(Typeface typeface, int style, int... ids) {
        for (int id : ids) {
            TextView text = (TextView) findViewById(id);
            text.setTypeface(typeface, style);
        }
    }

    private void doStepBack() {
        // This one guard covers both the first step and a load in progress, for the back key and
        // the Back button alike.
        if (step > 0 && !loading) {
            step--;
            loadNextImage(step);
            invalidateControls();
        }
    }
    
    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.tutorial_button_next) {
            if (!loading) {
                // On the last step Next acts as Finish and closes the tutorial instead of
                // advancing.
                if (step >= NUMBER_OF_STEPS - 1) {
                    StatisticsFacade.onTutorialFinished();
                    finish();
                } else {
                    step++;
                    loadNextImage(step);
                    invalidateControls();
                }
            }
        } else if (id == R.id.tutorial_button_back) {
            doStepBack();
        } else if (id == R.id.tutorial_button_stop) {
            if (startedAutomatically) {
                showDialog(DIALOG_SKIP_IT);
            } else {
                finish();
            }
        }
    }

    /**
     * Static, with only a weak reference to the activity, so a running decode does not keep a
     * destroyed activity in memory.
     */
    private static class LoadNextBitmapTask extends AsyncTask<Integer, Void, Bitmap> {

        private final WeakReference<TutorialActivity> activityRef;

        public LoadNextBitmapTask(TutorialActivity activity) {
            this.activityRef = new WeakReference<TutorialActivity>(activity);
        }

        @SuppressLint("DefaultLocale")
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        protected Bitmap doInBackground(Integer... params) {

            Bitmap bitmap = null;
            TutorialActivity activity = activityRef.get();
            if (activity == null) {
                Log.w(TAG, "LoadNextBitmapTask: activity is already null");
            } else {

                // For example, step 5 gives the asset path tutorial/step_5.png.
                String path = String.format(BITMAP_FORMAT, params[0]);

                InputStream in = null;
                try {
                    in = activity.getAssets().open(path);
                    // On Honeycomb and later, the decoder first tries to write into the previous
                    // image's memory. A failure is caught and leaves bitmap null, which falls
                    // through to a plain decode.
                    if ((activity.bitmap != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)) {
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inBitmap = activity.bitmap;
                        opts.inSampleSize = 1;
                        opts.inMutable = true;
                        try {
                            bitmap = BitmapFactory.decodeStream(in, null, opts);
                        } catch (Exception ex) {
                            // reuse of bitmap may fail
                            Log.e(TAG, "can't decode image", ex);
                        }
                    }
                    if (bitmap == null) {
                        // A failed reuse may have read part of the stream, so decode from a new one.
                        in.close();
                        in = activity.getAssets().open(path);
                        // inMutable keeps the new image usable as inBitmap for the next load;
                        // older platforms decode with defaults.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            opts.inSampleSize = 1;
                            opts.inMutable = true;
                            bitmap = BitmapFactory.decodeStream(in, null, opts);
                        } else {
                            bitmap = BitmapFactory.decodeStream(in);
                        }
                    }
                } catch (IOException ex) {
                    Log.e(TAG, "Can't load " + path, ex);
                    // An I/O failure returns null. onPostExecute then clears the loading flag but
                    // leaves both image and text unchanged.
                    bitmap = null;
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException ex) {
                            // that's OK
                        }
                    }
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the main thread. A null reference means the activity has already been
            // collected, and nothing is updated.
            TutorialActivity activity = activityRef.get();
            if (activity == null) {
                Log.w(TAG, "LoadNextBitmapTask: activity is already null");
            } else {
                activity.loading = false;
                if (result == null) {
                    Log.w(TAG, "LoadNextBitmapTask: result is null");
                } else {
                    activity.onImageLoaded(result);
                }
            }
        }
    }

    /**
     * Empty listener, so the anonymous listeners above override only onAnimationEnd.
     */
    private static class AnimationAdapter implements AnimationListener {

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }
}

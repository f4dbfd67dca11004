/*
 * Shows three difficulty buttons in the Berlin Sans typeface. A tap saves the chosen level in
 * SettingsManager, then tells the optional listener. The dialog dismisses itself after any tap,
 * and it can also be cancelled.
 */
package by.briretor.kakuro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import by.briretor.kakuro.R;
import by.briretor.kakuro.font.FontManager;
import by.briretor.kakuro.settings.SettingsManager;

public class DifficultyDialog extends Dialog implements View.OnClickListener {

    private final DifficultyLevelListener difficultyLevelListener;

    public DifficultyDialog(Context context, DifficultyLevelListener difficultyLevelListener) {
        super(context, R.style.NoBackgroundDialog);
        setContentView(R.layout.difficulty_dialog);
        this.difficultyLevelListener = difficultyLevelListener;
        Typeface berlinSans = FontManager.getBerlinSans(context);
        // The same ids are set up again below, so the layout must give each of them a Button,
        // which is also a TextView.
        setupTypeface(berlinSans, Typeface.NORMAL,
                R.id.dialog_difficulty_easy,
                R.id.dialog_difficulty_medium,
                R.id.dialog_difficulty_hard
                );
        final Button difficultyEasy  = (Button) findViewById(R.id.dialog_difficulty_easy);
        difficultyEasy.setOnClickListener(this);

        final Button difficultyMedium  = (Button) findViewById(R.id.dialog_difficulty_medium);
        difficultyMedium.setOnClickListener(this);

        final Button difficultyHard = (Button) findViewById(R.id.dialog_difficulty_hard);
        difficultyHard.setOnClickListener(this);

        setCancelable(true);
    }

    /**
     * Applies the typeface with the given style flags, such as Typeface.NORMAL, to each id; every
     * id must name a TextView in the content view.
     */
    private void setupTypeface(Typeface berlinSans, int additionalFlags, int... ids) {
        for(int resId: ids) {
            TextView textView = (TextView) findViewById(resId);
            textView.setTypeface(berlinSans, additionalFlags);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        final SettingsManager settings = SettingsManager.getInstance(getContext().getApplicationContext());
        // Stays null for an id that is none of the three buttons; then nothing is saved, but the
        // dialog still closes.
        SettingsManager.Difficulty difficultyLevel = null;
        if (id == R.id.dialog_difficulty_easy) {
            difficultyLevel = SettingsManager.Difficulty.EASY;
        }else
        if (id == R.id.dialog_difficulty_medium) {
            difficultyLevel = SettingsManager.Difficulty.MEDIUM;
        }else
        if (id == R.id.dialog_difficulty_hard) {
            difficultyLevel = SettingsManager.Difficulty.HARD;
        }
        if (difficultyLevel != null) {
            // The setting is saved before the listener runs, so the listener reads the new level
            // from SettingsManager.
            settings.setDifficultyLevel(difficultyLevel);
            if (difficultyLevelListener != null) {
                difficultyLevelListener.onDifficultyLevelChanged(difficultyLevel);
            }
        }
        dismiss();
    }

    public interface DifficultyLevelListener {
        public void onDifficultyLevelChanged(SettingsManager.Difficulty difficulty);
    }
}

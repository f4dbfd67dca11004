/*
 * Shows a help screen in Berlin Sans, with odd-numbered messages bold and even-numbered ones
 * normal. Its only exit is the positive button, because the dialog cannot be cancelled. That
 * button saves the zoom-controls tutorial flag as passed, then dismisses.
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

public class ToolbarDialog extends Dialog {

    public ToolbarDialog( Context context ) {
        super(context, R.style.NoBackgroundDialog);
        setContentView( R.layout.toolbar_help_dialog );
        Typeface fontFace = FontManager.getBerlinSans(context);
        // Ids one, three, five, seven and nine get bold text; the second call gives the even ids
        // normal text.
        setupTypeface(fontFace, Typeface.BOLD, R.id.dialog_message_1,
                          R.id.dialog_message_3,
                          R.id.dialog_message_5,
                          R.id.dialog_message_7,
                          R.id.dialog_message_9);
        setupTypeface(fontFace, Typeface.NORMAL, R.id.dialog_message_2,
                R.id.dialog_message_4,
                R.id.dialog_message_6,
                R.id.dialog_message_8,
                R.id.dialog_message_10);
        Button button = (Button) findViewById(R.id.dialog_positive_btn);
        button.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is saved before dismissing, so it is already stored when the dialog
                // closes.
                SettingsManager.getInstance(getContext().getApplicationContext()).setZoomControlsTutorialPassed(true);
                dismiss();
            }
        } );

        setCancelable(false);
    }

    /**
     * Each id must name a TextView in toolbar_help_dialog, or the call throws
     * NullPointerException.
     */
    private void setupTypeface(Typeface berlinSans, int additionalFlags, int... ids) {
        for(int resId: ids) {
            TextView textView = (TextView) findViewById(resId);
            textView.setTypeface(berlinSans, additionalFlags);
        }
    }
}

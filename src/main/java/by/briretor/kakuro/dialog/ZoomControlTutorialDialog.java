/*
 * Shows a gestures tutorial in Berlin Sans that can only be closed with its positive button. That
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

public class ZoomControlTutorialDialog extends Dialog {

    public ZoomControlTutorialDialog( Context context ) {
        super(context, R.style.NoBackgroundDialog);
        setContentView( R.layout.gestures_dialog );

        Typeface fontFace = FontManager.getBerlinSans(context);

        TextView tv = (TextView) findViewById(R.id.dialog_title);
        tv.setTypeface( fontFace );

        tv = (TextView) findViewById(R.id.dialog_message_1);
        tv.setTypeface( fontFace );

        tv = (TextView) findViewById(R.id.dialog_message_2);
        tv.setTypeface( fontFace );

        Button button = (Button) findViewById(R.id.dialog_positive_btn);
        button.setTypeface( fontFace );
        button = (Button) findViewById(R.id.dialog_positive_btn);
        button.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsManager.getInstance(getContext().getApplicationContext()).setZoomControlsTutorialPassed(true);
                dismiss();
            }
        } );

        // With cancelling disabled, the button's click handler is the only place the tutorial flag
        // gets set.
        setCancelable(false);
    }
}

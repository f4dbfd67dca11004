/*
 * The same rate prompt, except dismissing it leaves the owning activity running.
 */
package by.briretor.kakuro.dialog;

import android.app.Activity;
import android.content.DialogInterface;

public class RateDialogAfterGame extends RateDialog  {
    public RateDialogAfterGame(Activity owner) {
        super(owner);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

}

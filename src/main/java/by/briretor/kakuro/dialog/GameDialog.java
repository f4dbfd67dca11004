/*
 * Wraps a dialog layout that has a title, a message and positive, neutral and negative buttons,
 * and gives them all the Berlin Sans typeface. The constructor looks up the five views by fixed
 * ids, so any layout passed in must contain all of them. Callers then set text, callbacks and
 * visibility through the setters. Title, neutral and negative visibility is switched on each
 * view's parent container, while the positive button's visibility is set on the button itself.
 */
package by.briretor.kakuro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import by.briretor.kakuro.R;
import by.briretor.kakuro.font.FontManager;

public class GameDialog extends Dialog {

    private final TextView title;
    private final TextView message;
    private final Button positive;
    private final Button neutral;
    private final Button negative;

    /**
     * Any layout passed in must define dialog_title, dialog_message and the three button ids, or
     * the typeface calls throw NullPointerException.
     */
    public GameDialog(Context context, int layoutResId) {
        super(context, R.style.NoBackgroundDialog);
        setContentView(layoutResId);
        Typeface berlinSans = FontManager.getBerlinSans(context);

        title = (TextView) findViewById(R.id.dialog_title);
        title.setTypeface(berlinSans);

        message = (TextView) findViewById(R.id.dialog_message);
        message.setTypeface(berlinSans);

        positive = (Button) findViewById(R.id.dialog_positive_btn);
        positive.setTypeface(berlinSans);

        neutral = (Button) findViewById(R.id.dialog_neutral_btn);
        neutral.setTypeface(berlinSans);
        negative = (Button) findViewById(R.id.dialog_negative_btn);
        negative.setTypeface(berlinSans);
    }

    public GameDialog(Context context) {
        this(context, R.layout.dialog);
    }

    public void setNegativeButton(int id, View.OnClickListener callback) {
        negative.setText(id);
        negative.setOnClickListener(callback);
        ((View)negative.getParent()).setVisibility(View.VISIBLE);
    }

    public void setNeutralButton(int id, View.OnClickListener callback) {
        neutral.setText(id);
        neutral.setOnClickListener(callback);
        showNeutralButton();
    }

    public void hideNeutralButton() {
        ((View)neutral.getParent()).setVisibility(View.GONE);
    }

    public void hideTitle() {
        ((View)title.getParent()).setVisibility(View.GONE);
    }

    public void showNeutralButton() {
        ((View)neutral.getParent()).setVisibility(View.VISIBLE);
    }

    public void setPositiveButton(int id, View.OnClickListener callback) {
        positive.setText(id);
        positive.setOnClickListener(callback);
        positive.setVisibility(View.VISIBLE);
    }

    public void setTitleDrawable(Drawable stars) {
        // setCompoundDrawables draws nothing for a drawable without bounds, so its bounds are set
        // to its minimum size first.
        stars.setBounds(0, 0, stars.getMinimumWidth(), stars.getMinimumHeight());
        title.setCompoundDrawables(null, null, stars, null);
    }

    @Override
    public void setTitle(int id) {
        setTitle(getContext().getString(id));
    }

    public void setTitle(String sTitle) {
        final View parent = ((View)title.getParent());
        if(parent.getVisibility() == View.GONE){
            parent.setVisibility(View.VISIBLE);
        }
        title.setText(sTitle);
    }

    public void setMessage(int id) {
        setMessage(getContext().getString(id));
    }

    public void setMessage(String sMessage) {
        message.setText(sMessage);
    }

    public void setMessage(Spanned sMessage) {
        message.setText(sMessage);
    }

    public void enableLinkMovementMethod() {
        // Makes link spans in the message react to taps; setMessage(Spanned) keeps those spans.
        message.setMovementMethod(LinkMovementMethod.getInstance());
    }
}

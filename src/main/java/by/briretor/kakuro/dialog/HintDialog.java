/*
 * Asks whether to spend a hint in the current game and applies it through the GameScene when the
 * user agrees. prepare reads the hint count from SettingsManager and switches between a "no hints"
 * message with only an OK button and a yes/no prompt that shows the count. The store panel's three
 * buttons only log an analytics event with their SKU string and then dismiss the dialog. Analytics
 * go through StatisticsFacade at each of these steps.
 */
package by.briretor.kakuro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import by.briretor.kakuro.R;
import by.briretor.kakuro.StatisticsFacade;
import by.briretor.kakuro.font.FontManager;
import by.briretor.kakuro.scene.GameScene;
import by.briretor.kakuro.settings.SettingsManager;

public class HintDialog extends Dialog implements View.OnClickListener {

    private final GameScene gameScene;
    private final SettingsManager settings;
    private final View storePanel;
    private final TextView title;
    private final TextView message;
    private final Button positive;
    private final Button negative;

    public HintDialog(GameScene gameScene) {
        super(gameScene.getActivity(), R.style.NoBackgroundDialog);
        this.gameScene = gameScene;
        // The content view must be set before any findViewById call below.
        setContentView( R.layout.hints_dialog );
        Context applicationContext = getContext().getApplicationContext();
        // The application context is used for the settings and the font so they are not bound to
        // the activity.
        this.settings = SettingsManager.getInstance(applicationContext);
        Typeface berlinSans = FontManager.getBerlinSans(applicationContext);
        storePanel = findViewById(R.id.store_panel);
        title = (TextView) findViewById(R.id.dialog_title);
        title.setTypeface( berlinSans );

        message = (TextView) findViewById(R.id.dialog_message);
        message.setTypeface( berlinSans );

        positive = (Button) findViewById(R.id.dialog_positive_btn);
        positive.setTypeface( berlinSans );
        // The positive button always dismisses after the hint logic runs, even when the count was
        // zero and no hint was applied.
        positive.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPositiveClicked();
                HintDialog.this.dismiss();
            }
        } );

        negative = (Button) findViewById(R.id.dialog_negative_btn);
        negative.setTypeface( berlinSans );
        negative.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HintDialog.this.dismiss();
            }
        } );
        TextView storeTitle = (TextView) findViewById(R.id.hints_store_title);
        storeTitle.setTypeface(berlinSans);

        View buyHints1 = findViewById(R.id.hint_1_btn);
        buyHints1.setOnClickListener(this);

        View buyHints2 = findViewById(R.id.hint_2_btn);
        buyHints2.setOnClickListener(this);

        View buyHints3 = findViewById(R.id.hint_3_btn);
        buyHints3.setOnClickListener(this);

    }

    /**
     * The count is read again at tap time rather than taken from prepare. With one hint left, the
     * run-out event is logged before that last hint is applied; with zero, nothing happens.
     */
    private void onPositiveClicked() {
        int count = settings.getHintsCount();
        if (count > 0) {
            if (count == 1) {
                StatisticsFacade.onEvent("run_out_of_hints", "true");
            }
            gameScene.applyHint();
        }
    }

    /**
     * Meant to be called before each show, because the count can change between showings. With 0
     * hints the positive row is hidden and the negative button reads OK; otherwise the title is
     * formatted with the count, for example 3.
     */
    public void prepare() {
        int count = settings.getHintsCount();
        if (count == 0) {
            StatisticsFacade.onEvent("no_hint_used", "true");
            // The store panel is hidden in both branches, so its purchase buttons never show after
            // prepare.
            storePanel.setVisibility(View.GONE);
            ((View)positive.getParent()).setVisibility(View.GONE);
            negative.setText(R.string.ok);
            title.setText(R.string.hints_title_no_hints);
            message.setText(R.string.hints_message_no_hints);
        } else {
            storePanel.setVisibility(View.GONE);
            ((View) positive.getParent()).setVisibility(View.VISIBLE);
            negative.setText(R.string.no);
            positive.setText(R.string.yes);
            title.setText(getContext().getString(R.string.hints_title, count));
            message.setText(R.string.hints_message);
        }
    }

    @Override
    public void onClick(View v) {
        // Ids other than the three store buttons log nothing but still dismiss the dialog.
        String analyticsSKU = null;
        if(v.getId() == R.id.hint_1_btn) {
            analyticsSKU = "by.briretor.kakuro.hints1";
        } else if(v.getId() == R.id.hint_2_btn) {
            analyticsSKU = "by.briretor.kakuro.hints2";
        } else if(v.getId() == R.id.hint_3_btn) {
            analyticsSKU = "by.briretor.kakuro.hints3";
        }
        if(analyticsSKU != null) {
            StatisticsFacade.onEvent("hint_purchase_pressed", analyticsSKU);
        }
        dismiss();
    }
}

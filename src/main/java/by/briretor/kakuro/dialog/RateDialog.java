/*
 * Asks the user to rate the app, reusing GameDialog with a stars drawable next to the title. A
 * release flag picks the message text and the store address the positive button opens. Each of the
 * three buttons reports to StatisticsFacade and updates vote-offer state in SettingsManager before
 * dismissing. The dialog cannot be cancelled, and dismissing it finishes the owning activity.
 */
package by.briretor.kakuro.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.SpannedString;
import android.view.View;

import by.briretor.kakuro.R;
import by.briretor.kakuro.StatisticsFacade;
import by.briretor.kakuro.settings.ReleaseProperties;
import by.briretor.kakuro.settings.SettingsManager;

import java.net.URISyntaxException;

public class RateDialog extends GameDialog implements DialogInterface.OnDismissListener{
    private final Activity activity;

    public RateDialog(final Activity owner) {
        super(owner);
        this.activity = owner;
        final SettingsManager settings = SettingsManager.getInstance(getContext().getApplicationContext());
        final boolean googlePlayBuild = ReleaseProperties.getInstance(getContext().getApplicationContext()).isGooglePlayBuild();
        Spanned message;
        // The release flag is read once and captured as a final local, so the message and the
        // positive button's target always agree.
        if(googlePlayBuild) {
            message = new SpannedString(getContext().getString(R.string.vote_message));
        } else {
            message = new SpannedString(getContext().getString(R.string.vote_message_amazon));
        }
        setTitle(R.string.vote_title);
        setTitleDrawable(getContext().getResources().getDrawable(R.drawable.stars));
        setMessage(message);
        // Not cancellable, so Back cannot close it; only the three buttons dismiss it.
        setCancelable(false);
        // The dialog registers itself, so any dismissal reaches onDismiss below.
        setOnDismissListener(this);
        setNegativeButton(R.string.vote_negative, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatisticsFacade.onVoteOffer(false);
                        // Declining only raises the count of times the offer was shown, so the
                        // offer stays eligible; the neutral and positive buttons instead mark it
                        // accepted.
                        settings.incrementVoteOfferedCount();
                        RateDialog.this.dismiss();
                    }
                });
        setNeutralButton(R.string.vote_neutral, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatisticsFacade.onVoteOffer(false);
                        // Marks the offer accepted without opening any store page.
                        settings.setVoteOfferAccepted();
                        RateDialog.this.dismiss();
                    }
                });
        setPositiveButton(R.string.vote_positive, new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                             try {
                                 StatisticsFacade.onVoteOffer(true);
                                 // The offer is marked accepted before the store is opened, so it
                                 // counts as accepted even if no activity can handle the intent.
                                 settings.setVoteOfferAccepted();
                                 Intent intent;
                                 if(googlePlayBuild) {
                                     intent =  Intent.parseUri("market://details?id=by.briretor.kakuro.free",0);

                                 } else {
                                     intent =  Intent.parseUri("http://www.amazon.com/gp/mas/dl/android?p=by.briretor.kakuro", 0);
                                 }
                                 try {
                                     RateDialog.this.activity.startActivity(intent);
                                 } catch (Exception e) {
                                     // If starting the activity fails, only the Google Play build
                                     // retries with a web address; other builds silently skip the
                                     // store page.
                                     if(googlePlayBuild) {
                                         intent = Intent.parseUri("https://play.google.com/store/apps/details?id=by.briretor.kakuro.free",0);
                                         RateDialog.this.activity.startActivity(intent);
                                     }
                                 }

                                 try {
                                     // Dismissing finishes the activity through onDismiss.
                                     RateDialog.this.dismiss();
                                 } catch (Exception e){
                                 }
                             } catch (URISyntaxException e) {
                                 e.printStackTrace();
                             }
                     }
                 }
        );
    }
    @Override
     public void onDismiss(DialogInterface dialog) {
        if (activity != null) {
            activity.finish();
        }
    }
}

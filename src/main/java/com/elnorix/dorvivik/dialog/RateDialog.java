/*
 * Sets the layout and title in onCreate, then wires two exits. A rating chosen by the user leads
 * to the store call, and the later button only closes the dialog.
 */
package com.elnorix.dorvivik.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;

import com.dorvivik.app.R;
import com.elnorix.dorvivik.util.AppUtils;

/**
 * Asks the user for a rating. Picking one opens the store page through AppUtils.rateApp.
 */
public class RateDialog extends AppCompatDialog {

    /**
     * Kept apart from getContext because rateApp is given the Activity itself.
     */
    private final Activity activity;

    public RateDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rate);
        setTitle(R.string.rate_dialog_title);

        RatingBar ratingBar = findViewById(R.id.rating_bar);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                // The fromUser check ignores ratings set from code. Any value the user picks, even
                // one star, leads to the same store call and closes the dialog.
                if (fromUser) {
                    AppUtils.rateApp(activity);
                    dismiss();
                }
            }
        });

        Button laterButton = findViewById(R.id.btn_rate_later);
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}

/*
 * Shows a rating prompt whose back button does nothing, so it closes only through a button choice
 * or through a successful return from the comment screen. Yes sends a 6.0 rating tagged
 * DIRECTED_STORE, opens the store intent built from the package name and the locale's display
 * language, and finishes. No opens RatingCommentActivity for a result. Cancel sends a 0.0 rating
 * tagged LATER, sets the rated flag to false, and finishes. Resume and pause report foreground and
 * background to EPOSAgent.
 */
package com.lorvivik.connexoon.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.drarefen.epos.agent.EPOSAgent;
import com.lorvivik.connexoon.ConnexoonCompatabilityHelper;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.helper.AppRatingHelper;
import com.lorvivik.connexoon.manager.LocalPreferenceManager;
import com.lorvivik.connexoon.utils.DateUtils;
import com.lorvivik.connexoon.utils.IntentUtils;

import java.util.Calendar;

public class AppRatingActivity extends ConnexoonActivity implements View.OnClickListener {

    /**
     * Links the launch in onClick to the check in onActivityResult, so both places must use this
     * same value.
     */
    private static final int REQUEST_CODE_RATING = 1;
    private static final String DIRECTED_STORE = "Redirected to store";
    public static final String LATER = "LATER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_rating_intro);

        // Register listener
        findViewById(R.id.btn_no).setOnClickListener(this);
        findViewById(R.id.btn_yes).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        ((TextView) findViewById(R.id.description)).setText(ConnexoonCompatabilityHelper.getCompatibleString(R.string.app_rating_description));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the background call in onPause, so each visible period is reported as one
        // start and one end.
        EPOSAgent.appIsInForeground();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EPOSAgent.appIsInBackground();
    }

    @Override
    public void onBackPressed() {
        // do nothing to force user to take action
    }

    /**
     * @see View.OnClickListener#onClick(View)
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_yes) {
            // The rating is stamped with the current wall-clock time in milliseconds before the
            // app leaves for the store.
            AppRatingHelper.createAndSendRating(6.0f, DIRECTED_STORE, Calendar.getInstance().getTimeInMillis());
            // redirect user to store
            startActivity(IntentUtils.getPlayStoreIntent(getPackageName(), DateUtils.locale.getDisplayLanguage()));
            // Finishing removes the prompt from the back stack, so pressing back in the store does
            // not bring it up again.
            finish();
        } else if (id == R.id.btn_no) {
            // This prompt stays open underneath and closes only when the comment screen returns
            // RESULT_OK.
            startActivityForResult(new Intent(this, RatingCommentActivity.class), REQUEST_CODE_RATING);
        } else if (id == R.id.btn_cancel) {
            // store the action with 0 rate
            AppRatingHelper.createAndSendRating(0.0f, LATER, Calendar.getInstance().getTimeInMillis());
            // save rating status
            LocalPreferenceManager.getInstance().setAppIsRated(false);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as RESULT_CANCELED when the user backs out of the comment screen,
        // leaves this prompt showing so a choice is still required.
        if (REQUEST_CODE_RATING == requestCode && RESULT_OK == resultCode) {
            finish();
        }
    }
}

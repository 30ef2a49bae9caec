package com.lorvivik.connexoon.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.drarefen.epos.agent.EPOSAgent;
import com.lorvivik.connexoon.R;
import com.lorvivik.connexoon.helper.AppRatingHelper;

import java.util.Calendar;

/**
 * Started for a result by AppRatingActivity when the user does not enjoy the app: a rate in stars and a comment,
 * sent as the app's rating (RESULT_OK), or cancelled (RESULT_CANCELED: the rating screen stays).
 */
public class RatingCommentActivity extends ConnexoonActivity implements View.OnClickListener {

    private RatingBar mRatingBar;
    private EditText mComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drawer_activity_rating_comment);
        mRatingBar = (RatingBar) findViewById(R.id.rating_bar);
        mComment = (EditText) findViewById(R.id.comment);
        findViewById(R.id.btn_send).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause, so the agent sees this screen's foreground and background.
        EPOSAgent.appIsInForeground();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EPOSAgent.appIsInBackground();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_send) {
            // The rating is stamped with the current time. RESULT_OK tells AppRatingActivity it
            // was sent.
            AppRatingHelper.createAndSendRating(mRatingBar.getRating(), mComment.getText().toString(),
                    Calendar.getInstance().getTimeInMillis());
            setResult(RESULT_OK);
        } else {
            // Any other click, which is the cancel button, keeps the rating screen.
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}

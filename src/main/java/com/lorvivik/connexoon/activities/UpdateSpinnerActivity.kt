/*
 * Shows an animated waiting screen while a gateway box update runs. Depending on the boolean extra
 * and whether the activity is being recreated, it either starts the update for the current gateway
 * or only listens to an update already running for it. Results arrive through onUpdated. On
 * success the listener is removed, the animation is hidden, and the finish text and button appear.
 * On failure a flag on ConnexoonHouseActivity is cleared and the screen hands off to
 * UpdateInfoActivity. The back key does nothing, so the finish button is the way out once the
 * update succeeds.
 */
package com.lorvivik.connexoon.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import com.airbnb.lottie.LottieAnimationView
import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.manager.GatewayManager
import com.lorvivik.connexoon.R
import com.lorvivik.connexoon.extension.invisible
import com.lorvivik.connexoon.extension.visible
import com.lorvivik.connexoon.ui.external.autofittextview.AutofitTextView
import com.lorvivik.drarefen.BoxUpdateManager

class UpdateSpinnerActivity : ConnexoonActivity(), BoxUpdateManager.BoxUpdateListener, View.OnClickListener {

    companion object {
        const val INTENT_UPDATE = "update"
        private const val TAG = "UpdateSpinnerActivity"

        /**
         * The update argument defaults to false, which makes the screen only register as a
         * listener rather than start an update.
         */
        fun newIntent(context: Context, update: Boolean = false): Intent {
            return Intent(context, UpdateSpinnerActivity::class.java).apply {
                putExtra(INTENT_UPDATE, update)
            }
        }
    }

    private val mAnimationView: LottieAnimationView by bind(R.id.animation_view)
    private val mFinish: AppCompatButton by bind(R.id.finish)
    private val mDescription: AutofitTextView by bind(R.id.description)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_spinner)
        mFinish.setOnClickListener(this)
        mAnimationView.playAnimation()

        // A missing extra reads as false, so the listener branch is taken.
        val update = intent.getBooleanExtra(INTENT_UPDATE, false)

        Log.d(TAG, "onCreate update : $update")

        // With no current gateway, neither branch runs and no update callback is set up for this
        // screen.
        GatewayManager.getInstance().currentGateWay?.also {
            // When true on first creation this screen starts the update itself; otherwise it only
            // listens to an update already running for this gateway.
            if (update && savedInstanceState == null) {
                BoxUpdateManager.getInstance().startUpdateGateway(it, "Update box Android", false, this)
            } else {
                BoxUpdateManager.getInstance().registerListener(it.gateWayId, this)
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // the own onBackPressed is disabled, so go back through the parent's
            R.id.finish -> super.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        // The EPOSAgent foreground and background calls are paired across onResume and onPause, so
        // each visible period is reported.
        EPOSAgent.appIsInForeground()
    }

    override fun onPause() {
        super.onPause()
        EPOSAgent.appIsInBackground()
    }

    /**
     * Called by BoxUpdateManager with this activity as the listener, either after
     * startUpdateGateway or after registerListener.
     */
    override fun onUpdated(success: Boolean, error: String?) {
        Log.d(TAG, "OnUpdated  success - $success : error - $error")
        if (success) {
            // The listener is removed only on success, because the failure branch finishes this
            // activity instead.
            BoxUpdateManager.getInstance().unregisterListener()
            mDescription.setText(R.string.tahoma_view_popupupdate_popupupdate_js_updatefinish)
            mFinish.visible()
            mDescription.visible()
            mAnimationView.invisible()
        } else {
            // The flag is set to false before UpdateInfoActivity starts, and this activity then
            // removes itself from the stack.
            ConnexoonHouseActivity.SHOW_MSG_FRAGMENT = false
            startActivity(Intent(this, UpdateInfoActivity::class.java))
            finish()
        }
    }

    /**
     * Step progress is only logged, and the UI is not updated per step.
     */
    override fun onStepsCompleted(stepsComplete: Int) {
        Log.d(TAG, "onStepsCompleted  $stepsComplete")
    }

    /**
     * Left empty so the system back key cannot leave the screen while an update is in progress.
     */
    override fun onBackPressed() {
    }
}

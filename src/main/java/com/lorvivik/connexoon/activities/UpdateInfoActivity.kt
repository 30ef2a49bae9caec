/*
 * Tells the user that a gateway update is available. The text depends on the current gateway's
 * update criticity level, and cancelling is allowed unless the level is BLOCKING. Update opens
 * UpdateSpinnerActivity and closes this screen. Cancel sets the migration check flag and closes.
 * Resume and pause report foreground and background state to EPOSAgent.
 */
package com.lorvivik.connexoon.activities

import android.os.Bundle
import android.view.View

import androidx.core.view.isVisible

import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.manager.GatewayManager
import com.drarefen.epos.models.Gateway
import com.lorvivik.connexoon.ConnexoonCompatabilityHelper
import com.lorvivik.connexoon.R
import com.lorvivik.connexoon.manager.FeaturesManagerConnexoonManager
import com.lorvivik.connexoon.migration.TaHomaMigrationManager
import com.lorvivik.connexoon.ui.external.autofittextview.AutofitTextView

class UpdateInfoActivity : ConnexoonActivity(), View.OnClickListener {

    private lateinit var cancelLayout: View
    private lateinit var description: AutofitTextView

    /**
     * Becomes false only when the criticity level is BLOCKING; it controls both the back key and
     * whether the cancel row is shown.
     */
    private var isCancellable = true

    // Lifecycle
    // -------------------------------------------------------------------
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_update_info)

        cancelLayout = findViewById(R.id.cancelLayout)
        description = findViewById(R.id.description)

        findViewById<View>(R.id.cancel).setOnClickListener(this)
        findViewById<View>(R.id.update).setOnClickListener(this)

        // Without a current gateway, onCreate stops here: the description stays empty,
        // handleCancelButton never runs, and isCancellable stays true.
        val gateway = GatewayManager.getInstance().currentGateWay
                ?: return
        handleDescription(gateway)
        handleCancelButton()
    }

    override fun onResume() {
        super.onResume()
        EPOSAgent.appIsInForeground()
    }

    override fun onPause() {
        super.onPause()
        EPOSAgent.appIsInBackground()
    }

    override fun onBackPressed() {
        // For a blocking update, back presses are swallowed, so only the update button leaves the
        // screen.
        if(isCancellable)
            super.onBackPressed()
    }

    // Helpers
    // -------------------------------------------------------------------
    private val Gateway.updateDescription: String
         get() = when(updateCriticityLevel) {
             Gateway.UpdateCriticityLevel.BLOCKING ->
                 ConnexoonCompatabilityHelper.getCompatibleString(R.string.tahoma_view_popupupdate_popupupdate_js_updateblockinginfo)
             Gateway.UpdateCriticityLevel.DEVICES_CONTROL_ONLY ->
                 ConnexoonCompatabilityHelper.getCompatibleString(R.string.tahoma_view_popupupdate_popupupdate_js_updatedevicecontrolonlyinfo)
             // BUG_FIX and UNKNOWN share the same text.
             Gateway.UpdateCriticityLevel.BUG_FIX, Gateway.UpdateCriticityLevel.UNKNOWN ->
                 ConnexoonCompatabilityHelper.getCompatibleString(R.string.tahoma_view_popupupdate_popupupdate_js_updatebugfixinfo)
         }

    private fun handleDescription(gateway: Gateway) {
        description.text = gateway.updateDescription
    }

    /**
     * By default the level comes from FeaturesManagerConnexoonManager, not from the gateway passed
     * to handleDescription, so the description and the cancel rule can follow different levels.
     */
    private fun handleCancelButton(
            criticityLevel: Gateway.UpdateCriticityLevel =
                    FeaturesManagerConnexoonManager.getInstance().gatewayCriticityLevel
    ) {
        when (criticityLevel) {
            Gateway.UpdateCriticityLevel.BLOCKING -> {
                isCancellable = false
            }
            else -> { /* nothing */ }
        }
        // For example, BLOCKING hides the cancel row, and every other level leaves it visible.
        cancelLayout.isVisible = isCancellable
    }

    /**
     * Opens the update progress screen and closes this one
     */
    private fun nextActivity() {
        // Finishing after starting the spinner keeps this screen out of the back stack.
        startActivity(UpdateSpinnerActivity.newIntent(this, true))
        finish()
    }

    // Interfaces
    // -------------------------------------------------------------------
    override fun onClick(view: View) {
        when(view.id) {
            R.id.cancel -> {
                // The flag is set before finishing, so it is already in place when the screen
                // closes.
                TaHomaMigrationManager.checkMigrationForce = true
                finish()
            }
            R.id.update -> nextActivity()
        }
    }
}

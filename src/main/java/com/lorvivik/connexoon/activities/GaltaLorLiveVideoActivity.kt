/*
 * Plays live video from one security camera, picked by the device URL passed in the launch intent.
 * onCreate checks the token, resolves the camera, fills the title, registers this activity as
 * token delegate and requests the user data. On success, start() lists the site's devices, keeps
 * the one whose id matches the camera and attaches a CameraManagerFragment. The host properties
 * manager and configuration then hand that fragment and the matched device to the player. Each API
 * callback returns early once isActivityDestroyed is set, and any failure shows a dialog whose
 * close button finishes the activity.
 */
package com.lorvivik.connexoon.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.drarefen.epos.configurator.LorvivikProtectConfigurator
import com.drarefen.epos.device.overkiz.GaltaLorSecurityCamera
import com.drarefen.epos.manager.DeviceManager
import com.galtalor.android.mss.sdk.ApiCallback
import com.galtalor.android.mss.sdk.ApiRequestsUserGaltalor
import com.galtalor.android.mss.sdk.CameraManagerFragment
import com.galtalor.android.mss.sdk.CameraPlayerConfiguration
import com.galtalor.android.mss.sdk.CameraPlayerView
import com.galtalor.android.mss.sdk.Galtalor
import com.galtalor.android.mss.sdk.GaltalorCameraPlayerHost
import com.galtalor.android.mss.sdk.GaltalorTokenDelegate
import com.galtalor.android.mss.sdk.model.ApiException
import com.galtalor.android.mss.sdk.model.GaltalorDevice
import com.galtalor.android.mss.sdk.model.GaltalorDeviceVideo
import com.galtalor.android.mss.sdk.model.GaltalorItems
import com.galtalor.android.mss.sdk.model.GaltalorUser
import com.lorvivik.connexoon.R
import com.lorvivik.connexoon.alldevices.CGaltaLorSecurityCamera
import com.lorvivik.connexoon.manager.TGaltaLorManager
import com.lorvivik.connexoon.utils.ColorUtils

class GaltaLorLiveVideoActivity : AppCompatActivity(),
    GaltalorCameraPlayerHost,
    GaltalorTokenDelegate {

    private lateinit var mTGaltaLorSecurityCamera: CGaltaLorSecurityCamera
    private lateinit var mGaltaLorSecurityCamera: GaltaLorSecurityCamera
    private lateinit var mTextTitle: TextView
    private lateinit var mCancelButton: Button

    /**
     * Stays null until start() finds a site device whose id equals deviceId; configuration depends
     * on it being set.
     */
    private var mfxDevice: GaltalorDevice? = null
    /**
     * Null until the matching device is found; returned as-is through manager.
     */
    private var fragmentManager: CameraManagerFragment? = null
    /**
     * Set in onDestroy and checked by every API callback, so a late response neither shows a
     * dialog nor attaches a fragment to a finished activity.
     */
    private var isActivityDestroyed = false

    /**
     * Both ids come from the camera in onCreate; an empty siteId makes the activity close before
     * any request is made.
     */
    private var siteId = ""
    private var deviceId = ""

    companion object {
        private val TAG = "GaltaLorLiveVideoActivity"
        val EXTRA_DEVICE_URL = "device_url"

        /**
         * The URL stored here is looked up through DeviceManager in onCreate; an unknown URL
         * closes the screen without any message.
         */
        fun getIntent(context: Context, device_url: String) = Intent(context, GaltaLorLiveVideoActivity::class.java).apply {
            putExtra(EXTRA_DEVICE_URL, device_url)
        }
    }

    private val mActionClickListener = View.OnClickListener { view ->
        if (view.id == R.id.btn_cancel) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_galtalor_live_video)
        mTextTitle = findViewById(R.id.txt_title)
        mCancelButton = findViewById(R.id.btn_cancel)
        mCancelButton.setOnClickListener(mActionClickListener)

        // test if token is available
        if (TGaltaLorManager.instance.isValidToken().not()) {
            Log.d(TAG, "Galtalor invalid token")
            // The activity stays open behind the dialog until its close button is pressed.
            showError()
            return
        }

        // With no intent, no extra or no device for that URL, the screen closes silently.
        val logicalDevice = DeviceManager.getInstance().getDeviceByUrl(intent?.getStringExtra(EXTRA_DEVICE_URL))
        if (logicalDevice == null) {
            finish()
            return
        }
        // The same object is cast to both types, so the device found by URL has to be both a
        // GaltaLorSecurityCamera and a CGaltaLorSecurityCamera.
        mGaltaLorSecurityCamera = logicalDevice as GaltaLorSecurityCamera
        mTGaltaLorSecurityCamera = logicalDevice as CGaltaLorSecurityCamera
        siteId = mGaltaLorSecurityCamera.siteId
        deviceId = mGaltaLorSecurityCamera.cameraId

        if (siteId.isEmpty()) {
            finish()
            return
        }
        mTextTitle.setTextColor(ColorUtils.getColorFromRes(mTGaltaLorSecurityCamera.resourceColorId))
        mTextTitle.text = mGaltaLorSecurityCamera.label.uppercase()
        // Registered before the user request is made, so the getInit token getters below can
        // supply the tokens.
        Galtalor.setTokenDelegate(this, this)

        // Assumes the SDK's user API is an ApiRequestsUserGaltalor; any other type makes this cast
        // throw.
        val requestsUserGaltalor = Galtalor.getApi().user as ApiRequestsUserGaltalor
        requestsUserGaltalor.userDataAndApiData().subscribe(object : ApiCallback<GaltalorUser>() {
            override fun onApiSuccess(user: GaltalorUser) {
                if (isActivityDestroyed) {
                    return
                }
                // The site device list is only requested after the user data has loaded.
                start()
            }

            override fun onApiError(ex: ApiException) {
                if (isActivityDestroyed) {
                    return
                }
                Log.d(TAG, "api error " + ex.message)
                Log.d(TAG, "api error ${ex.printStackTrace()}")
                showError()
            }

            override fun getTag(): String = TAG
        })
    }

    override fun onDestroy() {
        // Set before super so that callbacks arriving after destruction see it and return.
        isActivityDestroyed = true
        super.onDestroy()
    }

    private fun showError() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.config_common_js_warning)
        builder.setMessage(R.string.error)
        builder.setNegativeButton(R.string.tahoma_common_js_close) { _, _ -> finish() }
        builder.create().show()
    }

    /**
     * Searches the site's device list for the camera and attaches the player fragment when it is
     * found.
     */
    fun start() {
        val requestsUserGaltalor = Galtalor.getApi().user as ApiRequestsUserGaltalor
        requestsUserGaltalor.siteDevices(siteId).subscribe(object : ApiCallback<GaltalorItems<GaltalorDevice>>() {
            override fun onApiSuccess(galtalorDeviceGaltalorItems: GaltalorItems<GaltalorDevice>) {
                if (isActivityDestroyed) {
                    return
                }
                // The first device whose id matches wins. If none matches, nothing happens: no
                // fragment is attached and no error is shown.
                for (device in galtalorDeviceGaltalorItems.items) {
                    if (device.deviceId == deviceId) {
                        mfxDevice = device
                        fragmentManager = CameraManagerFragment.createOrAttach(
                            this@GaltaLorLiveVideoActivity,
                            supportFragmentManager
                        )
                        break
                    }
                }
            }

            override fun onApiError(ex: ApiException) {
                // Logging runs before the destroyed check, so failures are still logged after the
                // activity is gone.
                Log.d(TAG, "api siteDevices error " + ex.message)
                Log.d(TAG, "api siteDevices error ${ex.printStackTrace()}")
                if (isActivityDestroyed) {
                    return
                }
                showError()
            }

            override fun getTag(): String = TAG
        })
    }

    /**
     * Both tokens are read from LorvivikProtectConfigurator each time the SDK asks for them.
     */
    override fun getInitAccessToken(): String =
        LorvivikProtectConfigurator.getInstance().accessToken
    override fun getInitRefreshToken(): String =
        LorvivikProtectConfigurator.getInstance().refreshToken


    override val manager get() = fragmentManager

    override val configuration: CameraPlayerConfiguration get() {
        // Fails if the matched device is not a GaltalorDeviceVideo or if it is called before a match
        // was found.
        val device = (mfxDevice as GaltalorDeviceVideo?)!!
        // The layout's cameraPlayer view must be a CameraPlayerView, or this cast throws.
        val view = findViewById<View>(R.id.cameraPlayer) as CameraPlayerView
        return CameraPlayerConfiguration(device, view)
    }

    /**
     * Refreshed tokens and token failures are ignored here, so nothing is written back to
     * LorvivikProtectConfigurator.
     */
    override fun setNewTokens(accessToken: String, refreshToken: String, expiresIn: Int) {}
    override fun handleTokenFailure() {}
    override fun tokensInitializedSuccessfully() {}
    override fun presentUpsell() {
        Log.e(TAG, "present Upsell")
    }

    override fun presentUnavailableCameraFAQ() {}
    override fun onPointerCaptureChanged(hasCapture: Boolean) {}
}

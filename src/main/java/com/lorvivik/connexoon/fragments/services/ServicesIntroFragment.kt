/*
 * Builds the intro screen for a connected service, picking each logo, text and step label from the
 * static ServicesActivity.serviceType, with a fallback logo or the empty string for any other
 * value. onViewCreated looks up the views and hands each one to a setter. It also keeps the three
 * tip views in fields so the PIN callbacks can redraw them later. For GOOGLE_ASSISTANT,
 * setIllustratorTips shows a PIN view whose state comes from StartUpGooglePin and
 * EPSecretsManager, and each create, update or unlock result calls setIllustratorTips again. Taps
 * on the read-more link, the step rows and the PIN info button pass a new fragment to the hosting
 * ServicesIntroActivity's goToFragment.
 */
package com.lorvivik.connexoon.fragments.services

import android.app.AlertDialog
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.drarefen.epos.manager.EPSecretsManager
import com.drarefen.epos.manager.EPSetupManager
import com.drarefen.epos.manager.SessionManager
import com.drarefen.epos.models.Secret
import com.lorvivik.connexoon.Connexoon
import com.lorvivik.connexoon.R
import com.lorvivik.connexoon.activities.services.ServicesActivity
import com.lorvivik.connexoon.activities.services.ServicesActivity.Services.AMAZON_ALEXA
import com.lorvivik.connexoon.activities.services.ServicesActivity.Services.GOOGLE_ASSISTANT
import com.lorvivik.connexoon.activities.services.ServicesActivity.Services.IFTTT
import com.lorvivik.connexoon.activities.services.ServicesIntroActivity
import com.lorvivik.connexoon.extension.currentPinType
import com.lorvivik.connexoon.extension.setupSecret
import com.lorvivik.connexoon.fragments.ConnexoonFragment
import com.lorvivik.connexoon.fragments.services.GooglePinView.PinViewType.BLOCKED
import com.lorvivik.connexoon.fragments.services.GooglePinView.PinViewType.INITIALIZED
import com.lorvivik.connexoon.fragments.services.GooglePinView.PinViewType.NOT_INITIALIZED
import com.lorvivik.connexoon.manager.startup.StartUpGooglePin

class ServicesIntroFragment : ConnexoonFragment() {

    /**
     * These three fields are assigned in onViewCreated and read inside the PIN callbacks to redraw
     * the tips. Reading them before onViewCreated throws UninitializedPropertyAccessException.
     */
    lateinit var mGoogleLayout: LinearLayout
    lateinit var mGoogleText: TextView
    lateinit var mGooglePinView: GooglePinView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates with attachToRoot false, because the fragment manager attaches the returned
        // view itself.
        return inflater.inflate(R.layout.fragment_service_intro, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setMainLogo(view.findViewById<AppCompatImageView>(R.id.img_service_logo))
        setIllustratorLogo(view.findViewById<AppCompatImageView>(R.id.img_service_illustrator))
        setIllustratorSubTitle(view.findViewById(R.id.txt_service_intro_illustration_subtitle))
        setIllustratorDetail(view.findViewById(R.id.txt_service_intro_illustration_detail))
        mGoogleLayout = view.findViewById(R.id.layout_service_info)
        mGoogleText = view.findViewById(R.id.txt_service_info)
        mGooglePinView = view.findViewById(R.id.pin_view)

        // This call has to come after the three field assignments above, because the PIN callbacks
        // it installs redraw through those fields.
        setIllustratorTips(mGoogleLayout, mGoogleText, mGooglePinView)
        setStep1(view.findViewById(R.id.txt_service_intro_go_1), view.findViewById(R.id.iv_service_intro_go_1))
        setStep2(view.findViewById(R.id.txt_service_intro_go_2), view.findViewById(R.id.iv_service_intro_go_2))
    }

    private fun setMainLogo(logo: ImageView) {
        // Any service type not listed here gets logo_lorvivik_big.
        val imgSymbol = when (ServicesActivity.serviceType) {
            GOOGLE_ASSISTANT -> R.drawable.logo_with_name_google_assistant
            AMAZON_ALEXA -> R.drawable.logo_with_name_amazon_alexa
            IFTTT -> R.drawable.logo_with_name_ifttt
            else -> R.drawable.logo_lorvivik_big
        }
        logo.setImageResource(imgSymbol)
    }

    private fun setIllustratorLogo(illustrator: ImageView) {
        // Unlisted types get the same fallback drawable as the main logo.
        val imgSymbol = when (ServicesActivity.serviceType) {
            GOOGLE_ASSISTANT -> R.drawable.img_service_illustrate_google_assistant
            AMAZON_ALEXA -> R.drawable.img_service_illustrate_amazon_alexa
            IFTTT -> R.drawable.img_service_illustrate_ifttt
            else -> R.drawable.logo_lorvivik_big
        }
        illustrator.setImageResource(imgSymbol)
    }

    private fun setIllustratorSubTitle(subtTitle: TextView) {
        val subTitleText = when (ServicesActivity.serviceType) {
            GOOGLE_ASSISTANT -> R.string.service_google_voice_phrase
            AMAZON_ALEXA -> R.string.tahoma_alexa_tuto_ask_alexa
            IFTTT -> R.string.service_ifttt_voice_phrase
            else -> R.string.empty
        }
        subtTitle.setText(subTitleText)
    }

    private fun setIllustratorDetail(detail: TextView) {
        val detailText = when (ServicesActivity.serviceType) {
            GOOGLE_ASSISTANT -> R.string.service_intro_detail_google_connexoon
            AMAZON_ALEXA -> R.string.service_intro_detail_alexa
            IFTTT -> R.string.service_intro_detail_ifttt
            else -> R.string.empty
        }
        detail.setText(detailText)
        // IFTTT keeps plain detail text. Every other type, including unknown ones whose detail is
        // empty, gets a clickable read-more suffix after two spaces.
        if (ServicesActivity.serviceType != IFTTT) {
            val textForReadMore = detail.text.toString() + "  " + Connexoon.CONTEXT.resources.getString(R.string.service_intro_read_more)
            val spannable = SpannableString(textForReadMore)
            // The link covers only the suffix. For example, a 10-character detail and a
            // 9-character suffix give a total of 21, so the link runs from 12 to 21.
            val indexReadMoreBegin = detail.text.toString().length + 2
            val indexReadMoreEnd = textForReadMore.length
            spannable.setSpan(UnderlineSpan(), indexReadMoreBegin, indexReadMoreEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable.setSpan(StyleSpan(Typeface.BOLD), indexReadMoreBegin, indexReadMoreEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Tapping the link replaces this screen with ServicesKnowMoreFragment through the host
            // activity.
            spannable.setSpan(object : ClickableSpan() {
                override fun onClick(textView: View) {
                    (activity as ServicesIntroActivity).goToFragment(ServicesKnowMoreFragment())
                }
            }, indexReadMoreBegin, indexReadMoreEnd, 0)
            // Without LinkMovementMethod the TextView does not forward taps to the ClickableSpan.
            detail.movementMethod = LinkMovementMethod.getInstance()
            // This replaces the text set by setText above with the styled copy.
            detail.text = spannable
        }
    }


    /**
     * Runs from onViewCreated, after each PIN create or update result, and one second after an
     * unlock. Every run rebuilds the tip text and the PIN view state from scratch.
     */
    fun setIllustratorTips(layoutService: ViewGroup, textView: TextView, googlePinView: GooglePinView) {
        // GOOGLE_ASSISTANT gets no tip text, and its tips layout is hidden further down.
        val tipTextId = when (ServicesActivity.serviceType) {
            AMAZON_ALEXA -> R.string.service_intro_tips_alexa
            IFTTT -> R.string.service_intro_tips_ifttt
            else -> R.string.empty
        }
        // The string is read through the static Connexoon.CONTEXT rather than the fragment's own
        // context.
        val tipTextRaw = Connexoon.CONTEXT.resources.getString(tipTextId)

        // The text between the ${color} markers is shown highlighted, with the markers removed
        if (tipTextRaw.contains("\${color}")) {
            val startIndex = tipTextRaw.indexOf("\${color}")
            // With a single marker, lastIndexOf equals indexOf, so the end falls 8 before the
            // start and setSpan throws.
            val endIndex = tipTextRaw.lastIndexOf("\${color}")
            // This removes every marker, not just the first two.
            val tipTextProcessed = tipTextRaw.replace("\${color}", "")
            val spannable = SpannableString(tipTextProcessed)
            // The processed string has the first marker removed, so the closing marker's raw index
            // shifts left by the 8 characters of "${color}"; e.g. "ab${color}cd${color}" gives
            // start 2, end 12 - 8 = 4, spanning "cd".
            spannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(Connexoon.CONTEXT, R.color.wifi_blue)), startIndex, endIndex - 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // The bold span covers the same range as the colour span.
            spannable.setSpan(StyleSpan(Typeface.BOLD), startIndex, endIndex - 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            textView.text = spannable
        } else {
            textView.text = tipTextRaw
        }

        if (ServicesActivity.serviceType == GOOGLE_ASSISTANT) {
            // The PIN is masked again on every redraw.
            googlePinView.showPassword(false)
            // For this type only the PIN view is shown, not the tips row.
            layoutService.visibility = View.GONE
            // This returns before the listener is set, so a hidden PIN view gets no callbacks from
            // this call.
            if (!StartUpGooglePin.instance.isGoogleActivate || !StartUpGooglePin.hasGooglePinSupportedDevices()) {
                googlePinView.visibility = View.GONE
                return
            }
            // A locked secret shows BLOCKED whatever the current PIN type is.
            if (StartUpGooglePin.instance.isSecretLocked) {
                googlePinView.refreshView(GooglePinView.PinViewType.BLOCKED)
            } else {
                googlePinView.refreshView(EPSecretsManager.getInstance().currentPinType)
            }

            // The listener is replaced on every redraw. Each one captures the arguments of the
            // call that created it.
            googlePinView.listener = object : GooglePinView.GooglePinViewListener {
                override fun onInfoClicked() {
                    // Masks the PIN before leaving for ServicesGoogleSignFragment.
                    googlePinView.showPassword(false)
                    (activity as ServicesIntroActivity).goToFragment(ServicesGoogleSignFragment())
                }

                override fun onPinChanged(type: GooglePinView.PinViewType, strPin: String?) {

                    val fragment = this@ServicesIntroFragment
                    // PINs of three characters or fewer are ignored. For example, "123" does
                    // nothing, while "1234" goes on to create or update the secret.
                    if (strPin != null && strPin.length > 3) {
                        when(type) {
                            // Creates a SETUP secret of kind PIN_CODE, using "User" when the
                            // session has no user id. Whatever the result, the callback redraws
                            // the tips.
                            NOT_INITIALIZED -> EPSecretsManager.getInstance().startCreateSecret(Secret("SetupLabel", SessionManager.getInstance().userId ?: "User", "Google.smarthome", Secret.SecretTargetType.SETUP, "", "PIN_CODE",  strPin)) {
                                _,_ ->
                                fragment.setIllustratorTips(fragment.mGoogleLayout, fragment.mGoogleText, fragment.mGooglePinView)
                            }
                            INITIALIZED -> {
                                // Takes the first entry of setupSecret, changes its value in
                                // place, and sends it as an update.
                                val secret = EPSecretsManager.getInstance().setupSecret.first()
                                secret.secretValue = strPin
                                EPSecretsManager.getInstance().startUpdateSecret(secret) {
                                    ok, _ ->
                                    if (!ok && fragment.context != null) {
                                        AlertDialog.Builder(fragment.context!!)
                                                .setTitle(R.string.error)
                                                .setMessage(R.string.tahoma_view_execution_execution_js_states_5)
                                                .setNegativeButton(R.string.cancelbutton, null)
                                                .setCancelable(false)
                                                .create()
                                                .show()
                                    }
                                    // The tips are redrawn whether the update succeeded or failed.
                                    fragment.setIllustratorTips(fragment.mGoogleLayout, fragment.mGoogleText, fragment.mGooglePinView)
                                }
                            }
                            else -> {
                            }
                        }
                    }
                }

                override fun onButtonClicked(type: GooglePinView.PinViewType) {
                    // For INITIALIZED and NOT_INITIALIZED the button reveals the PIN. For BLOCKED
                    // it asks the setup manager to unlock the "Google.smarthome" action.
                    when (type) {
                        INITIALIZED, NOT_INITIALIZED -> {
                            googlePinView.showPassword(true)
                        }
                        BLOCKED -> {
                            // Refresh the lock status, then redraw the tips a second later
                            EPSetupManager.getInstance().startUnlockSecurityAction("Google.smarthome") {
                                StartUpGooglePin.instance.refreshBlockStatus()
                                // The delayed redraw uses the views passed into this call, not the
                                // fields.
                                Handler().postDelayed({ setIllustratorTips(layoutService, textView, googlePinView) }, 1000L)
                            }
                        }
                        else -> {
                        }
                    }
                }
            }


        } else {
            // Every type other than GOOGLE_ASSISTANT hides the PIN view, and its tips row stays
            // visible.
            googlePinView.visibility = View.GONE
        }
    }

    private fun setStep1(step1: TextView, imageView: ImageView) {
        val step1Id = when (ServicesActivity.serviceType) {
            GOOGLE_ASSISTANT -> R.string.service_intro_step_1_google_connexoon
            AMAZON_ALEXA -> R.string.service_intro_step_1_alexa
            IFTTT -> R.string.service_intro_step_1_ifttt
            else -> R.string.empty
        }
        step1.setText(step1Id)
        // The text and the icon share one listener, and it opens ServicesStepOneFragment for every
        // type.
        val listener = View.OnClickListener { (activity as ServicesIntroActivity).goToFragment(ServicesStepOneFragment()) }
        step1.setOnClickListener(listener)
        imageView.setOnClickListener(listener)

    }

    private fun setStep2(step2: TextView, imageView: ImageView) {
        val step2Id = when (ServicesActivity.serviceType) {
            // Both voice-assistant types share the same step 2 title.
            AMAZON_ALEXA -> R.string.service_voice_title
            GOOGLE_ASSISTANT -> R.string.service_voice_title
            IFTTT -> R.string.service_use_ifttt_title
            else -> R.string.empty
        }
        step2.setText(step2Id)
        val listener = View.OnClickListener {
            // IFTTT opens ServicesUseIftttFragment. Every other type, including unknown ones,
            // opens ServicesVoiceControlFragment.
            if (ServicesActivity.serviceType != IFTTT) {
                (activity as ServicesIntroActivity).goToFragment(ServicesVoiceControlFragment())
            } else {
                (activity as ServicesIntroActivity).goToFragment(ServicesUseIftttFragment())
            }
        }
        step2.setOnClickListener(listener)
        imageView.setOnClickListener(listener)


    }

}

/*
 * Lets the user edit a target closure position and flags for a positionable, lockable sliding
 * window, through a seek bar, a SlidingWindowWidget and open, close and aeration buttons, plus a
 * discrete-mode toggle. initializeWithAction must run before interaction: it loads state from the
 * action, or from the device when there is no action, and attaches the seek bar listener. Every
 * position change goes through onPositionChanged, which marks the view as touched, adjusts the
 * ventilation and lock indicators and notifies the parent TouchLinearLayout. getCommand and
 * getLabelActionGroup then read the widget position and the discrete and ventilation flags.
 */
package com.lorvivik.connexoon.alldevices.views

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.drarefen.epos.device.Device
import com.drarefen.epos.device.EPOSDevicesStates
import com.drarefen.epos.device.overkiz.PositionableAndLockableSlidingWindow
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.Command
import com.lorvivik.connexoon.R
import com.lorvivik.connexoon.alldevices.CPositionableAndLockableSlidingWindow
import com.lorvivik.connexoon.device.helper.DeviceHelper
import com.lorvivik.connexoon.device.interfaces.DeviceView
import com.lorvivik.connexoon.helper.PicassoHelper
import com.lorvivik.connexoon.interfaces.IDeviceViewListener
import com.lorvivik.drarefen.enums.SteerType
import com.lorvivik.drarefen.model.TouchLinearLayout
import com.lorvivik.drarefen.view.slidingwindow.SlidingWindowWidget

class PositionableSlidingWindowView : LinearLayout, DeviceView, SlidingWindowWidget.UnoWidgetListener {

    private var steerType = SteerType.SteerTypeExecution

    var isDiscrete = false
    var isSecuredVentilation = false
    /**
     * Gates getCommand; set by any button click or position change, so untouched views emit no
     * command.
     */
    private var isFirstTouchDone = false
    private lateinit var discrete: ImageView
    private lateinit var open: ImageView
    private lateinit var close: ImageView
    private lateinit var aeration: ImageView
    private lateinit var aerationIcon: ImageView
    private lateinit var lockIcon: ImageView
    private lateinit var discreteText: TextView
    private lateinit var slider: SeekBar

    private lateinit var slidingView: SlidingWindowWidget

    /**
     * The sliding widget holds the position; the seek bar and buttons only push values into it.
     */
    val position: Int
        get() = slidingView.position

    /**
     * Returns an empty list before the first touch, so an untouched view adds nothing to a group
     * of actions.
     */
    override fun getCommand(): ArrayList<Command?> {
        return if (!isFirstTouchDone) {
            arrayListOf()
        } else {
            val commandForPositionAndLinearSpeed =
                PositionableAndLockableSlidingWindow.getCommandForPositionAndLinearSpeed(
                    slidingView.position, isDiscrete
                )
            // With secured ventilation on, the "securedVentilation" overload replaces the numeric
            // position, which is computed but then unused.
            val command = if (isSecuredVentilation) PositionableAndLockableSlidingWindow.getCommandForPositionAndLinearSpeed(
                "securedVentilation", isDiscrete
            ) else commandForPositionAndLinearSpeed
            arrayListOf(command)
        }
    }

    /**
     * Unlike getCommand, this is not gated by the first touch and reflects the initial state too.
     */
    override fun getLabelActionGroup(): String? {
        return CPositionableAndLockableSlidingWindow.getCommandLabel(
            slidingView.position, isSecuredVentilation, isDiscrete
        )
    }

    /**
     * Delegates with null attributes so init still runs through the two-argument constructor.
     */
    constructor(context: Context) : this(context, null)


    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }


    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        init()
    }

    override fun clear() {}
    override fun consumeFirstTouch(consume: Boolean) {}
    override fun registerDeviceViewListener(listener: IDeviceViewListener) {}

    // The animated overload of setProgress is only available from API 24
    private fun setProgressCompat(seekBar: SeekBar, progress: Int, animate: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            slider.setProgress(progress, animate)
        } else {
            seekBar.progress = progress
        }
    }

    private fun init() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Attaching to this layout makes the inflated children findable below; every lateinit
        // field is assigned here before any other method uses it.
        inflater.inflate(R.layout.device_positionable_sliding_window_view, this, true)

        discrete = findViewById(R.id.img_discrete)
        discreteText = findViewById(R.id.txt_discrete)

        open = findViewById(R.id.img_open)
        close = findViewById(R.id.img_close)
        aeration = findViewById(R.id.img_air)
        aerationIcon = findViewById(R.id.image_ventilation)
        lockIcon = findViewById(R.id.image_lock)
        slider = findViewById(R.id.seekbar_position)

        // The tag mirrors the discrete state as 0 or 1 and is kept in step by setDiscreteChecked.
        discrete.tag = 0
        discrete.setOnClickListener {
            isFirstTouchDone = true
            isDiscrete = !isDiscrete
            setDiscreteChecked(isDiscrete)
            // The cast requires this view's direct parent to be a TouchLinearLayout; any other
            // parent throws here.
            DeviceHelper.setTouchNotify(parent as TouchLinearLayout)
        }
        discreteText.setOnClickListener {
            isFirstTouchDone = true
            isDiscrete = !isDiscrete
            setDiscreteChecked(isDiscrete)
            DeviceHelper.setTouchNotify(parent as TouchLinearLayout)
        }

        // Position 0 is fully open and 100 fully closed. Setting the seek bar in code reports
        // fromUser as false, so its listener does not call onPositionChanged a second time.
        open.setOnClickListener {
            setPosition(0)
            onPositionChanged(0)
            setProgressCompat(slider, 0, true)
        }
        open.isSelected = true
        close.setOnClickListener {
            setPosition(100)
            onPositionChanged(100)
            setProgressCompat(slider, 100, true)
        }
        close.isSelected = true

        // onPositionChanged runs first and leaves ventilation alone because the position equals
        // AERATION; the toggle after it turns ventilation on, and a second press turns it off
        // while staying at 90.
        aeration.setOnClickListener {
            isFirstTouchDone = true
            setPosition(AERATION)
            onPositionChanged(AERATION)
            setProgressCompat(slider, AERATION, true)
            setSecuredVentilationChecked(!isSecuredVentilation)
        }
        aeration.isSelected = true

        slidingView = findViewById(R.id.sliding_window)
        slidingView.registerListener(this)
        slidingView.drawArrow(false)
    }

    /**
     * Every branch assigns the same value, and no clamping happens here.
     */
    private fun setPosition(position: Int) {
        when (position) {
            0 -> {
                slidingView.position = 0
            }
            100 -> {
                slidingView.position = 100
            }
            else -> {
                slidingView.position = position
            }
        }
    }


    private fun setSecuredVentilationChecked(secure: Boolean) {
        isSecuredVentilation = secure
        // INVISIBLE keeps the icon's layout space, so the buttons do not shift.
        aerationIcon.visibility = if (secure) VISIBLE else INVISIBLE
        aeration.tag = if (secure) 1 else 0
    }

    private fun showLock(position: Int, lock: Boolean) {
        // The lock shows only when locked and at exactly 100; for example, a locked window at 99
        // hides it.
        lockIcon.visibility = if (lock && position == 100) VISIBLE else INVISIBLE
    }

    /**
     * Hides only the views; isSecuredVentilation keeps whatever value it had.
     */
    private fun hideSecuredVentilation() {
        aeration.visibility = INVISIBLE
        aerationIcon.visibility = INVISIBLE
    }

    private fun setDiscreteChecked(isChecked: Boolean) {
        isDiscrete = isChecked
        if (isChecked) {
            discrete.setTag(1)
            PicassoHelper.load(discrete, R.drawable.button_discrete_on)
            discreteText.setTextColor(Color.parseColor("#f18613"))
        } else {
            discrete.setTag(0)
            PicassoHelper.load(discrete, R.drawable.button_discrete_off)
            discreteText.setTextColor(Color.parseColor("#bdbcbc"))
        }
    }

    /**
     * Each value prefers the action and falls back to the device's current state when the action
     * is null. The steps run in order: discrete, ventilation, position, listener, widget, then
     * lock.
     */
    override fun initializeWithAction(device: Device, action: Action?, type: SteerType): View {
        steerType = type
        val positionableAndLockableSlidingWindow = device as PositionableAndLockableSlidingWindow
        // Discrete has no device-state fallback, so a null action always means non-discrete.
        isDiscrete = action?.let {
            positionableAndLockableSlidingWindow.isDiscreteFromAction(
                it
            )
        } ?: false
        setDiscreteChecked(isDiscrete)

        isSecuredVentilation = action?.let {
            positionableAndLockableSlidingWindow.isSecuredVentilationFromAction(it)
        }
            ?: (positionableAndLockableSlidingWindow.currentOpenClosedSecuredVentilationState == EPOSDevicesStates.OpenClosedVentilationState.SECURED_VENTILATION)

        setSecuredVentilationChecked(isSecuredVentilation)

        var position = 0
        // Secured ventilation overrides the stored position; a device reporting 40 while in
        // secured ventilation is shown at 90.
        if (isSecuredVentilation) {
            position = AERATION
        } else {
            position = action?.let {
                positionableAndLockableSlidingWindow.getClosurePositionFromAction(
                    it
                )
            } ?: positionableAndLockableSlidingWindow.currentClosurePosition
        }

        // The progress is set before the listener is attached, so loading the state does not count
        // as a first touch.
        setProgressCompat(slider, position, false)
        slider.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only drags by the user propagate; progress set from code is ignored.
                if (fromUser) {
                    setPosition(progress)
                    onPositionChanged(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        slidingView.intiWithPosition(position, false)

        if (!positionableAndLockableSlidingWindow.isSecuredVentilationEnabled) {
            hideSecuredVentilation()
        }

        // The icon is dimmed outside execution mode, and onPositionChanged restores full opacity
        // on the first user change.
        if (type !== SteerType.SteerTypeExecution) {
            aerationIcon.alpha = 0.5f
        }
        val lockedUnlocked: EPOSDevicesStates.LockStates? =
            action?.let { positionableAndLockableSlidingWindow.getLockedUnlockedFromAction(it) }
                ?: positionableAndLockableSlidingWindow.currentLockedUnlockedState
        // Uses the derived position, so a locked device loaded at AERATION hides the lock icon.
        showLock(position, lockedUnlocked == EPOSDevicesStates.LockStates.LOCKED)
        return this
    }

    companion object {
        /**
         * Closure position that the aeration button and secured-ventilation state map to.
         */
        const val AERATION = 90
    }

    /**
     * Called by the sliding widget as its listener and directly by the buttons and the seek bar
     * listener.
     */
    override fun onPositionChanged(position: Int) {
        isFirstTouchDone = true
        if (aerationIcon.alpha != 1.0f) {
            aerationIcon.alpha = 1.0f
        }
        // Moving anywhere other than 90 cancels secured ventilation, so getCommand falls back to
        // the numeric position.
        if (position != AERATION) {
            setSecuredVentilationChecked(false)
        }
        // After a user move, the lock icon appears whenever the position is 100, whatever lock
        // state was loaded.
        showLock(position, true)
        DeviceHelper.setTouchNotify(parent as TouchLinearLayout)
    }
}

/*
 * A custom RelativeLayout that inflates an image, a title, a description, an action button and a
 * row of four single-character PIN fields. refreshView reads the texts and the image from a
 * PinViewType and then reapplies the stored password flag. showPassword shows either the button or
 * the PIN row, never both. Typing in one field moves focus to the next one. Filling the fourth
 * field hides the keyboard and sends the joined PIN to the listener. All views are bound in
 * onFinishInflate, so refreshView and showPassword need it to have run first.
 */
package com.lorvivik.connexoon.fragments.services

import android.content.Context
import android.graphics.Typeface
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import com.lorvivik.connexoon.R

/**
 * The class is its own click listener, but that listener is set only on the action button.
 */
class GooglePinView : RelativeLayout, View.OnClickListener {

	private lateinit var image: ImageView
	private lateinit var title: TextView
	private lateinit var description: TextView
	private lateinit var button: Button

	private lateinit var why: TextView
	private lateinit var passwordLayout: LinearLayout
	private lateinit var ps1: EditText
	private lateinit var ps2: EditText
	private lateinit var ps3: EditText
	private lateinit var ps4: EditText

	/**
	 * Holds the last state given to refreshView; it is passed back with every listener callback so
	 * the host knows which state a PIN or click belongs to.
	 */
	private var type = PinViewType.NOT_INITIALIZED
	/**
	 * Kept so that refreshView can reapply the current visibility. It starts false, so the first
	 * refresh shows the button and empties the fields.
	 */
	private var showPassword = false

	/**
	 * Each callback goes through a safe call, so events raised while no listener is set are
	 * dropped.
	 */
	var listener: GooglePinViewListener? = null

	constructor(context: Context) : super(context) {
		init(context)
	}

	constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
		init(context)
	}

	constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
		init(context)
	}

	/**
	 * All three constructors route here; attachToRoot is true, so the layout's children become
	 * direct children of this view.
	 */
	private fun init(context: Context) {
		val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
		layoutInflater.inflate(R.layout.view_google_pin, this, true)
	}

	override fun onFinishInflate() {
		super.onFinishInflate()
		image = findViewById(R.id.img)
		title = findViewById(R.id.title)
		description = findViewById(R.id.description)
		button = findViewById(R.id.button)

		why = findViewById(R.id.why)
		passwordLayout = findViewById(R.id.password)
		ps1 = findViewById(R.id.ps_1)
		ps2 = findViewById(R.id.ps_2)
		ps3 = findViewById(R.id.ps_3)
		ps4 = findViewById(R.id.ps_4)

		// A null transformation removes any masking set in the layout, so the characters show as
		// typed.
		ps1.transformationMethod = null
		ps2.transformationMethod = null
		ps3.transformationMethod = null
		ps4.transformationMethod = null

		ps1.addTextChangedListener(textWatcher1)
		ps2.addTextChangedListener(textWatcher2)
		ps3.addTextChangedListener(textWatcher3)
		ps4.addTextChangedListener(textWatcher4)

		// One shared key listener serves all four fields.
		ps1.setOnKeyListener(keyLister)
		ps2.setOnKeyListener(keyLister)
		ps3.setOnKeyListener(keyLister)
		ps4.setOnKeyListener(keyLister)

		button.setOnClickListener(this)
		underlineWhyText()

		refreshView(PinViewType.NOT_INITIALIZED)
	}

	/**
	 * Each enum constant carries the four resource ids used below. Calling showPassword with the
	 * stored flag repeats its side effects, so when the row is hidden, any partly typed PIN is
	 * cleared.
	 */
	fun refreshView(type: PinViewType) {
		this.type = type

		image.setImageResource(type.image)
		title.setText(type.title)
		description.setText(type.description)
		button.setText(type.buttonTxt)

		showPassword(showPassword)
	}

	/**
	 * The first three watchers form a chain. A non-empty field passes focus to the next, for
	 * example typing 7 in ps1 focuses ps2. An emptied field moves nothing.
	 */
	private val textWatcher1: TextWatcher = object : TextWatcher {
		override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
		override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
		override fun afterTextChanged(s: Editable?) {
			if (s.toString().isNotEmpty()) {
				ps2.requestFocus()
			}
		}
	}
	private val textWatcher2: TextWatcher = object : TextWatcher {
		override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
		override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
		override fun afterTextChanged(s: Editable?) {
			if (s.toString().isNotEmpty()) {
				ps3.requestFocus()
			}
		}
	}
	private val textWatcher3: TextWatcher = object : TextWatcher {
		override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
		override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
		override fun afterTextChanged(s: Editable?) {
			if (s.toString().isNotEmpty()) {
				ps4.requestFocus()
			}
		}
	}
	/**
	 * The last field ends entry: it drops focus, hides the soft keyboard through the field's
	 * window token, and then reports the PIN.
	 */
	private val textWatcher4: TextWatcher = object : TextWatcher {
		override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
		override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
		override fun afterTextChanged(s: Editable?) {
			if (s.toString().isNotEmpty()) {
				ps4.clearFocus()
				val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
				imm.hideSoftInputFromWindow(ps4.windowToken, 0)

				notifyPin()
			}
		}
	}
	/**
	 * Runs for every delete-key event in any field, whether key down or key up. Returning false
	 * leaves the event unconsumed, so the field still handles it.
	 */
	private val keyLister = object : OnKeyListener {
		override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
			if (keyCode == KeyEvent.KEYCODE_DEL) {
				clearFields()
				ps1.requestFocus()
			}
			return false
		}
	}

	/**
	 * Emptying a field fires its watcher, but empty text causes no focus move and no notifyPin.
	 */
	private fun clearFields() {
		ps4.setText("")
		ps3.setText("")
		ps2.setText("")
		ps1.setText("")
	}

	private fun notifyPin() {
		// Joins the four fields in order, so 1, 2, 3, 4 gives "1234". The type sent is the one
		// current when the fourth field filled.
		listener?.onPinChanged(type, "" + ps1.text + ps2.text + ps3.text + ps4.text)
	}

	fun showPassword(show: Boolean) {
		showPassword = show

		// The button and the PIN row are mutually exclusive: showing one hides the other.
		button.visibility = if (show) GONE else VISIBLE
		passwordLayout.visibility = if (showPassword) VISIBLE else GONE
		if (showPassword) {
			// Focuses the row first and then its first field, so entry starts at ps1.
			passwordLayout.requestFocus()
			ps1.requestFocus()
		} else {
			clearFields()
		}
	}

	override fun onClick(v: View?) {
		if (v?.id == R.id.button) {
			listener?.onButtonClicked(type)
		}
	}

	/**
	 * Underlines and bolds the "why password" text and makes it clickable.
	 */
	private fun underlineWhyText() {
		val text = context.getString(R.string.service_google_assistant_why_password)
		val spanString = SpannableString(text)
		spanString.setSpan(UnderlineSpan(), 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
		spanString.setSpan(StyleSpan(Typeface.BOLD), 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

		// The clickable span covers the whole string, so a tap anywhere on it calls onInfoClicked.
		spanString.setSpan(object : ClickableSpan() {
			override fun onClick(textView: View) {
				listener?.onInfoClicked()
			}
		}, 0, text.length, 0)
		// Without LinkMovementMethod, the TextView does not pass taps to ClickableSpan.
		why.movementMethod = LinkMovementMethod.getInstance()
		why.text = spanString
	}

	interface GooglePinViewListener {
		fun onPinChanged(type: PinViewType, pin: String?)
		fun onButtonClicked(type: PinViewType)
		fun onInfoClicked()
	}

	/**
	 * Arguments are title, description, button text and image in that order. NOT_INITIALIZED and
	 * INITIALIZED share the title and image, while BLOCKED uses its own.
	 */
	enum class PinViewType(@StringRes val title: Int, @StringRes val description: Int, @StringRes val buttonTxt: Int, @DrawableRes val image: Int) {
		NOT_INITIALIZED(R.string.google_pin_title_security, R.string.google_pin_description_define_password, R.string.google_pin_action_set_password, R.drawable.ic_round_blue_key),
		INITIALIZED(R.string.google_pin_title_security, R.string.google_pin_description_password_set, R.string.google_pin_action_change_password, R.drawable.ic_round_blue_key),
		BLOCKED(R.string.google_pin_title_blocked, R.string.google_pin_description_blocked, R.string.service_google_assistant_unlock, R.drawable.ic_round_blue)
	}
}

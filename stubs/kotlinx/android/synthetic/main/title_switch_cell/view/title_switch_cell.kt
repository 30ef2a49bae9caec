// Stand-in for the view accessors that the removed Kotlin Android Extensions plugin generated from layout
// title_switch_cell (kotlinx.android.synthetic): only the views this app reads.
package kotlinx.android.synthetic.main.title_switch_cell.view

import android.view.View
import android.widget.TextView
import buzz.android.myfox.com.reusablecomponent.R
import com.lorvivik.ui.component.common.QuietSwitchCompat

val View.tscTitle: TextView get() = findViewById(R.id.tscTitle)
val View.tscSubtitle: TextView get() = findViewById(R.id.tscSubtitle)
val View.tscSwitchRight: QuietSwitchCompat get() = findViewById(R.id.tscSwitchRight)

// Stand-in for the view accessors that the removed Kotlin Android Extensions plugin generated from layout
// illustration_description (kotlinx.android.synthetic): only the views this app reads.
package kotlinx.android.synthetic.main.illustration_description.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import buzz.android.myfox.com.reusablecomponent.R

val View.illustrationDescriptionTitle: TextView get() = findViewById(R.id.illustrationDescriptionTitle)
val View.illustrationDescriptionImg: ImageView get() = findViewById(R.id.illustrationDescriptionImg)
val View.illustrationDescriptionText: TextView get() = findViewById(R.id.illustrationDescriptionText)
val View.illustrationDescriptionTextBold: TextView get() = findViewById(R.id.illustrationDescriptionTextBold)
val View.illustrationDescriptionBtnPrimary: TextView get() = findViewById(R.id.illustrationDescriptionBtnPrimary)
val View.illustrationDescriptionBtnSecondary: TextView get() = findViewById(R.id.illustrationDescriptionBtnSecondary)

/*
 * Hosts the services intro flow inside one frame. onCreate clears forceShow and loads
 * ServicesIntroFragment through goToFragment. It also wires the on-screen back button to the same
 * handling as the system back key. Every goToFragment call adds a back stack entry, so back pops
 * fragments until only the first remains and then finishes the activity.
 */
package com.lorvivik.connexoon.activities.services

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageButton
import com.drarefen.epos.agent.EPOSAgent
import com.lorvivik.connexoon.R
import com.lorvivik.connexoon.extension.slideFragment
import com.lorvivik.connexoon.fragments.ConnexoonFragment
import com.lorvivik.connexoon.fragments.services.ServicesIntroFragment

class ServicesIntroActivity : ServicesActivity() {

    private val mainFrame: FrameLayout by bind(R.id.frame_content)
    private val backButton: ImageButton by bind(R.id.back)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_service_intro)

        forceShow = false

        goToFragment(ServicesIntroFragment())
        backButton.setOnClickListener { onBackPressed() }
    }

    override fun onResume() {
        super.onResume()
        EPOSAgent.appIsInForeground()
    }

    override fun onPause() {
        super.onPause()
        EPOSAgent.appIsInBackground()
    }


    /**
     * slideFragment is applied before replace so the transition animations cover this replacement.
     * Each call adds one unnamed back stack entry.
     */
    fun goToFragment(fragment: ConnexoonFragment) {
        supportFragmentManager.beginTransaction().apply {
            slideFragment()
            replace(mainFrame.id, fragment)
            addToBackStack(null)
        }.commit()
    }

    override fun onBackPressed() {

        // With only the intro fragment on the stack, the count is 1, so the activity finishes
        // instead of popping to an empty frame. With one more fragment, the count is 2, and back
        // returns to the intro.
        if (supportFragmentManager.backStackEntryCount <= 1) {
            finish()
        } else {
            supportFragmentManager.popBackStack()
        }
    }

}

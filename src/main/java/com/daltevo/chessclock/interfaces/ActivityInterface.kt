/*
 * Declares host callbacks for swapping the shown fragment and showing an interstitial.
 */
package com.daltevo.chessclock.interfaces

import androidx.fragment.app.Fragment

interface ActivityInterface {

    fun replaceFragment(frag: Fragment)
    fun showInterstitial()
}

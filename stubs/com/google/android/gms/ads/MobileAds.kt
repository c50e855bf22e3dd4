// Stand-in for the ad service's SDK, which is not rebuilt here: only the members that MainActivity
// calls. It serves no real ads; see README.md.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {

    @JvmStatic
    fun initialize(context: Context, listener: () -> Unit) {
        listener()
    }
}

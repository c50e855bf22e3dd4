// Stand-in for the ad service's SDK, which is not rebuilt here: a request carries nothing.
package com.google.android.gms.ads

class AdRequest private constructor() {

    class Builder {
        fun build() = AdRequest()
    }
}

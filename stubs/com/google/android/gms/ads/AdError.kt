// Stand-in for the ad service's SDK, which is not rebuilt here: the errors its callbacks take.
package com.google.android.gms.ads

open class AdError(val code: Int, val message: String)

class LoadAdError(code: Int, message: String) : AdError(code, message)

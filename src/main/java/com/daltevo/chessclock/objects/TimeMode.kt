/*
 * Holds a time control's seconds and bonus, and builds a clock-style title when the given one is
 * empty.
 */
package com.daltevo.chessclock.objects

import android.text.format.DateUtils

data class TimeMode(

    val id: Int,
    var title: String,
    var seconds: Int,
    var bonus: Int

) {
    init {
        if (title.isEmpty()) setTitle()
    }

    fun setTitle() {

        title =

            when {
                // For example, 45 gives "00:45", 5 gives "00:05", and 90 falls through to
                // formatElapsedTime as "01:30".
                seconds in 10..59 -> "00:$seconds"
                seconds < 10 -> "00:0$seconds"
                else -> DateUtils.formatElapsedTime(seconds.toLong())
            }
    }
}

/*
 * Tracks one side's remaining seconds, per-move bonus and running flag, and can restore the start
 * time it was set to.
 */
package com.daltevo.chessclock.objects

class Clock {

    var timeInSeconds = 0
        private set
    var timeBonus = 0
    var isRunning = false

    private var startInSeconds: Int = 0


    fun removeSeconds(seconds: Int) {

        // A subtraction that would go below zero is skipped entirely: with 5 left, removing 8
        // keeps 5.
        if (timeInSeconds - seconds >= 0) timeInSeconds -= seconds
    }

    fun addBonus() {

        timeInSeconds += timeBonus
    }

    fun setStartTimeInSeconds(seconds: Int) {
        startInSeconds = seconds
        timeInSeconds = seconds
    }


    fun resetClock() {

        timeInSeconds = startInSeconds
        isRunning = false
    }

    fun isLowOnTime(): Boolean {

        return timeInSeconds < 60
    }
}

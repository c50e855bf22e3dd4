package com.daltevo.chessclock.objects

class Clock {

    var timeInSeconds = 0
        private set
    var timeBonus = 0
    @get:JvmName("getIsRunning")
    @set:JvmName("setIsRunning")
    var isRunning = false

    private var startInSeconds: Int = 0


    fun removeSeconds(v: Int) {

        // A removal that would go below zero is skipped entirely, so 5 left minus 10 stays 5.
        if (timeInSeconds - v >= 0) timeInSeconds -= v
    }

    fun addBonus() {

        timeInSeconds += timeBonus
    }

    fun setStartTimeInSeconds(v: Int) {
        startInSeconds = v
        timeInSeconds = v
    }


    fun resetClock() {

        timeInSeconds = startInSeconds
        isRunning = false
    }

    fun isLowOnTime(): Boolean {

        return timeInSeconds < 60
    }
}

/*
 * Runs a two-player chess clock screen in which each player taps their own half of the layout to
 * end their turn. A tap stops that player's Clock, starts the opponent's, and adds the bonus when
 * a clock was already running. A Runnable on a main-looper Handler takes one second per tick from
 * whichever clock is running, recolors it when low on time, and ends the game when either clock
 * reaches zero. The start/pause and stop buttons and onStop all work through the shared isPaused
 * and isGameOver flags and the Handler's queued callbacks. Start time and bonus come from the
 * default shared preferences.
 */
package com.daltevo.chessclock.fragments

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import com.daltevo.chessclock.R
import com.daltevo.chessclock.interfaces.ActivityInterface
import com.daltevo.chessclock.objects.Clock

class ClockFragment : Fragment(R.layout.fragment_clock) {
    private lateinit var activityListener: ActivityInterface
    private lateinit var clP1Body: ConstraintLayout
    private lateinit var clP2Body: ConstraintLayout
    private lateinit var tvClock1: TextView
    private lateinit var tvClock2: TextView
    private lateinit var btnStart: ImageButton
    private lateinit var btnStop: ImageButton
    private var handler: Handler? = null
    private val clockDecrement: Long = 1000
    private val firstClock = Clock()
    private val secondClock = Clock()
    private var isGameOver = false
    private var isPaused = false
    private var movesCount = 0


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The host activity must implement ActivityInterface, or this cast throws
        // ClassCastException.
        activityListener = context as ActivityInterface
        clP1Body = view.findViewById(R.id.p1)
        // Turns player 1's half 180 degrees, so its content appears upside down relative to player
        // 2's half.
        clP1Body.rotation = 180f
        clP2Body = view.findViewById(R.id.p2)
        movesCount = 0

        btnStop = view.findViewById(R.id.ib_stop_clock)
        val btnSettings = view.findViewById<ImageButton>(R.id.ib_settings)
        btnStart = view.findViewById(R.id.ib_start_pause_clock)

        // Both halves contain a view with id tv_clock, so each lookup is scoped to its own body to
        // get the right one.
        tvClock1 = clP1Body.findViewById(R.id.tv_clock)
        tvClock2 = clP2Body.findViewById(R.id.tv_clock)

        // Bound to the main looper so that runTimer updates views on the UI thread.
        handler = Handler(Looper.getMainLooper())
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        // When nothing is stored, each clock starts at 600 seconds (shown as 10:00) with a bonus
        // of 0.
        firstClock.setStartTimeInSeconds(preferences.getInt(getString(R.string.prefs_seconds), 600))
        firstClock.timeBonus = preferences.getInt(getString(R.string.prefs_bonus), 0)
        secondClock.setStartTimeInSeconds(preferences.getInt(getString(R.string.prefs_seconds), 600))
        secondClock.timeBonus = preferences.getInt(getString(R.string.prefs_bonus), 0)
        colorPausedClock(clP1Body)
        colorPausedClock(clP2Body)

        updateClockText()
        updateIncrementText()

        // If a clock is already running and the game is not paused, the tapping player gets the
        // bonus. Otherwise this tap is the first move or a resume from pause, so startClock runs
        // first. On the first tap neither clock is running yet, so the enableClock below is what
        // starts the opponent's clock.
        clP1Body.setOnClickListener {
            if (isClockRunning() && !isPaused) {
                firstClock.addBonus()
            } else {
                startClock()
            }
            disableClock(clP1Body, firstClock)
            enableClock(clP2Body, secondClock)
            updateClockText()
            // One shared counter for taps on either half, shown on both halves.
            movesCount++
            updateMovesText()
        }
        clP2Body.setOnClickListener {
            if (isClockRunning() && !isPaused) {
                secondClock.addBonus()
            } else {
                startClock()
            }
            disableClock(clP2Body, secondClock)
            enableClock(clP1Body, firstClock)
            updateClockText()
            movesCount++
            updateMovesText()
        }
        // Stays disabled until startClock enables it, so a reset is offered only after play has
        // begun.
        btnStop.isEnabled = false
        btnStop.setOnClickListener {
            resetClock()
            showAd()
        }

        btnStart.setOnClickListener {
            if (!isPaused) {
                pauseClock()
            } else {
                startClock()
            }
        }
        btnSettings.setOnClickListener { activityListener.replaceFragment(ClockSettingsFragment()) }
    }


    // Ticks the running clock down once per clockDecrement and reschedules itself.
    private val runTimer: Runnable = object : Runnable {
        override fun run() {
            try {
                if (!isGameOver) {
                    if (firstClock.isRunning) {
                        firstClock.removeSeconds(1)
                        if (firstClock.isLowOnTime()) {
                            colorLowTimeClock(clP1Body)
                        }
                    } else if (secondClock.isRunning) {
                        secondClock.removeSeconds(1)
                        if (secondClock.isLowOnTime()) {
                            colorLowTimeClock(clP2Body)
                        }
                    }
                    updateClockText()
                    // Checked after the text update, so a clock that has just reached 0 shows
                    // 00:00.
                    if (isTimeUp()) {
                        gameOver()
                    }
                }
            } finally {
                handler?.postDelayed(this, clockDecrement)
            }
        }
    }


    // True once either clock has reached zero.
    private fun isTimeUp(): Boolean {
        return (firstClock.timeInSeconds == 0 || secondClock.timeInSeconds == 0)
    }

    /**
     * Disables both halves so no further turn switches happen. The stop button stays enabled and
     * can still reset the game.
     */
    private fun gameOver() {
        isGameOver = true
        handler?.removeCallbacks(runTimer)
        btnStart.visibility = View.INVISIBLE
        clP1Body.isEnabled = false
        clP2Body.isEnabled = false
        showAd()
    }

    private fun showAd() {
        activityListener.showInterstitial()
    }

    private fun isClockRunning(): Boolean {
        return (firstClock.isRunning || secondClock.isRunning)
    }

    /**
     * Re-enables whichever clock still had isRunning set when play was paused, so that turn
     * resumes. The first second is taken one clockDecrement after this call, not straight away.
     */
    private fun startClock() {
        if (firstClock.isRunning) {
            enableClock(clP1Body, firstClock)
        } else if (secondClock.isRunning) {
            enableClock(clP2Body, secondClock)
        }
        isPaused = false
        btnStart.visibility = View.VISIBLE
        btnStart.isEnabled = true
        btnStart.setImageResource(R.drawable.outline_pause_black_48)
        btnStop.isEnabled = true
        handler?.postDelayed(runTimer, clockDecrement)
    }

    /**
     * isRunning is left unchanged here, so startClock can tell whose turn to resume; removing
     * runTimer stops the ticks.
     */
    private fun pauseClock() {
        if (firstClock.isRunning) {
            colorPausedClock(clP1Body)
        } else if (secondClock.isRunning) {
            colorPausedClock(clP2Body)
        }
        isPaused = true
        btnStart.setImageResource(R.drawable.baseline_play_arrow_black_48)
        handler?.removeCallbacks(runTimer)
    }

    /**
     * Calling pauseClock leaves isPaused true, so after a reset the next tap on a half goes
     * through startClock instead of adding a bonus.
     */
    private fun resetClock() {
        isGameOver = false
        movesCount = 0
        updateMovesText()
        pauseClock()
        colorPausedClock(clP1Body)
        colorPausedClock(clP2Body)
        btnStart.visibility = View.INVISIBLE
        btnStart.isEnabled = false
        btnStop.isEnabled = false
        clP1Body.isEnabled = true
        clP2Body.isEnabled = true
        firstClock.resetClock()
        secondClock.resetClock()
        updateClockText()
    }


    /**
     * formatElapsedTime gives M:SS or H:MM:SS; for example, 600 seconds becomes "10:00" and 3725
     * becomes "1:02:05".
     */
    private fun updateClockText() {
        tvClock1.text = DateUtils.formatElapsedTime(firstClock.timeInSeconds.toLong())
        tvClock2.text = DateUtils.formatElapsedTime(secondClock.timeInSeconds.toLong())
    }

    private fun updateMovesText() {
        clP1Body.findViewById<TextView>(R.id.tv_moves).text = movesCount.toString()
        clP2Body.findViewById<TextView>(R.id.tv_moves).text = movesCount.toString()
    }

    private fun updateIncrementText() {
        clP1Body.findViewById<TextView>(R.id.tv_increment).text = firstClock.timeBonus.toString()
        clP2Body.findViewById<TextView>(R.id.tv_increment).text = secondClock.timeBonus.toString()
    }

    /**
     * Clearing isRunning is what makes runTimer skip this clock.
     */
    private fun disableClock(body: View, clock: Clock) {
        changeClockColor(body, R.color.background_disabled, R.color.text_disabled)
        body.isEnabled = false
        if (clock.isRunning) clock.isRunning = false
    }

    /**
     * The low-time colors take priority over the normal enabled colors. Setting isRunning makes
     * runTimer count this clock down.
     */
    private fun enableClock(body: View, clock: Clock) {
        if (clock.isLowOnTime()) {
            colorLowTimeClock(body)
        } else {
            changeClockColor(body, R.color.background_enabled, R.color.text_enabled)
        }
        body.isEnabled = true
        if (!clock.isRunning) clock.isRunning = true
    }

    private fun colorPausedClock(body: View) {
        changeClockColor(body, R.color.background_paused, R.color.text_paused)
    }

    private fun colorLowTimeClock(body: View) {
        changeClockColor(body, R.color.background_low_time, R.color.text_low_time)
    }

    /**
     * Mode SRC makes the filter replace the background's pixels with the solid color instead of
     * blending with them.
     */
    private fun changeClockColor(body: View, bgColor: Int, txtColor: Int) {
        body.background.colorFilter = PorterDuffColorFilter(ResourcesCompat.getColor(
            resources,
            bgColor,
            null),
            PorterDuff.Mode.SRC
        )
        body.findViewById<TextView>(R.id.tv_clock)
            .setTextColor(ResourcesCompat.getColor(resources, txtColor, null))

        val tvMoves = body.findViewById<TextView>(R.id.tv_moves)
        tvMoves.setTextColor(ResourcesCompat.getColor(resources, txtColor, null))
        // Index 0 of compoundDrawablesRelative is the start-side drawable and may be null, hence
        // the safe call. The tint list is cleared before a single tint color is set.
        tvMoves.compoundDrawablesRelative.getOrNull(0)?.setTintList(null)
        tvMoves.compoundDrawablesRelative.getOrNull(0)?.setTint(ResourcesCompat.getColor(
            resources,
            txtColor,
            null))

        val tvIncrement = body.findViewById<TextView>(R.id.tv_increment)
        tvIncrement.setTextColor(ResourcesCompat.getColor(resources, txtColor, null))
        tvIncrement.compoundDrawablesRelative.getOrNull(0)?.setTintList(null)
        tvIncrement.compoundDrawablesRelative.getOrNull(0)?.setTint(ResourcesCompat.getColor(
            resources,
            txtColor,
            null))
    }

    /**
     * Pauses when the fragment stops, so the clock is not kept ticking on the Handler while the
     * screen is not shown.
     */
    override fun onStop() {
        super.onStop()
        pauseClock()
    }
}

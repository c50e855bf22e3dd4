/*
 * Drives the clock screen through a launched MainActivity, advancing the main looper with idle and
 * tapping views with tap. It then reads each half's clock, move and increment texts. Time controls
 * are put in default shared preferences before launch, and ad events show when a game end or reset
 * displays a due interstitial. The last two tests check Clock and TimeMode directly, without an
 * activity.
 */
package com.daltevo.chessclock

import android.view.View
import android.widget.GridView
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.preference.PreferenceManager
import com.daltevo.chessclock.objects.Clock
import com.daltevo.chessclock.objects.TimeMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ClockScreenTest {

    /**
     * Reads the same child view from each half, always in p1, p2 order, so every expected list is
     * written that way.
     */
    private fun MainActivity.clocks() = listOf(text(R.id.p1, R.id.tv_clock), text(R.id.p2, R.id.tv_clock))
    private fun MainActivity.moves() = listOf(text(R.id.p1, R.id.tv_moves), text(R.id.p2, R.id.tv_moves))
    private fun MainActivity.enabled(id: Int) = findViewById<View>(id).isEnabled
    /**
     * Returns the resource id the start/pause button's current drawable came from, which tells the
     * play icon from the pause icon.
     */
    private fun MainActivity.icon() =
        shadowOf(findViewById<ImageButton>(R.id.ib_start_pause_clock).drawable).createdFromResId

    /**
     * Uses commit rather than apply, so the values are written before the next launch reads them.
     */
    private fun saveTimeControl(seconds: Int, bonus: Int) {
        val app = RuntimeEnvironment.getApplication()
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putInt(app.getString(R.string.prefs_seconds), seconds)
            .putInt(app.getString(R.string.prefs_bonus), bonus).commit()
    }

    @Test
    fun startsOnTheClockScreenWithTenMinutesOnBothClocks() {
        val activity = launch().get()
        assertEquals(listOf("10:00", "10:00"), activity.clocks())
        // The default ten-minute control carries no bonus.
        assertEquals("0", activity.text(R.id.p2, R.id.tv_increment))
    }

    @Test
    fun playsAGameUntilAFlagFalls() {
        saveTimeControl(62, 3)
        val activity = launch().get()
        idle(300_000) // the ad falls due, so the game over's showInterstitial shows it
        assertEquals(listOf("01:02", "01:02"), activity.clocks())
        assertEquals("3", activity.text(R.id.p1, R.id.tv_increment))

        activity.tap(R.id.p1) // starts the other side's clock, with no bonus
        assertFalse(activity.enabled(R.id.p1))
        assertTrue(activity.enabled(R.id.p2))
        // 2.52 s of running takes two whole seconds off 62, giving 01:00.
        idle(2_500)
        assertEquals(listOf("01:02", "01:00"), activity.clocks())

        activity.tap(R.id.p2) // bonus, then the other clock runs
        // The bonus of 3 lands on the clock that just moved: 60 + 3 = 63, shown as 01:03.
        assertEquals(listOf("01:02", "01:03"), activity.clocks())
        assertEquals(listOf("2", "2"), activity.moves())
        idle(3_000)
        // Under a minute left, p1's time is drawn in the low-time colour.
        assertEquals(listOf("00:59", "01:03"), activity.clocks())
        val lowTime = ResourcesCompat.getColor(activity.resources, R.color.text_low_time, null)
        assertEquals(lowTime, activity.findViewById<View>(R.id.p1)
            .findViewById<TextView>(R.id.tv_clock).currentTextColor)

        // 59 s remain, so 62 s runs p1 out. The game then ends: both halves are disabled, the
        // start/pause button is hidden and the due ad is shown.
        idle(62_000)
        assertEquals(listOf("00:00", "01:03"), activity.clocks())
        assertFalse(activity.enabled(R.id.p1))
        assertFalse(activity.enabled(R.id.p2))
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.ib_start_pause_clock).visibility)
        assertEquals(listOf("load", "show", "load"), adEvents())
        // A fallen flag leaves both clocks stopped.
        idle(5_000)
        assertEquals(listOf("00:00", "01:03"), activity.clocks())
    }

    @Test
    fun pausesAndResumesAndPausesWhenTheScreenIsLeft() {
        val controller = launch()
        val activity = controller.get()
        activity.tap(R.id.p1)
        // The expected values count whole seconds only: 3.52 s gives 09:57, and after the pause
        // 2.52 s more gives 09:55.
        idle(3_500)
        activity.tap(R.id.ib_start_pause_clock)
        assertEquals(R.drawable.baseline_play_arrow_black_48, activity.icon())
        idle(5_000)
        assertEquals("09:57", activity.text(R.id.p2, R.id.tv_clock))

        activity.tap(R.id.ib_start_pause_clock)
        assertEquals(R.drawable.outline_pause_black_48, activity.icon())
        idle(2_500)
        assertEquals("09:55", activity.text(R.id.p2, R.id.tv_clock))

        // Leaving the screen pauses the running clock, and coming back does not resume it. The
        // time stays 09:55 and the play icon stays shown.
        controller.pause().stop()
        idle(5_000)
        controller.restart().start().resume()
        idle(5_000)
        assertEquals("09:55", activity.text(R.id.p2, R.id.tv_clock))
        assertEquals(R.drawable.baseline_play_arrow_black_48, activity.icon())
    }

    @Test
    fun resetPutsBothClocksBack() {
        val activity = launch().get()
        assertFalse(activity.enabled(R.id.ib_stop_clock))
        // Makes the ad due, so the reset below is expected to show it.
        idle(300_000)
        activity.tap(R.id.p1)
        idle(3_000)
        activity.tap(R.id.p2)
        assertTrue(activity.enabled(R.id.ib_stop_clock))

        activity.tap(R.id.ib_stop_clock)
        assertEquals(listOf("10:00", "10:00"), activity.clocks())
        assertEquals(listOf("0", "0"), activity.moves())
        assertTrue(activity.enabled(R.id.p1))
        assertTrue(activity.enabled(R.id.p2))
        assertFalse(activity.enabled(R.id.ib_stop_clock))
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.ib_start_pause_clock).visibility)
        assertEquals(listOf("load", "show", "load"), adEvents())
        idle(2_000)
        assertEquals(listOf("10:00", "10:00"), activity.clocks())
    }

    @Test
    fun opensSettingsAndComesBackWithTheChosenTimeControl() {
        val activity = launch().get()
        activity.tap(R.id.p1)
        idle(3_000)
        activity.tap(R.id.ib_settings)
        val grid = activity.findViewById<GridView>(R.id.gv_time_picker)
        // Grid position 4 holds the 3|2 preset.
        grid.getChildAt(4).findViewById<View>(R.id.btn_1).performClick() // 3|2
        idle(0)
        activity.tap(R.id.ib_back_arrow)
        // Choosing a time control restarts the game with it, clearing the moves.
        assertEquals(listOf("03:00", "03:00"), activity.clocks())
        assertEquals("2", activity.text(R.id.p1, R.id.tv_increment))
        assertEquals(listOf("0", "0"), activity.moves())
    }

    @Test
    fun clockSkipsARemovalBelowZeroAndAddsItsBonusAndResets() {
        val clock = Clock()
        clock.setStartTimeInSeconds(5)
        // A removal larger than the time left is ignored rather than clamped to zero.
        clock.removeSeconds(10)
        assertEquals(5, clock.timeInSeconds)
        clock.removeSeconds(5)
        assertEquals(0, clock.timeInSeconds)
        clock.timeBonus = 3
        clock.addBonus()
        assertEquals(3, clock.timeInSeconds)
        clock.isRunning = true
        // Resetting goes back to the start time, dropping the earlier bonus, and stops the clock.
        clock.resetClock()
        assertEquals(5, clock.timeInSeconds)
        assertFalse(clock.isRunning)
    }

    @Test
    fun timeModeTitlesFollowTheSeconds() {
        // The title is the third argument as zero-padded minutes and seconds, so 330 gives 05:30,
        // whatever string is passed second.
        assertEquals("00:05", TimeMode(10, "", 5, 0).title)
        assertEquals("00:42", TimeMode(10, "", 42, 0).title)
        assertEquals("05:30", TimeMode(10, "", 330, 0).title)
    }
}

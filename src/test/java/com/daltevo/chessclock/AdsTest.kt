/*
 * Checks when interstitial ads are shown: only foreground time counts toward a five-minute due
 * time, and a due ad appears at a reset. Each "show" is followed by a fresh "load".
 */
package com.daltevo.chessclock

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdsTest {

    /**
     * Starting a game and then resetting it is the moment a due ad is expected to appear.
     */
    private fun MainActivity.reset() {
        tap(R.id.p1)
        tap(R.id.ib_stop_clock)
    }

    @Test
    fun showsAnInterstitialAfterFiveMinutesOfForegroundTime() {
        val controller = launch()
        val activity = controller.get()
        assertEquals(listOf("load"), adEvents())
        idle(240_000)
        activity.reset()
        assertEquals(listOf("load"), adEvents())

        // Ten minutes spent stopped must add nothing toward the due time.
        controller.pause().stop()
        idle(600_000)
        controller.restart().start().resume()
        activity.reset()
        assertEquals(listOf("load"), adEvents())

        // 240 s plus 61 s of foreground time passes 300 s, so this reset shows an ad and loads the
        // next.
        idle(61_000)
        activity.reset()
        assertEquals(listOf("load", "show", "load"), adEvents())

        // The count restarts at the show: 290 s is not enough, but 305 s is.
        idle(290_000)
        activity.reset()
        assertEquals(3, adEvents().size)
        idle(15_000)
        activity.reset()
        assertEquals(listOf("load", "show", "load", "show", "load"), adEvents())
    }
}

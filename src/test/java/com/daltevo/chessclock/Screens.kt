package com.daltevo.chessclock

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.android.gms.ads.interstitial.InterstitialAd
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/** Starts MainActivity as its users do, then lets the first frame and the ad load run. */
fun launch(): ActivityController<MainActivity> =
    Robolectric.buildActivity(MainActivity::class.java).setup().also { idle(0) }

/** Lets the main looper run for the given milliseconds and draws what changed. */
fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis + 20))

fun MainActivity.tap(id: Int) = findViewById<View>(id).performClick().also { idle(0) }

fun MainActivity.text(half: Int, id: Int): String =
    findViewById<View>(half).findViewById<TextView>(id).text.toString()

/** What the ads stand-in logged, "load …" or "show …", in order. */
fun adEvents(): List<String> =
    ShadowLog.getLogsForTag(InterstitialAd.TAG).map { it.msg.substringBefore(' ') }

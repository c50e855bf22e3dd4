/*
 * Hosts the clock screen and paces interstitial ads with a countdown of timeTilAd = 1000 * 60 * 5
 * = 300000 ms. A CountDownTimer copies the remaining time into millisToEnd every second and sets
 * isAdTime when it finishes. onPause cancels the timer and onResume restarts it from millisToEnd,
 * so only time in the foreground counts. Fragments call showInterstitial through
 * ActivityInterface. It shows a loaded ad once isAdTime is set, and otherwise makes sure a load is
 * under way and restarts the countdown.
 */
package com.daltevo.chessclock

import android.os.Bundle
import android.os.CountDownTimer
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.daltevo.chessclock.fragments.ClockFragment
import com.daltevo.chessclock.interfaces.ActivityInterface

class MainActivity : AppCompatActivity(), ActivityInterface {

    /**
     * Holds the loaded ad until it is shown or fails, while mAdIsLoading keeps callAd from
     * starting a second load while one is still pending.
     */
    private var mInterstitialAd: InterstitialAd? = null
    private var mAdIsLoading: Boolean = false
    private lateinit var countDownTimer: CountDownTimer
    private var isAdTime: Boolean = false
    private val timeTilAd: Long = 1000 * 60 * 5
    /**
     * Remaining countdown in ms, refreshed on each tick; every restart reads it, so progress
     * carries across pauses and across calls to callAd.
     */
    private var millisToEnd = timeTilAd

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        MobileAds.initialize(this) {}
        supportActionBar?.hide()

        // Only on a fresh start, because after recreation the fragment manager restores the
        // fragment itself.
        if(savedInstanceState == null) {
            replaceFragment(ClockFragment())
            callAd()
        }
    }

    override fun replaceFragment(frag: Fragment) {
        supportFragmentManager.commit {
            setReorderingAllowed(true)
            replace(R.id.fragment_container_view, frag)
        }
    }

    private fun createTimer(milliseconds: Long) {
        // An old timer left running would keep writing millisToEnd and could set isAdTime, so it
        // is cancelled before being replaced.
        if (::countDownTimer.isInitialized) {
            countDownTimer.cancel()
        }
        countDownTimer = object : CountDownTimer(milliseconds, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                millisToEnd = millisUntilFinished
            }
            override fun onFinish() {
                isAdTime = true
                // The next countdown starts from a full period, while isAdTime stays set until an
                // ad is dismissed.
                millisToEnd = timeTilAd
            }
        }
    }

    private fun startTimer(milliseconds: Long) {
        millisToEnd = milliseconds
        createTimer(milliseconds)
        countDownTimer.start()
    }

    private fun loadAd() {
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    mInterstitialAd = null
                    mAdIsLoading = false
                }
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd
                    mAdIsLoading = false
                }
            })
    }

    private fun callAd() {
        if (!mAdIsLoading && mInterstitialAd == null) {
            mAdIsLoading = true
            loadAd()
        }
        startTimer(millisToEnd)
    }

    override fun showInterstitial() {
        if(mInterstitialAd != null && isAdTime) {

            mInterstitialAd?.fullScreenContentCallback = object: FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    mInterstitialAd = null
                    isAdTime = false
                    loadAd()
                }
                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    mInterstitialAd = null
                }
                override fun onAdShowedFullScreenContent() {
                    // The next five-minute period starts as soon as the ad appears.
                    startTimer(timeTilAd)
                }
            }
            mInterstitialAd?.show(this)
        } else {
            // Either no ad is loaded or the countdown has not finished: this loads if needed and
            // restarts the timer from its remaining time.
            callAd()
        }
    }

    override fun onResume() {
        super.onResume()
        //Start the ad timer
        startTimer(millisToEnd)
    }

    override fun onPause() {
        //Ensure that if pause is called for any reason, the timer is stopped
        if(::countDownTimer.isInitialized) countDownTimer.cancel()
        super.onPause()
    }

}

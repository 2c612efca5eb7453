// Stand-in for the ad library's splash screen base (com.nthy.lib), which no registry serves.
// It shows no ad: it only hands on to the app's nextActivity(), as the real one does once its
// interstitial is done.
package com.nthy.lib

import android.app.Activity
import android.os.Bundle

abstract class Welcome : Activity() {
    abstract fun getFbInterstitialAdKey(): String
    abstract fun getAdmobInterstitialAdKey(): String
    abstract fun getFbNativeAdKey(): String
    abstract fun getAdmobBannerKey(): String
    abstract fun nextActivity()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        nextActivity()
    }
}

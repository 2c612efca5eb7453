/*
 * Gives the Welcome base class its ad keys and, when nextActivity is called, opens MainActivity in
 * place of itself.
 */
package com.selmeno.sharefile.activity

import android.content.Intent

import com.nthy.lib.Welcome

class Splash : Welcome() {
    override fun getFbInterstitialAdKey(): String {
        return "YOUR_FB_INTERSTITIAL_AD_KEY"
    }

    override fun getAdmobInterstitialAdKey(): String {
        return "YOUR_ADMOB_INTERSTITIAL_AD_KEY"
    }

    override fun getFbNativeAdKey(): String {
        return "YOUR_FB_NATIVE_AD_KEY"
    }

    override fun getAdmobBannerKey(): String {
        return "YOUR_ADMOB_BANNER_KEY"
    }

    override fun nextActivity() {
        // Finishing first removes this screen from the back stack, so back from MainActivity does
        // not return here.
        finish()
        startActivity(Intent(this, MainActivity::class.java))
    }
}

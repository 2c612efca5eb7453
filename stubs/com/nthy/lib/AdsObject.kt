// Stand-in for the ad library's banner loader (com.nthy.lib), which no registry serves: it shows
// no ad and leaves the container empty.
package com.nthy.lib

import android.app.Activity
import android.view.ViewGroup

object AdsObject {
    @JvmStatic
    fun loadBannerAds(activity: Activity, container: ViewGroup, fbId: String, admobId: String) {}
}

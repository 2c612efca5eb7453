// Stand-in for the Facebook analytics SDK's app-event logger: no network, nothing sent.
package com.facebook.appevents

import android.content.Context

object AppEventsLogger {
    @JvmStatic
    fun activateApp(context: Context) {}
}

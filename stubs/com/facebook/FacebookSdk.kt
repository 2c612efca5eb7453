// Stand-in for the Facebook analytics SDK's start call: no network, nothing sent.
package com.facebook

import android.content.Context

object FacebookSdk {
    @JvmStatic
    fun sdkInitialize(context: Context) {}
}

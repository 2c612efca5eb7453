/*
 * Tests the device search started from the review screen. Each test begins with the image and the
 * song picked. It then sets GPS, the Wi-Fi state and the scan results the shadow WifiManager
 * returns, and lets the search's delayed steps run by moving the main-looper clock. Only hotspots
 * whose SSID carries a matching tag are kept; other networks are dropped.
 */
package com.selmeno.sharefile

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.provider.Settings
import android.view.View
import com.selmeno.sharefile.activity.MainActivity
import com.selmeno.sharefile.adapter.AdapterDeviceCompare
import com.selmeno.sharefile.common.StringEncode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    private lateinit var main: MainActivity
    /**
     * A getter, so that the current test's application service is shadowed.
     */
    private val gps get() = shadowOf(Host.app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)

    @Before
    fun openReviewScreen() {
        main = Host.sendScreen()
        Host.review(main)
    }

    private fun search() = main.findViewById<View>(R.id.tvSelectNextNext).performClick()

    @Test
    fun findsTheTaggedHotspotsOnly() {
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // Wi-Fi starts off, so the search has to turn it on.
        Host.wifi.isWifiEnabled = false
        // The tag is built from the first name and the middle part only. The second network reuses
        // it with another name, so its tag does not match and it is dropped.
        val tag = StringEncode.toMD5("Bao" + "a1f", 5)
        Host.networks("HomeWifi", "3_TF_Bao_a1f_$tag", "5_TF_Eve_a1f_$tag")

        search()
        Host.shows(main, main.fmSearchDevice)
        assertTrue(Host.wifi.isWifiEnabled)
        // The shadow does not broadcast the state change itself, so the test sends it.
        main.sendBroadcast(Intent(WifiManager.WIFI_STATE_CHANGED_ACTION))
        // Moves the clock far enough for the scan and the search's wait to finish.
        Host.idle(Duration.ofMillis(3000))

        Host.shows(main, main.fmDeviceCompare)
        // Once the search ends, no receiver for scan results or Wi-Fi state may stay registered.
        assertTrue(shadowOf(Host.app).registeredReceivers.none {
            it.intentFilter.hasAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION) || it.intentFilter.hasAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        })
        val found = Host.app.arrDevice.single()
        // The avatar number 3 is read from the SSID's first part.
        assertEquals(listOf("Bao", 3, "3_TF_Bao_a1f_$tag"), listOf(found.name, found.icon, found.ssid))
        val list = Host.list(main, R.id.lvDeviceCompare)
        assertEquals("Bao", (list.findViewHolderForAdapterPosition(0) as AdapterDeviceCompare.ViewHolder).tvName.text.toString())
    }

    @Test
    fun notFoundThenTryAgain() {
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        Host.networks("HomeWifi")

        search()
        // Moves past the search's wait, after which the not-found screen shows.
        Host.idle(Duration.ofMillis(3200))
        Host.shows(main, main.fmTryAgain)

        val tag = StringEncode.toMD5("Bao" + "a1f", 5)
        // Scan results that contain a tagged hotspot, in place before the retry.
        Host.networks("HomeWifi", "3_TF_Bao_a1f_$tag")
        main.findViewById<View>(R.id.btnTryAgain).performClick()
        Host.idle(Duration.ofMillis(3200))
        Host.shows(main, main.fmDeviceCompare)
        assertEquals("Bao", Host.app.arrDevice.single().name)
    }

    @Test
    fun gpsOffAsksToOpenTheLocationSettings() {
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false)

        search()
        Host.idle(Duration.ofMillis(3200))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(main.getString(R.string.request_open_gps), shadowOf(dialog).message.toString())

        // This button leads to the location settings, started for a result.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        Host.idle()
        val settings = shadowOf(main).nextStartedActivityForResult
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.action)
        // Returning from the settings with result 0 brings the review list back.
        shadowOf(main).receiveResult(settings.intent, 0, null)
        Host.shows(main, main.fmSelectionAll)
    }
}

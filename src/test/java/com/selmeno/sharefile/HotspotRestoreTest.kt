/*
 * Checks that the phone's own hotspot settings come back. A WifiManager subclass stands in as the
 * system service and keeps the hotspot configuration and on/off state in fields. The receive
 * screen switches the hotspot to an SSID that passes checkSSID. A later MainActivity start must
 * restore the earlier name and key and turn the hotspot off.
 */
package com.selmeno.sharefile

import android.content.Context
import android.net.wifi.IWifiManager
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.View
import com.selmeno.sharefile.activity.MainActivity
import com.selmeno.sharefile.common.DeviceUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowContextImpl
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HotspotRestoreTest {
    /** The host's part: a phone whose WifiManager still has the hotspot calls that SDK 35 dropped. */
    class HotspotWifi(context: Context, service: IWifiManager) : WifiManager(context, service, Looper.getMainLooper()) {
        var ap: WifiConfiguration? = null
        var apOn = false

        /**
         * A null config keeps the stored one, so only the on/off state changes.
         */
        fun setWifiApEnabled(config: WifiConfiguration?, enabled: Boolean): Boolean {
            if (config != null) ap = config
            apOn = enabled
            return true
        }

        override fun getWifiApConfiguration() = ap

        override fun isWifiApEnabled() = apOn
    }

    @Test
    fun ownHotspotSettingsComeBackWhenTheAppStarts() {
        // Reuses the binder service of the existing WifiManager so the subclass has one to pass to
        // its base constructor.
        val service = WifiManager::class.java.getDeclaredField("mService").apply { isAccessible = true }.get(Host.wifi)
        val wifi = HotspotWifi(Host.app, service as IWifiManager)
        wifi.ap = WifiConfiguration().apply { SSID = "Ana phone"; preSharedKey = "secret12" }
        // Registered before the main screen is built, so every lookup of the Wi-Fi service gets
        // this instance.
        Shadow.extract<ShadowContextImpl>(Host.app.baseContext).setSystemService(Context.WIFI_SERVICE, wifi)
        val main = Host.mainScreen()

        main.findViewById<View>(R.id.imMainReceive).performClick()
        Host.shows(main, main.fmReceive)
        // Waits until the hotspot name is one that checkSSID accepts.
        Host.waitFor { DeviceUntil.checkSSID(wifi.ap!!.SSID) }
        assertTrue(wifi.apOn)

        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Runs the new start's delayed work, which includes the restore.
        Host.idle(Duration.ofMillis(4500))

        assertEquals(listOf("Ana phone", "secret12"), listOf(wifi.ap!!.SSID, wifi.ap!!.preSharedKey))
        assertFalse(wifi.apOn)
    }
}

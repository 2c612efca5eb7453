package com.selmeno.sharefile

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.net.wifi.WifiManager
import android.os.Looper
import android.telephony.TelephonyManager
import android.widget.TextView
import com.selmeno.sharefile.activity.MainActivity
import com.selmeno.sharefile.common.ContextData
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * What a phone gives the app, given here through Robolectric's shadows: the permissions the
 * manifest asks for, an IMEI, a Bluetooth name and, until a test gives some, no Wi-Fi networks
 * around.
 */
object Host {
    const val IMEI = "356938035643809"
    const val PHONE_NAME = "Ana"

    val app: ContextData get() = RuntimeEnvironment.getApplication() as ContextData
    val wifi: WifiManager get() = app.getSystemService(Context.WIFI_SERVICE) as WifiManager

    fun phone(): ContextData {
        shadowOf(app).grantPermissions(
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH_CONNECT
        )
        shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setDeviceId(IMEI)
        BluetoothAdapter.getDefaultAdapter().setName(PHONE_NAME)
        shadowOf(wifi).setScanResults(emptyList())
        return app
    }

    /** The main screen as the launcher leaves it, on this phone. */
    fun mainScreen(): MainActivity {
        phone()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun idle(time: Duration) = shadowOf(Looper.getMainLooper()).idleFor(time)

    /** The text of the Snackbar the activity shows, or null. */
    fun snackbar(activity: Activity): String? {
        idle()
        return activity.window.decorView.findViewById<TextView>(R.id.snackbar_text)?.text?.toString()
    }
}

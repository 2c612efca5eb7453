/*
 * Controls the device's Wi-Fi hotspot, mostly through hidden WifiManager methods that it finds by
 * name with reflection, and joins, forgets and scans networks as a Wi-Fi client. reverseHostpot
 * posts a delayed WHAT_REVERSE_HOSTPOT message. The handler then reapplies the SSID and password
 * stored in SharedData through setHotSpot. Two seconds later it posts WHAT_STOP_HOSTPOT, which
 * switches the hotspot off through startHotSpot(false). Scan results go to the optional
 * onScanDeviceResult listener, and every delayed step shares the one handler queue created in
 * init.
 */
package com.selmeno.sharefile.common

import android.content.Context
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Message
import android.widget.Toast

import com.selmeno.sharefile.fragment.OnScanDeviceResult

class WifiHostpot(private val context: Context) {

    /**
     * Message codes for the two steps of the reapply sequence, which handleMessage tells apart by
     * msg.what.
     */
    private val WHAT_REVERSE_HOSTPOT = 1
    private val WHAT_STOP_HOSTPOT = 2

    private val mWifiManager: WifiManager =
        context.getSystemService(Context.WIFI_SERVICE) as WifiManager
    /**
     * When null, scan results are fetched but not delivered anywhere.
     */
    var onScanDeviceResult: OnScanDeviceResult? = null
    private lateinit var handler: Handler

    init {
        val sharedData = SharedData(context)
        // The no-argument Handler binds to the Looper of the thread that constructs this object,
        // so that thread must have one.
        handler = object : Handler() {

            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)

                when (msg.what) {
                    WHAT_REVERSE_HOSTPOT -> {

                        // Re-apply the stored hotspot settings, then switch the hotspot off after a short delay
                        if (sharedData.getData(SharedData.KEY.SSID).isNotEmpty()) {
                            setHotSpot(
                                sharedData.getData(SharedData.KEY.SSID),
                                sharedData.getData(SharedData.KEY.PASSWORD)
                            )

                            val m = Message()
                            m.what = WHAT_STOP_HOSTPOT
                            // The stop step runs 2000 ms after the settings were applied.
                            handler.sendMessageDelayed(m, 2000)
                        } else {
                            // With no stored SSID the sequence ends here and any queued step is
                            // dropped.
                            handler.removeCallbacksAndMessages(null)
                        }
                    }

                    WHAT_STOP_HOSTPOT -> {
                        startHotSpot(false)
                        // Clears whatever is still queued so the sequence ends after switching
                        // off.
                        handler.removeCallbacksAndMessages(null)
                    }
                }
            }
        }
    }


    // Uses the hidden WifiManager.setWifiApEnabled API through reflection
    fun setHotSpot(SSID: String, passWord: String): Boolean {
        // Tries every declared method with this name; the first call that succeeds returns true, a
        // failing call is printed and the next is tried, and false means none worked.
        val mMethods = mWifiManager.javaClass.declaredMethods

        mMethods.forEach { mMethod ->
            if (mMethod.name == "setWifiApEnabled") {
                // Builds a WPA/WPA2 PSK config allowing TKIP and CCMP; unlike connectToHotspot,
                // the SSID and key are used without added quotes.
                val netConfig = WifiConfiguration().apply {
                    this.SSID = SSID
                    this.preSharedKey = passWord
                    this.hiddenSSID = false
                    this.status = WifiConfiguration.Status.ENABLED

                    allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
                    allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)
                    allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
                    allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP)
                    allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP)
                    allowedProtocols.set(WifiConfiguration.Protocol.RSN)
                    allowedProtocols.set(WifiConfiguration.Protocol.WPA)
                }

                try {
                    mMethod.invoke(mWifiManager, netConfig, true)
                    mWifiManager.saveConfiguration()
                    return true
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        return false
    }

    fun getCurrentWifiConnected(): String {
        return mWifiManager.connectionInfo.ssid
    }

    fun getCurrentIFWifiConnected(): WifiInfo {
        return mWifiManager.connectionInfo
    }

    /**
     * The name match ignores case; returns the first config obtained, or null when no method
     * matches or every call throws.
     */
    fun getDefaultConfig(): WifiConfiguration? {
        val mMethods = mWifiManager.javaClass.declaredMethods

        mMethods.forEach { mMethod ->
            if (mMethod.name.equals("getWifiApConfiguration", true)) {
                try {
                    return mMethod.invoke(mWifiManager) as WifiConfiguration
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        return null
    }

    fun startHotSpot(enable: Boolean): Boolean {
        // Client Wi-Fi is switched off first on every call, so even startHotSpot(false) leaves
        // Wi-Fi off.
        mWifiManager.isWifiEnabled = false
        val methods = mWifiManager.javaClass.declaredMethods
        for (method in methods) {
            if (method.name == "setWifiApEnabled") {
                try {
                    // A null config is passed, so only the on/off state is changed here.
                    method.invoke(mWifiManager, null, enable)
                    return true
                } catch (e: Exception) {
                    // The first failure stops the search and the method returns false, unlike
                    // setHotSpot, which keeps trying.
                    break
                }
            }
        }
        return false
    }

    fun isWifiApEnabled(): Boolean {
        return try {
            // getMethod finds only public methods; any reflection failure is reported as false.
            val method = mWifiManager.javaClass.getMethod("isWifiApEnabled")
            method.invoke(mWifiManager) as Boolean
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }


    fun scanNetworks() {
        // When the scan request is accepted, the listener gets whatever scanResults the manager
        // holds at that moment; otherwise the current Wi-Fi state is shown as a toast.
        val scan = mWifiManager.startScan()
        if (scan) {
            onScanDeviceResult?.let {
                it.onScanResultCallback(mWifiManager.scanResults)
            }
        } else {
            when (mWifiManager.wifiState) {
                WifiManager.WIFI_STATE_DISABLING -> {
                    Toast.makeText(context, "wifi disabling", Toast.LENGTH_LONG).show()
                }
                WifiManager.WIFI_STATE_DISABLED -> {
                    Toast.makeText(context, "wifi disabled", Toast.LENGTH_LONG).show()
                }
                WifiManager.WIFI_STATE_ENABLING -> {
                    Toast.makeText(context, "wifi enabling", Toast.LENGTH_LONG).show()
                }
                WifiManager.WIFI_STATE_ENABLED -> {
                    Toast.makeText(context, "wifi enabled", Toast.LENGTH_LONG).show()
                }
                WifiManager.WIFI_STATE_UNKNOWN -> {
                    Toast.makeText(context, "wifi unknown state", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Works only while client Wi-Fi is on, and acts on the first scan result whose SSID equals
     * netSSID exactly; returns false when Wi-Fi is off or no result matches.
     */
    fun connectToHotspot(netSSID: String, netPass: String): Boolean {
        val wifiConf = WifiConfiguration()
        val scanResultList = mWifiManager.scanResults

        return if (mWifiManager.isWifiEnabled) {
            scanResultList.forEach {
                if (it.SSID == netSSID) {
                    // Drops any saved entries with the same name before adding a new one, so
                    // repeated calls do not pile up duplicates.
                    removeWifiNetwork(it.SSID)
                    // WifiConfiguration expects an ASCII SSID and passphrase in double quotes, for
                    // example Share1 becomes "Share1".
                    wifiConf.SSID = "\"" + netSSID + "\""
                    wifiConf.preSharedKey = "\""+ netPass +"\""
                    wifiConf.hiddenSSID = false
                    wifiConf.status = WifiConfiguration.Status.ENABLED
                    wifiConf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
                    wifiConf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)
                    wifiConf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
                    wifiConf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP)
                    wifiConf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP)
                    wifiConf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP)
                    wifiConf.allowedProtocols.set(WifiConfiguration.Protocol.RSN)
                    wifiConf.allowedProtocols.set(WifiConfiguration.Protocol.WPA)

                    val res = mWifiManager.addNetwork(wifiConf)
                    mWifiManager.disconnect()
                    // The true flag disables the other saved networks so the device joins this
                    // one.
                    mWifiManager.enableNetwork(res, true)
                    mWifiManager.reconnect()
                    mWifiManager.saveConfiguration()
                    mWifiManager.isWifiEnabled = true
                    return true
                }
            }
            return false
        } else {
            false
        }
    }

    fun removeWifiNetwork(ssid: String) {
        // configuredNetworks can be null, in which case nothing is removed but the configuration
        // is still saved.
        val configs = mWifiManager.configuredNetworks
        // Every saved entry with a matching name is removed, not just the first.
        configs?.forEach {
            // Saved SSIDs are stored in quotes, so the plain name is compared without them.
            if (it.SSID.removeSurrounding("\"") == ssid) {
                mWifiManager.disableNetwork(it.networkId)
                mWifiManager.removeNetwork(it.networkId)
            }
        }
        mWifiManager.saveConfiguration()
    }

    fun removeAllWifiNetwork() {
        val configs = mWifiManager.configuredNetworks
        configs?.forEach {
            // Only the saved networks for which DeviceUntil.checkSSID returns true are removed.
            if (DeviceUntil.checkSSID(it.SSID)) {
                mWifiManager.disableNetwork(it.networkId)
                mWifiManager.removeNetwork(it.networkId)
            }
        }

        mWifiManager.saveConfiguration()
    }


    /**
     * Delivers the results the manager already holds without starting a new scan.
     */
    fun scanNetWorkResult() {
        onScanDeviceResult?.let {
            it.onScanResultCallback(mWifiManager.scanResults)
        }
    }

    fun reverseHostpot(delay: Long) {
        var newDelay = delay
        // If the hotspot is on, it is switched off first, and a zero delay becomes 2000 ms. For
        // example, delay 0 with the hotspot on waits 2000 ms, delay 500 stays 500, and with the
        // hotspot off the delay is used as given.
        if (isWifiApEnabled()) {
            startHotSpot(false)
            if (delay == 0L) {
                newDelay = 2000
            }
        }

        // Cancels any sequence already queued so that only one reapply runs at a time.
        handler.removeCallbacksAndMessages(null)
        val message = Message()
        message.what = WHAT_REVERSE_HOSTPOT
        handler.sendMessageDelayed(message, newDelay)
    }

    fun reverseHostpotOnStartApp() {
        // If getDefaultConfig returns null, Kotlin's toString on null gives the string "null", and
        // that is what checkSSID receives.
        val ssid = getDefaultConfig()?.SSID.toString()
        if (DeviceUntil.checkSSID(ssid)) {
            reverseHostpot(0)
        }
    }

    fun isWifiEnable(): Boolean {
        return mWifiManager.isWifiEnabled
    }

    fun setEnableWifi() {
        // startHotSpot also turns client Wi-Fi off, so enabling Wi-Fi must come after it or Wi-Fi
        // would end up off.
        startHotSpot(false)
        mWifiManager.isWifiEnabled = true
    }

}

/*
 * Finds nearby devices by scanning Wi-Fi networks and then moves to the next screen based on
 * whether any were found. On Android M and above it first makes sure GPS is on. It uses the Play
 * services settings check and, as a fallback, a confirm dialog that a delayed handler message
 * shows. If Wi-Fi is off, it turns Wi-Fi on and waits for the state broadcast before scanning.
 * Scan results fill the shared contextData.arrDevice. After 3000 ms both receivers are
 * unregistered and either the try-again or the device-compare fragment is shown. initViews must
 * run before loadData, because the lateinit fields are only set there.
 */
package com.selmeno.sharefile.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.location.LocationManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.Message
import android.provider.Settings

import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.selmeno.sharefile.R
import com.selmeno.sharefile.common.DeviceUntil
import com.selmeno.sharefile.common.Key
import com.selmeno.sharefile.common.WifiHostpot
import com.selmeno.sharefile.views.SFDialogConfirm

class FragmentSearchUser : FragmentBase(), OnScanDeviceResult, SFDialogConfirm.SFDialogCallBack {
    private lateinit var receiver: NetworkScanResult
    private lateinit var wifiHostpot: WifiHostpot
    private lateinit var dialog: SFDialogConfirm
    private lateinit var filter: IntentFilter
    /**
     * Tracks whether the scan-results receiver is registered, so that unregisterBroadcast
     * unregisters it at most once; registedWifi does the same for the Wi-Fi state receiver.
     */
    private var registed = false
    private var registedWifi = false
    private var receiveWifi = ReceiveWifiEnable()
    private val filterWifi = IntentFilter("android.net.wifi.WIFI_STATE_CHANGED")
    /**
     * True only while waiting for Wi-Fi to turn on, so that a later Wi-Fi state broadcast does not
     * start a second scan.
     */
    private var inprocess = false

    /**
     * Shows the GPS dialog when the delayed message arrives. The settings-check callbacks remove
     * that message, so the dialog appears only if neither success nor a started resolution
     * happened within 3000 ms.
     */
    private var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg != null && msg.what == Key.WHAT_SHOW_DIALOG_GPS_REQUEST) {
                dialog.show()
            }
        }
    }

    /**
     * Adds each scanned network only if no stored device already has its SSID and the SSID
     * converts to device info. Example: with an empty list and scan [A, A, B], A is added, the
     * second A is skipped, and B is added if ssidToDeviceInfo returns non-null.
     */
    override fun onScanResultCallback(arrayList: List<ScanResult>) {
        arrayList.forEach {

            val ssid = it.SSID
            var check = true

            contextData.arrDevice.forEach {
                if (it.ssid == ssid) {
                    check = false
                    return@forEach
                }
            }

            if (check) {
                val realDeviceInfo = DeviceUntil.ssidToDeviceInfo(ssid)
                realDeviceInfo?.let { contextData.arrDevice.add(realDeviceInfo) }

            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ui_search
    }

    override fun initViews() {

        dialog = SFDialogConfirm(context!!, this, R.string.request_open_gps)
        wifiHostpot = WifiHostpot(context!!)
        wifiHostpot.onScanDeviceResult = this

        filter = IntentFilter()
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
        receiver = NetworkScanResult(wifiHostpot)
    }

    override fun loadData() {
        super.loadData()
        registed = false
        // Below M the location check is skipped and scanning starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkGPS()
        } else {
            findDevice()
        }
    }

    override fun backToParrent() {
        super.backToParrent()
        // Drops the pending dialog message and the 3000 ms scan timeout, so neither fires after
        // leaving this screen.
        handler.removeCallbacksAndMessages(null)
        unregisterBroadcast()
    }

    override fun showFragment(fm: FragmentBase) {
        super.showFragment(fm)
        unregisterBroadcast()
    }

    /**
     * Each unregister is guarded by its flag, so a second call does nothing. This matters because
     * the scan timeout calls this and then showFragment calls it again.
     */
    fun unregisterBroadcast() {
        if (registedWifi) {
            frActivity.unregisterReceiver(receiveWifi)
            registedWifi = false
        }
        if (registed) {
            context!!.unregisterReceiver(receiver)
            registed = false
        }
    }

    private fun checkGPS() {
        if (checkGPSEnable()) {
            findDevice()
        } else {
            val msg = Message()
            msg.what = Key.WHAT_SHOW_DIALOG_GPS_REQUEST

            // ------- Check GPS enable and request change
            // Create the location request used for the settings check
            val mLocationRequest = LocationRequest()
            mLocationRequest.interval = 10000
            mLocationRequest.fastestInterval = 5000
            mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY

            // Create LocationSettingsRequest object using location request
            val builder = LocationSettingsRequest.Builder()
            builder.addLocationRequest(mLocationRequest)
            val locationSettingsRequest = builder.build()

            // Check whether location settings are satisfied
            val settingsClient = LocationServices.getSettingsClient(context!!)
            val task = settingsClient.checkLocationSettings(locationSettingsRequest)

            task.addOnSuccessListener(frActivity, object : OnSuccessListener<LocationSettingsResponse> {
                override fun onSuccess(response: LocationSettingsResponse) {
                    // Location is already satisfied, so the fallback dialog message is cancelled
                    // before scanning.
                    handler.removeMessages(msg.what)
                    findDevice()
                }
            })

            task.addOnFailureListener(frActivity, object : OnFailureListener {
                override fun onFailure(e: Exception) {
                    // For a failure that cannot be resolved, or if starting the resolution throws,
                    // the delayed message is left in place and the confirm dialog appears after
                    // 3000 ms.
                    if (e is ResolvableApiException) {
                        // Location settings are not satisfied, but this can be fixed
                        // by showing the user a dialog.
                        try {
                            e.startResolutionForResult(frActivity, Key.REQUEST_GPS)
                            handler.removeMessages(msg.what)

                        } catch (sendEx: IntentSender.SendIntentException) {
                            sendEx.printStackTrace()
                        }
                    }
                }
            })
            // ------- End of Check GPS
            handler.sendMessageDelayed(msg, 3000)
        }
    }

    /**
     * Handles the result of either the resolution dialog or the settings screen. The GPS provider
     * is re-checked, and the fragment either scans or leaves through the base class, which skips
     * this class's handler and receiver cleanup.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (!checkGPSEnable()) {
            super.backToParrent()
        } else {
            findDevice()
        }
    }

    /**
     * Checks only the GPS provider, so network-only location counts as disabled.
     */
    fun checkGPSEnable(): Boolean {

        val mgr = context!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return mgr.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }


    private fun findDevice() {
        inprocess = false
        registedWifi = false
        // If Wi-Fi is off, the scan is deferred until ReceiveWifiEnable sees it enabled.
        if (!wifiHostpot.isWifiEnable()) {
            registedWifi = true
            frActivity.registerReceiver(receiveWifi, filterWifi)
            wifiHostpot.setEnableWifi()
            inprocess = true
        } else {
            startFind()
        }
    }

    /**
     * Clears earlier results before registering for new ones. After 3000 ms the collected count
     * decides the next screen: 0 leads to fmTryAgain, any other count to fmDeviceCompare, and both
     * get fmSelectionAll as their parent.
     */
    private fun startFind() {
        contextData.arrDevice.clear()
        context!!.registerReceiver(receiver, filter)
        registed = true
        wifiHostpot.scanNetworks()

        // Thời gian giả là 3s, sau đó tiếp tục
        handler.postDelayed(object : Runnable {
            override fun run() {
                unregisterBroadcast()
                if (contextData.arrDevice.size == 0) {
                    showFragment(frActivity.fmTryAgain)
                    frActivity.fmTryAgain.fmParent = frActivity.fmSelectionAll
                } else {

                    showFragment(frActivity.fmDeviceCompare)
                    frActivity.fmDeviceCompare.fmParent = frActivity.fmSelectionAll

                }
            }
        }, 3000)
    }

    override fun onDialogPositive() {
        // The settings screen's return is handled in onActivityResult.
        frActivity.startActivityFromFragment(this, Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), Key.REQUEST_GPS_SETTING)
    }

    override fun onDialogNegative() {
        backToParrent()
    }

    /**
     * Forwards every scan-results broadcast to wifiHostpot.scanNetWorkResult, ignoring the
     * intent's contents.
     */
    class NetworkScanResult(val wifiHostpot: WifiHostpot) : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            wifiHostpot.scanNetWorkResult()
        }

    }

    /**
     * An inner class, so it can read inprocess. A Wi-Fi state broadcast arrives for intermediate
     * states as well, so isWifiEnable ensures the scan starts only once Wi-Fi is actually on.
     */
    inner class ReceiveWifiEnable : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (wifiHostpot.isWifiEnable() && inprocess) {
                startFind()
                inprocess = false
            }
        }
    }


}

/*
 * Callback through which a Wi-Fi scan delivers its list of ScanResult entries.
 */
package com.selmeno.sharefile.fragment

import android.net.wifi.ScanResult

interface OnScanDeviceResult {
    fun onScanResultCallback(arrayList: List<ScanResult>)
}

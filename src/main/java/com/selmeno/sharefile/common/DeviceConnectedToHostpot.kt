/*
 * Scans the kernel ARP table for connected clients and reports each one's IP to a
 * DeviceScanListenner. getClientList can run on a worker thread. Every match is posted through a
 * Handler bound to the thread that built this object, and onScanResult is called on that thread.
 */
package com.selmeno.sharefile.common

import android.os.Handler
import android.os.Message
import java.io.BufferedReader
import java.io.FileReader

class DeviceConnectedToHostpot(var deviceScan: DeviceScanListenner) {
    val handler = object : Handler(){
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            deviceScan.onScanResult(msg?.obj.toString())
        }
    }


    fun getClientList() {
        try {
            BufferedReader(FileReader("/proc/net/arp")).use { br ->
                var line = br.readLine()
                while (line != null) {
                    // Columns are split on runs of spaces: 0 is the IP, 2 the flags and 3 the MAC.
                    // The header line fails the MAC pattern and is skipped.
                    val splitted = line.split(" +".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                    val mac = splitted[3]
                    val state = splitted[2]
                    if (mac.matches("..:..:..:..:..:..".toRegex()) && mac!="00:00:00:00:00:00" && state == "0x2") {
                        val ip = splitted[0]
                        val msg = Message()
                        msg.obj = ip
                        handler.sendMessage(msg)
                    }
                    line = br.readLine()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    interface DeviceScanListenner{
        fun onScanResult(ip: String)
    }
}

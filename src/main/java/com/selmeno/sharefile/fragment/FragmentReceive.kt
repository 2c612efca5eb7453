package com.selmeno.sharefile.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.selmeno.sharefile.R
import com.selmeno.sharefile.common.DeviceConnectedToHostpot
import com.selmeno.sharefile.common.DeviceUntil
import com.selmeno.sharefile.common.SharedData
import com.selmeno.sharefile.common.WifiHostpot

/**
 * Receiving side: hosts a hotspot whose name and password come from user, polls for connected
 * clients, and hands the first reported IP to fmReceiveFile.
 */
class FragmentReceive : FragmentBase(), DeviceConnectedToHostpot.DeviceScanListenner {
    override fun onScanResult(ip: String) {
        // the polling loop's last pass may still report a client once one was taken
        if (isFindDevice) receiveDataFromIp(ip)
    }

    private lateinit var wifiHostpot: WifiHostpot
    private lateinit var shared: SharedData
    internal lateinit var deviceScanList: DeviceConnectedToHostpot
    private lateinit var handler: Handler
    private lateinit var imAvatar: ImageView
    private lateinit var tvName: TextView
    private lateinit var progressBar: ProgressBar
    internal lateinit var panelAPState: LinearLayout
    private var isRegisted: Boolean = false
    internal var isFindDevice = false
    private var scanRound = 0
    val AP_WIFI_ACTION = "android.net.wifi.WIFI_AP_STATE_CHANGED"
    private val WHAT_START_HOSTPOT = 0x01

    override fun getLayoutId() = R.layout.ui_receive

    private fun receiveDataFromIp(ip: String) {
        // Clearing the flag first makes the polling loop exit after its current pass.
        isFindDevice = false
        showFragment(frActivity.fmReceiveFile)
        frActivity.fmReceiveFile.fmParent = frActivity.fmMain
        frActivity.fmReceiveFile.loadData(ip)
        unregisterReceiver()
    }
    override fun initViews() {
        imAvatar = findViewById(R.id.imReceiveAvatar) as ImageView
        tvName = findViewById(R.id.tvReceiveName) as TextView
        deviceScanList = DeviceConnectedToHostpot(this)
        wifiHostpot = WifiHostpot(context!!.applicationContext)
        shared = SharedData(context!!)
        progressBar = findViewById(R.id.pbReceiveAPState) as ProgressBar
        panelAPState = findViewById(R.id.panelAPState) as LinearLayout
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressBar.progressDrawable = resources.getDrawable(R.drawable.custom_progressbar, null)
        } else {
            progressBar.progressDrawable = resources.getDrawable(R.drawable.custom_progressbar)
        }
        handler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if (msg.what == WHAT_START_HOSTPOT) {
                    startHost()
                }
            }
        }
    }

    override fun loadData() {
        super.loadData()
        imAvatar.setImageResource(contextData.avatarUser[contextData.user!!.img])
        tvName.text = contextData.user!!.name
        // Drops a delayed start still pending from an earlier call.
        handler.removeCallbacksAndMessages(null)
        panelAPState.visibility = View.VISIBLE
        //register broadcast listenner
        val intentFilter = IntentFilter()
        intentFilter.addAction(AP_WIFI_ACTION)
        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED")
        intentFilter.addAction("android.net.wifi.supplicant.CONNECTION_CHANGE")
        intentFilter.addAction("android.net.wifi.supplicant.STATE_CHANGE")
        frActivity.registerReceiver(receiver, intentFilter)
        isRegisted = true

        // Hotspot calls run off the calling thread. An already enabled hotspot is switched off,
        // and startHost is posted 2000 ms later through the handler, so it runs on the handler's
        // looper.
        Thread(Runnable {
            if (wifiHostpot.isWifiApEnabled()) {
                wifiHostpot.startHotSpot(false)
                val msg = Message()
                msg.what = WHAT_START_HOSTPOT
                handler.sendMessageDelayed(msg, 2000)
            } else {
                startHost()
            }
        }).start()

    }

    private fun startHost() {
        // ssid and password both derive from user, so user must be non-null here, as loadData
        // also requires.
        // The user's own hotspot settings are kept before the app's replace them; the app puts
        // them back when it starts again.
        wifiHostpot.getDefaultConfig()?.takeIf { !DeviceUntil.checkSSID(it.SSID) }?.let {
            shared.putData(SharedData.KEY.SSID, it.SSID)
            shared.putData(SharedData.KEY.PASSWORD, it.preSharedKey ?: "")
        }

        //load ssid
        val ssid = DeviceUntil.encodeSSID(contextData.user!!, context!!)
        val pass = DeviceUntil.encodePassword(contextData.user!!, context!!)
        wifiHostpot.setHotSpot(ssid, pass)
    }


    override fun backToParrent() {
        isFindDevice = false
        // Polling, a delayed hotspot start and the hotspot stop before leaving this screen.
        handler.removeCallbacksAndMessages(null)
        wifiHostpot.startHotSpot(false)
        unregisterReceiver()
        super.backToParrent()
    }

    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action.equals(AP_WIFI_ACTION)) {
                val wifi_state = intent?.getIntExtra("wifi_state", 0)
                // Example: a state of 13 gives 13 % 10 = 3, equal to WIFI_STATE_ENABLED. A missing
                // extra defaults to 0, which fails the test.
                if (wifi_state != null && wifi_state % 10 == WifiManager.WIFI_STATE_ENABLED) {
                    panelAPState.visibility = View.GONE
                    // The flag lets only one polling thread run. The thread checks it every second
                    // and ends once it is false, or once a later thread has taken over.
                    if (!isFindDevice) {
                        isFindDevice = true
                        val round = ++scanRound
                        Thread(Runnable {
                            while (isFindDevice && round == scanRound) {
                                Thread.sleep(1000)
                                deviceScanList.getClientList()
                            }
                        }).start()
                    }
                } else {
                    panelAPState.visibility = View.VISIBLE
                    isFindDevice = false
                }
            }
        }
    }

    private fun unregisterReceiver() {
        // The guard skips unregistering a receiver that is not registered, because that call
        // throws IllegalArgumentException.
        if (isRegisted) {
            frActivity.unregisterReceiver(receiver)
            isRegisted = false
        }
    }
}

/*
 * Hosts every screen of the app as a fragment in one panel and shows one at a time by hiding the
 * rest. onCreate resets Wi-Fi state through WifiHostpot, adds all fragments, shows the main one,
 * loads the user into contextData and may ask for the write-settings permission. Screen switches
 * go through showFragment, which records the visible fragment in fmCurrent. Back presses and
 * activity results are routed from the activity to that fragment or to the search fragment.
 */
package com.selmeno.sharefile.activity

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings

import com.selmeno.sharefile.R
import com.selmeno.sharefile.common.Key
import com.selmeno.sharefile.common.WifiHostpot
import com.selmeno.sharefile.fragment.FragmentBase
import com.selmeno.sharefile.fragment.FragmentDeviceCompare
import com.selmeno.sharefile.fragment.FragmentMain
import com.selmeno.sharefile.fragment.FragmentReceive
import com.selmeno.sharefile.fragment.FragmentReceiveFile
import com.selmeno.sharefile.fragment.FragmentSearchUser
import com.selmeno.sharefile.fragment.FragmentSend
import com.selmeno.sharefile.fragment.FragmentTryAgain
import com.selmeno.sharefile.fragment.send.selection.FragmentSelectAll
import com.selmeno.sharefile.fragment.send.selection.FragmentSelectApp
import com.selmeno.sharefile.fragment.send.selection.FragmentSelectFile
import com.selmeno.sharefile.fragment.send.selection.FragmentSelectMusic
import com.selmeno.sharefile.fragment.send.selection.FragmentSelectVideo
import com.selmeno.sharefile.fragment.send.selection.FragmentSelectionImage

class MainActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_main
    /**
     * Holds any delayed screen switch. Clearing it with removeCallbacksAndMessages(null) drops
     * every pending switch, so only the latest request is carried out.
     */
    private var handler = Handler()
    val fmMain = FragmentMain()
    val fmReceive = FragmentReceive()
    val fmSend = FragmentSend()
    val fmSelectionImage = FragmentSelectionImage()
    val fmSelectionMusic = FragmentSelectMusic()
    val fmSelectionVideo = FragmentSelectVideo()
    val fmSelectionApp = FragmentSelectApp()
    val fmSelectionFile = FragmentSelectFile()
    val fmSelectionAll = FragmentSelectAll()
    val fmDeviceCompare = FragmentDeviceCompare()
    val fmSearchDevice = FragmentSearchUser()
    val fmTryAgain = FragmentTryAgain()
    val fmReceiveFile = FragmentReceiveFile()
    /**
     * Set on every switch and read by onBackPressed. Reading it before initFragment has shown a
     * fragment throws UninitializedPropertyAccessException.
     */
    lateinit var fmCurrent: FragmentBase
    /**
     * Each fragment must be listed here. initFragment attaches only these, and each switch hides
     * only these, so an unlisted fragment would never appear or never be hidden.
     */
    val fmList = arrayOf<FragmentBase>(
        fmMain,
        fmReceive,
        fmSend,
        fmSelectionImage,
        fmSelectionMusic, fmSelectionVideo, fmSelectionApp, fmSelectionFile, fmSelectionAll,
        fmDeviceCompare, fmSearchDevice, fmTryAgain, fmReceiveFile
    )


    override fun initViews() {

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // The fragments are made anew below, so none are restored beside them after a recreate.
        super.onCreate(null)

        val wifiHost = WifiHostpot(this)
        wifiHost.removeAllWifiNetwork()
        wifiHost.reverseHostpotOnStartApp()
        initFragment()
        initAct()
        // the hotspot may be switched on and off only with this permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(this)) requestWriteSetting()
    }

    /**
     * Puts one fixed entry into outState before the superclass writes its own state.
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        if (outState != null) {
            outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE")
        }
        super.onSaveInstanceState(outState)
    }

    private fun initAct() {
        // Takes the first entry of the returned list, so an empty list throws
        // IndexOutOfBoundsException here.
        contextData.user = dao.getUserInfo(true)[0]
    }

    private fun requestWriteSetting() {
        val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
        intent.data = Uri.parse("package:" + this.packageName)
        // The answer comes back through onActivityResult with REQUEST_WRITE_SYSTEM.
        startActivityForResult(intent, Key.REQUEST_WRITE_SYSTEM)
    }


    /**
     * Both commits are queued and run in order, so all fragments are added before the second
     * transaction hides every one except fmMain.
     */
    private fun initFragment() {
        val transaction = supportFragmentManager.beginTransaction()
        for (base in fmList) {
            transaction.add(R.id.panel, base)
        }
        transaction.commit()
        showFragment(fmMain, false)
    }

    /**
     * With animation the switch waits 100 ms. Example: two calls 50 ms apart show only the second
     * fragment, because the second call clears the first call's pending switch.
     */
    fun showFragment(fmShow: FragmentBase, isAnimation: Boolean) {
        handler.removeCallbacksAndMessages(null)
        if (isAnimation) {
            handler.postDelayed({
                showFragment(fmShow)
                handler.removeCallbacksAndMessages(null)
            }, 100)
        } else {
            showFragment(fmShow)
        }

    }

    /**
     * fmCurrent changes at once, even though the committed transaction runs later on the main
     * thread.
     */
    private fun showFragment(fmShow: FragmentBase) {
        fmCurrent = fmShow
        val transaction = supportFragmentManager.beginTransaction()
        // These slide animations apply to both the hide and the show steps of this transaction.
        transaction.setCustomAnimations(android.R.anim.slide_in_left,
            android.R.anim.slide_out_right)
        for (fm in fmList) {
            transaction.hide(fm)
        }
        transaction.show(fmShow)
        transaction.commit()
    }

    /**
     * Leaves the activity only from the main screen. Any other screen handles back itself through
     * backToParrent.
     */
    override fun onBackPressed() {
        if (fmCurrent is FragmentMain) {
            super.onBackPressed()
        } else {
            fmCurrent.backToParrent()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only REQUEST_GPS results are forwarded, to the device search fragment. Other codes get
        // only the superclass handling.
        if (requestCode == Key.REQUEST_WRITE_SYSTEM) {

        } else if (requestCode == Key.REQUEST_GPS) {
            fmSearchDevice.onActivityResult(requestCode, resultCode, data)
        }
    }
}

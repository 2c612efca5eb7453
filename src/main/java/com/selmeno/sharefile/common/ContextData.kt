/*
 * Application subclass that holds the app's shared state: the current user, the device list, the
 * per-type media lists and the selected-file lists. It installs MultiDex when the base context
 * attaches and starts the Facebook SDK in onCreate. Screens fill the per-type lists and set each
 * item's isSelected flag, then call getItemSelected to rebuild arrItemSelected as one combined
 * list.
 */
package com.selmeno.sharefile.common

import android.app.Application
import android.content.Context
import android.support.multidex.MultiDex
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.selmeno.sharefile.R
import com.selmeno.sharefile.model.ItemApp
import com.selmeno.sharefile.model.ItemDevice
import com.selmeno.sharefile.model.ItemFile
import com.selmeno.sharefile.model.ItemImage
import com.selmeno.sharefile.model.ItemMusic
import com.selmeno.sharefile.model.ItemSelection
import com.selmeno.sharefile.model.ItemVideo
import com.selmeno.sharefile.model.User

class ContextData : Application() {
    var user: User? = null
    var arrDevice: ArrayList<ItemDevice> = arrayListOf()
    var arrImage: ArrayList<ItemImage> = arrayListOf()
    var arrMusic: ArrayList<ItemMusic> = arrayListOf()
    var arrVideo: ArrayList<ItemVideo> = arrayListOf()
    var arrApp: ArrayList<ItemApp> = arrayListOf()
    val arrFile: ArrayList<ItemFile> = arrayListOf()
    val arrFileSelected: ArrayList<ItemFile> = arrayListOf()
    val arrItemSelected: ArrayList<ItemSelection> = arrayListOf()
    var avatarUser = intArrayOf(
        R.drawable.ic_acc_1,
        R.drawable.ic_acc_2,
        R.drawable.ic_acc_3,
        R.drawable.ic_acc_4,
        R.drawable.ic_acc_5,
        R.drawable.ic_acc_6,
        R.drawable.ic_acc_7,
        R.drawable.ic_acc_8
    )

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        FacebookSdk.sdkInitialize(this)
        AppEventsLogger.activateApp(this)
    }

    /**
     * Clears and refills arrItemSelected in a fixed order: images, music, video, apps, then
     * arrFileSelected. arrFile is not read, and an item held in two lists is added twice.
     */
    fun getItemSelected() {
        arrItemSelected.clear()
        applyItemSelected(arrImage)
        applyItemSelected(arrMusic)
        applyItemSelected(arrVideo)
        applyItemSelected(arrApp)
        applyItemSelected(arrFileSelected)
    }

    /**
     * The out projection lets a list of any ItemSelection subtype be passed in.
     */
    private fun applyItemSelected(arr: ArrayList<out ItemSelection>) {
        arr.forEach {
            if (it.isSelected) {
                arrItemSelected.add(it)
            }
        }
    }
}

/*
 * Shows the send menu, where five buttons open the selection fragments for videos, images, music,
 * apps and files, and one goes back. loadData fills the shared contextData lists on a background
 * thread and shows counts on four buttons. A fragment opened before that load completes is stored
 * in currentFm and reloaded through handler once it does.
 */
package com.selmeno.sharefile.fragment

import android.os.Environment
import android.os.Handler
import android.os.Message
import android.view.View
import com.selmeno.sharefile.R
import com.selmeno.sharefile.dao.SystemData
import com.selmeno.sharefile.views.SFImageView

class FragmentSend : FragmentBase(), View.OnClickListener {
    private lateinit var imVideo: SFImageView
    private lateinit var imImage: SFImageView
    private lateinit var imMusic: SFImageView
    private lateinit var imApp: SFImageView
    private lateinit var imFile: SFImageView
    private lateinit var imBack: SFImageView
    private lateinit var systemData: SystemData

    /**
     * Handler() with no looper argument binds to the looper of the thread that builds the
     * fragment. handleMessage reloads the stored fragment and then clears it, so a message with
     * nothing stored does nothing.
     */
    private var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            currentFm?.loadData()
            currentFm = null
        }
    }

    /**
     * This is false from creation until a load completes, and it is set back to false at the start
     * of each load. showFragment reads it to decide whether the fragment it opens must be
     * reloaded.
     */
    private var processLoadDataFinish = false
    private var currentFm: FragmentBase? = null

    override fun getLayoutId(): Int {
        return R.layout.ui_send
    }

    override fun initViews() {
        systemData = SystemData(context!!)
        imVideo = findViewById(R.id.imSendVideo) as SFImageView
        imImage = findViewById(R.id.imSendImg) as SFImageView
        imMusic = findViewById(R.id.imSendMusic) as SFImageView
        imApp = findViewById(R.id.imSendApp) as SFImageView
        imFile = findViewById(R.id.imSendFile) as SFImageView
        imBack = findViewById(R.id.imSendBack) as SFImageView

        imVideo.setOnClickListener(this)
        imImage.setOnClickListener(this)
        imMusic.setOnClickListener(this)
        imApp.setOnClickListener(this)
        imFile.setOnClickListener(this)
        imBack.setOnClickListener(this)
    }

    override fun loadData() {
        super.loadData()
        Thread(Runnable {
            processLoadDataFinish = false
            // Each list is cleared before it is refilled, so a repeated load does not duplicate
            // entries.
            contextData.arrImage.clear()
            contextData.arrImage.addAll(systemData.getImages())
            contextData.arrMusic.clear()
            contextData.arrMusic.addAll(systemData.getMusics())
            contextData.arrVideo.clear()
            contextData.arrVideo.addAll(systemData.getVideos())
            contextData.arrApp.clear()
            contextData.arrApp.addAll(systemData.getApps())
            contextData.arrFile.clear()
            // arrFileSelected is emptied before getFiles, which receives it together with the
            // external storage root path.
            contextData.arrFileSelected.clear()
            contextData.arrFile.addAll(
                systemData.getFiles(Environment.getExternalStorageDirectory().path,
                    contextData.arrFileSelected
                )
            )
            processLoadDataFinish = true
            imApp.setNumberFile(contextData.arrApp.size)
            imImage.setNumberFile(contextData.arrImage.size)
            imMusic.setNumberFile(contextData.arrMusic.size)
            imVideo.setNumberFile(contextData.arrVideo.size)
            // A fragment opened while loading is reloaded on the main thread, where currentFm is
            // set, so one opened as loading ends is not missed
            handler.sendEmptyMessage(0)
        }).start()
        // These resets run on the calling thread right after the loader starts, without waiting
        // for it to finish.
        frActivity.fmSelectionImage.resetSelect()
        frActivity.fmSelectionMusic.resetSelect()
        frActivity.fmSelectionVideo.resetSelect()
        frActivity.fmSelectionApp.resetSelect()
        frActivity.fmSelectionFile.resetSelect()
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no button, so nothing happens.
        val id = v?.id
        if (id == imVideo.id) {
            showFragment(frActivity.fmSelectionVideo)
        } else if (id == imImage.id) {
            showFragment(frActivity.fmSelectionImage)
        } else if (id == imMusic.id) {
            showFragment(frActivity.fmSelectionMusic)
        } else if (id == imApp.id) {
            showFragment(frActivity.fmSelectionApp)
        } else if (id == imFile.id) {
            showFragment(frActivity.fmSelectionFile)
        } else if (id == imBack.id) {
            backToParrent()
        }
    }

    override fun showFragment(fm: FragmentBase) {
        super.showFragment(fm)
        // For example, tapping Music mid-load stores fmSelectionMusic here. When the loader's
        // message arrives, its loadData runs again and currentFm returns to null. Once loading is
        // done, nothing is stored.
        if (!processLoadDataFinish) {
            currentFm = fm
        }
    }
}

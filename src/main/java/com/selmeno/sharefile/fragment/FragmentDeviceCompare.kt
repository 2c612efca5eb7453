/*
 * Sends the selected files to each chosen device in turn by joining that device's hotspot,
 * accepting one socket connection on Key.PORT, and following a small exchange over it. The
 * exchange writes a text header, reads one reply byte, streams the file bytes, and then waits for
 * one closing byte. The Done tap starts a chain: startProcess handles one device, and every way
 * that device ends (success, decline or error) calls startProcess again for the next one. The
 * fields socket, server and currentDevice hold the state of the device being handled and are
 * shared between the worker thread and the main-thread handler. The handler runs both the row
 * refreshes and a 5-second connection timeout.
 */
package com.selmeno.sharefile.fragment

import android.content.Context
import android.net.wifi.WifiInfo
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.selmeno.sharefile.R
import com.selmeno.sharefile.adapter.AdapterDeviceCompare
import com.selmeno.sharefile.adapter.OnClickItemRecyclerView
import com.selmeno.sharefile.common.Key
import com.selmeno.sharefile.common.WifiHostpot
import com.selmeno.sharefile.dao.Dao
import com.selmeno.sharefile.model.Entity
import com.selmeno.sharefile.model.ItemDevice
import com.selmeno.sharefile.model.ItemFileShare
import com.selmeno.sharefile.views.SFDialogConfirm
import com.selmeno.sharefile.views.SFImageView
import java.io.File
import java.io.FileInputStream
import java.net.ServerSocket
import java.net.Socket

class FragmentDeviceCompare : FragmentBase(),
    OnClickItemRecyclerView,View.OnClickListener,SFDialogConfirm.SFDialogCallBack{

    private lateinit var imBack:SFImageView
    private lateinit var lvDevice:RecyclerView
    private lateinit var adapter:AdapterDeviceCompare
    /**
     * Shared by the worker thread that accepts connections and by the main thread that closes it
     * when the user leaves; it only ever refers to the current device's connection.
     */
    private var socket:Socket?=null
    private var server:ServerSocket?=null
    private lateinit var dao:Dao
    private lateinit var tvDone:TextView
    private lateinit var wifiHostpot:WifiHostpot
    /**
     * The device whose hotspot is being joined; the timeout check and connectionFail read it, and
     * startProcess clears it before picking the next device.
     */
    private var currentDevice:ItemDevice?=null

    /**
     * Zero means no sending run is active. startProcess returns at once in that case, and both
     * loadData and onDialogPositive reset it.
     */
    private var clickNumber=0


    private lateinit var dialog:SFDialogConfirm

    override fun getLayoutId(): Int {
        return R.layout.ui_device_compare
    }

    /**
     * Reopening the screen ends any old run and shows Done again, so nothing is sent until the
     * user taps it.
     */
    override fun loadData() {
        super.loadData()

        clickNumber=0
        tvDone.visibility=View.VISIBLE
        adapter.notifyDataSetChanged()
    }

    override fun initViews() {
        val context:Context = this.context!!
        dialog = SFDialogConfirm(context,this,R.string.confirm_exit_tranfer_progress)
        dao=Dao(context)
        wifiHostpot=WifiHostpot(context)
        tvDone=findViewById(R.id.tvDeviceDone) as TextView
        imBack=findViewById(R.id.imDeviceBack) as SFImageView
        lvDevice=findViewById(R.id.lvDeviceCompare) as RecyclerView
        // The adapter holds the same contextData.arrDevice list, so flags set on items here show
        // up after a notify call.
        adapter= AdapterDeviceCompare(contextData.arrDevice,context)
        adapter.onClickItemRecyclerView = this

        val manager=LinearLayoutManager(context)
        manager.orientation=LinearLayoutManager.VERTICAL
        lvDevice.layoutManager=manager
        lvDevice.adapter=adapter

        tvDone.setOnClickListener(this)
        imBack.setOnClickListener(this)
    }

    /**
     * Only the selected flag matters later, because startProcess skips every device that is not
     * selected.
     */
    override fun onClickItemAtPosition(position: Int, obj: Entity) {
        val item =obj as ItemDevice
        item.isSelected = !item.isSelected
        adapter.notifyItemChanged(position)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            imBack.id->backToParrent()
            tvDone.id->{
                // Every selected device is marked as waiting before the first one is contacted,
                // and Done stays hidden until WHAT_VISIBLE_DONE arrives.
                clickNumber++
                for(item in contextData.arrDevice){
                    item.wait = item.isSelected
                }
                adapter.notifyDataSetChanged()
                startProcess()
                tvDone.visibility=View.GONE
            }
        }
    }

    /**
     * Walks the devices in list order and starts only the first one that is selected and not yet
     * tranfer, then returns. For example, with A and C selected and B not, the first call sends to
     * A. When A ends, the next call skips A and B and sends to C, and the call after that finds no
     * device left and posts WHAT_VISIBLE_DONE.
     */
    private fun startProcess(){
        // a screen left while sending starts no further device
        if(clickNumber==0) return
        // Drops the previous device's pending timeout so it cannot fail the device about to be
        // joined.
        hander.removeMessages(Key.WHAT_WIFI_NOT_CONNECTED)
        currentDevice=null
        for((index,item) in contextData.arrDevice.withIndex()){
            try {
                if(!item.isSelected){
                    continue
                }
                if(item.tranfer){
                    continue
                }
                // Setting tranfer before connecting means later calls never pick this device
                // again, whatever the outcome.
                item.tranfer = true
                wifiHostpot.removeAllWifiNetwork()
                currentDevice=item
                val connection=wifiHostpot.connectToHotspot(item.ssid,item.password)
                if(!connection){
                    // connectionFail goes on with the next device itself
                    connectionFail()
                    return
                }
                val msg=Message().apply {
                    what=Key.WHAT_WIFI_NOT_CONNECTED
                }
                // After 5000 ms the handler checks whether the phone is really on this device's
                // network; sendInfo cancels the check once a peer connects.
                hander.sendMessageDelayed(msg,5000L)
                Thread{
                    try {
                        // accept blocks, which is why it runs on its own thread; closing server
                        // from elsewhere makes it throw.
                        server = ServerSocket(Key.PORT)
                        socket = server?.accept()
                        sendInfo(socket!!,item,index)
                    }catch (ex:Exception){
                        ex.printStackTrace()
                        throwSocketConnectException(item,index)
                    }
                }.start()
            }catch (ex:Exception){
                ex.printStackTrace()
                throwSocketConnectException(item,index)
            }
            // Leaving after one device keeps transfers strictly one at a time.
            return
        }
        hander.sendEmptyMessage(Key.WHAT_VISIBLE_DONE)
    }

    /**
     * Setting connectFail makes a later socket error for the same device return early in
     * throwSocketConnectException, so the chain is advanced only once. This can run on the main
     * thread through the timeout.
     */
    private fun connectionFail(){
        val msgError="Connect ${currentDevice?.name} fail"
        showMessage(msgError,tvDone)
        currentDevice?.connectFail = true
        closeSocket(currentDevice!!,contextData.arrDevice.indexOf(currentDevice!!))
    }

    private fun throwSocketConnectException(item:ItemDevice,index:Int){
        // once the timeout has failed a device, the socket fields and the turn belong to the next
        if(item.connectFail) return
        // A failed device still counts as finished before the chain moves on.
        item.tranfered = true
        closeSocket(item,index)
    }

    /**
     * Runs from worker or main thread. It refreshes the row, releases the socket, server and saved
     * network, and then starts the next device.
     */
    private fun closeSocket(item:ItemDevice,index:Int){
        updateUIFromThreadAtPosition(index)
        if(socket!=null && !socket!!.isClosed){
            socket!!.close()
        }
        server?.close()
        wifiHostpot.removeWifiNetwork(item.ssid)
        startProcess()
    }

    /**
     * Builds one string, with Key.REGEX between fields: the user name, the total size, the file
     * count, a name and size for each file, and a closing -1. For example, files a.jpg (100 bytes)
     * and b (250 bytes) give name, 350, 2, a.jpg, 100, b, 250, -1.
     */
    private fun sendInfo(socket:Socket,item:ItemDevice,index:Int){
        hander.removeMessages(Key.WHAT_WIFI_NOT_CONNECTED)
        var totalSize=0L
        try {
            var header=""
            for(f in contextData.arrItemSelected){
                totalSize+=f.realSize
                val x=f.uri.lastIndexOf(".")
                // names from the file browser and of videos carry the extension already, and a
                // file name without a dot has none
                val tail=(if(x>f.uri.lastIndexOf("/")) f.uri.substring(x) else "").takeUnless { f.name.endsWith(it) } ?: ""
                header+="${Key.REGEX}${f.name}${tail}${Key.REGEX}${f.realSize}"
            }
            item.fileSend = contextData.arrItemSelected.size

            header = "${contextData.user!!.name}${Key.REGEX}${totalSize}${Key.REGEX}${contextData.arrItemSelected.size}${header}${Key.REGEX}-1"

            val oStream=socket.getOutputStream()
            // Kotlin's toByteArray encodes the string as UTF-8.
            oStream.write(header.toByteArray())
            oStream.flush()
            listenData(socket,item,index)
        }catch (ex:Exception){
            throwSocketConnectException(item,index)
        }
    }

    /**
     * All files go back to back on one stream with no separator, so only the sizes in the header
     * mark where each file ends.
     */
    private fun sendFile(socket:Socket,item:ItemDevice,index:Int){
        var totalSize=0L
        try {
            var currentSize=0L
            for(f in contextData.arrItemSelected){
                totalSize+=f.realSize
            }
            for(f in contextData.arrItemSelected){
                val oStream=socket.getOutputStream()
                val b=ByteArray(1024)
                val file=File(f.uri)
                FileInputStream(file).use { inF ->
                    var count=inF.read(b)
                    while (count!=-1){
                        oStream.write(b,0,count)
                        currentSize+=count
                        // Progress is measured over all files together: with 350 bytes in total,
                        // 175 bytes sent gives 17500/350 = 50.
                        val p=((currentSize*100).toFloat()/totalSize).toInt()
                        item.progress = p
                        // One row update is posted for every chunk of up to 1024 bytes.
                        updateUIFromThreadAtPosition(index)
                        count=inF.read(b)
                        oStream.flush()
                    }
                    // The database row is written only after the whole file has been read and
                    // written.
                    val fileSave=ItemFileShare(f.name,f.uri,f.preview,f.realSize,Key.TYPE_SENT)
                    dao.insertFileInfo(fileSave)
                }
                item.fileSuccuss = item.fileSuccuss+1
            }
            listentCommit(socket,item,index)
        }catch (ex:Exception){
            throwSocketConnectException(item,index)
        }
    }

    /**
     * Blocks until the receiver sends one byte; its value is ignored, and only its arrival marks
     * the device as done.
     */
    private fun listentCommit(socket:Socket,item:ItemDevice,index: Int){
        try {
            val input=socket.getInputStream()
            input.read()
            socket.close()
            server?.close()
            wifiHostpot.removeWifiNetwork(item.ssid)
            item.tranfered = true
            startProcess()
            updateUIFromThreadAtPosition(index)
        }catch (ex:Exception) {
            throwSocketConnectException(item,index)
        }
    }

    private fun listenData(socket: Socket,item:ItemDevice,index:Int){
        try {
            val input = socket.getInputStream()
            val bit = input.read()
            item.wait = false
            // Any other value, including the -1 that read returns at end of stream, counts as a
            // decline.
            if (bit == Key.ACCEPT) {
                sendFile(socket,item, index)
            } else {
                item.declined = true
                socket.close()
                server?.close()
                wifiHostpot.removeWifiNetwork(item.ssid)
                startProcess()
                updateUIFromThreadAtPosition(index)
            }
        }catch (ex:Exception){
            throwSocketConnectException(item,index)
        }
    }

    /**
     * Worker threads post the row index in arg1 so that only the handler touches the adapter.
     */
    private fun updateUIFromThreadAtPosition(index:Int){
        val msg=Message().apply {
            arg1=index
        }
        hander.sendMessage(msg)
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates the
     * fragment.
     */
    private val hander=object :Handler(){
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            when(msg?.what){
                Key.WHAT_WIFI_NOT_CONNECTED->{
                    val wifiInfo:WifiInfo=wifiHostpot.getCurrentIFWifiConnected()
                    // WifiInfo's SSID is usually wrapped in quotes, so contains is used. A
                    // networkId of -1 means no network is joined.
                    if(wifiInfo.networkId==-1 || !wifiInfo.ssid.contains(currentDevice?.ssid!!)){
                        connectionFail()
                    }
                    this.removeMessages(Key.WHAT_WIFI_NOT_CONNECTED)
                }
                Key.WHAT_VISIBLE_DONE->tvDone.visibility=View.VISIBLE
                else-> adapter.notifyItemChanged(msg!!.arg1)
            }
        }
    }

    fun getHander():Handler{
        return hander
    }

    /**
     * Leaving needs confirmation because a transfer may be in progress.
     */
    override fun backToParrent() {
        dialog.show()
    }

    /**
     * Clears the timeout and any queued row updates. Setting clickNumber to 0 makes later
     * startProcess calls from the worker return, and closing the sockets makes its blocking reads
     * and accept throw.
     */
    override fun onDialogPositive() {
        hander.removeCallbacksAndMessages(null)
        if(clickNumber>0){
            clickNumber=0
            socket?.close()
            server?.close()
            fmParent=frActivity.fmMain
        }
        super.backToParrent()
    }

    /**
     * Dismissing the dialog keeps the screen and any transfer running.
     */
    override fun onDialogNegative() {
        //ignore
    }
}

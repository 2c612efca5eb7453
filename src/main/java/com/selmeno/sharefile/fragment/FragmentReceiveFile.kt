/*
 * Runs the receiving side of a file share. While the screen is open, it polls the devices
 * connected to this hotspot every five seconds and opens a socket on Key.PORT to each new address.
 * It reads that device's text description and lists it as a pending sender. Accepting a row writes
 * a one-byte answer on the socket, then streams the bytes that follow into files named and sized
 * by filesInfo, saving a database record for each finished file. Declining writes the answer and
 * closes the socket. Worker threads do all socket work and report through the handler, which is
 * the only caller of the adapter's notify methods.
 */
package com.selmeno.sharefile.fragment

import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.selmeno.sharefile.R
import com.selmeno.sharefile.adapter.AdapterDeviceSendData
import com.selmeno.sharefile.adapter.OnClickElementOnItemRecyclerView
import com.selmeno.sharefile.common.DeviceConnectedToHostpot
import com.selmeno.sharefile.common.Key
import com.selmeno.sharefile.common.WifiHostpot
import com.selmeno.sharefile.dao.Dao
import com.selmeno.sharefile.model.ItemDeviceSendData
import com.selmeno.sharefile.model.ItemFileShare
import com.selmeno.sharefile.views.SFDialogConfirm
import com.selmeno.sharefile.views.SFImageView
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.Socket
import java.nio.charset.Charset

/**
 * Implements the item, scan, dialog and click callbacks itself, so each of those sources calls
 * back into this instance.
 */
class FragmentReceiveFile : FragmentBase(), OnClickElementOnItemRecyclerView,
    DeviceConnectedToHostpot.DeviceScanListenner, SFDialogConfirm.SFDialogCallBack, View.OnClickListener {

    private lateinit var imBack: SFImageView
    private lateinit var tvName: TextView
    private lateinit var dialog: SFDialogConfirm
    private lateinit var dao: Dao
    private lateinit var lvDevice: RecyclerView
    private lateinit var adapter: AdapterDeviceSendData
    /**
     * Addresses that already have a listed request, so later scans skip them. An address leaves
     * this list on decline, on error and after a complete transfer, so a later scan can list that
     * device again.
     */
    private var arrIp: ArrayList<String> = ArrayList()
    /**
     * Rows shown by the adapter. An index into this list is the position carried by click
     * callbacks, handler messages and transfer threads.
     */
    private var arrDevice: ArrayList<ItemDeviceSendData> = ArrayList()
    /**
     * Loop flag of the polling thread. It also keeps loadData() from starting a second loop and
     * gates onScanResult.
     */
    private var isListenDevice = false
    private lateinit var deviceScan: DeviceConnectedToHostpot

    override fun getLayoutId(): Int {
        return R.layout.ui_receive_file
    }

    override fun initViews() {
        imBack = findViewById(R.id.imReceiveFileBack) as SFImageView
        tvName = findViewById(R.id.tvReceiveFileName) as TextView
        dialog = SFDialogConfirm(context!!, this, R.string.confirm_exit_tranfer_progress)
        dao = Dao(context!!)
        lvDevice = findViewById(R.id.lvReceiveFile) as RecyclerView
        val manager = LinearLayoutManager(context)
        manager.orientation = RecyclerView.VERTICAL
        lvDevice.layoutManager = manager
        // The adapter holds this same list object, so the list is only changed in place (clear,
        // add) and never reassigned.
        adapter = AdapterDeviceSendData(arrDevice)
        lvDevice.adapter = adapter
        adapter.onClickElement = this
        // This fragment is passed as the scan listener, so scan results arrive at onScanResult.
        deviceScan = DeviceConnectedToHostpot(this)
        //set event
        imBack.setOnClickListener(this)
    }

    override fun loadData() {
        super.loadData()
        tvName.text = contextData.user?.name
        arrDevice.clear()
        adapter.notifyDataSetChanged()
        if (!isListenDevice) {
            isListenDevice = true
            // The first scan runs five seconds after start, then one every five seconds. The flag
            // is checked only after each sleep, so one more scan can follow onDialogPositive.
            Thread {
                while (isListenDevice) {
                    Thread.sleep(5000)
                    deviceScan.getClientList()
                }
            }.start()
        }
    }

    /**
     * Leaving the screen asks for confirmation first; the exit itself happens in onDialogPositive.
     */
    override fun backToParrent() {
        dialog.show()
    }


    /**
     * Called from the scanning thread. The exchange runs on its own thread so the scan loop is not
     * blocked, and the one-second pause comes before connecting. If the peer closes before sending
     * the "-1" token, read returns -1 and the text received so far is still used.
     */
    fun loadData(ip: String) {
        if (!arrIp.contains(ip)) {
            Thread {
                Thread.sleep(1000)
                var socket: Socket? = null
                try {
                    socket = Socket(ip, Key.PORT)
                    val inputStream = socket.getInputStream()
                    val b = ByteArray(1024)
                    // The device info arrives as text split by Key.REGEX. It is complete when its
                    // last token is "-1"; the socket stays open for the transfer. Its bytes are
                    // decoded whole, so a character split between two reads stays one character.
                    var len = inputStream.read(b)
                    var infoDevice = ""
                    val infoBytes = ByteArrayOutputStream()
                    while (len != -1) {
                        infoBytes.write(b, 0, len)
                        infoDevice = String(infoBytes.toByteArray(), Charset.defaultCharset())
                        val arg = infoDevice.split(Key.REGEX)
                        if (arg[arg.size - 1] == "-1") {
                            break
                        }
                        len = inputStream.read(b)
                    }
                    // The list is changed on the handler's thread, where the adapter reads it, and a
                    // new device goes last, so positions already stored in messages or threads stay.
                    val device = ItemDeviceSendData(infoDevice, socket)
                    handler.post { arrDevice.add(device) }
                    // Added only after a successful connection and read, so a failed attempt is
                    // retried on a later scan.
                    arrIp.add(ip)
                    updateUiFromThread()
                } catch (e: Exception) {
                    e.printStackTrace()
                    // On failure this is the only place the socket is closed. On success the
                    // socket is kept in the row for the answer and the transfer.
                    socket?.close()
                }
            }.start()
        }
    }

    private fun updateUiFromThread() {
        handler.sendEmptyMessage(Key.WHAT_RECEIVE_FILE_UPDATE_UI_FROM_THREAD)
    }

    /**
     * Created without a Looper argument, so it runs on the thread that built the fragment. Its
     * queue keeps order, so the add posted by loadData(ip) runs before the refresh message sent
     * right after it.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            when (msg?.what) {
                Key.WHAT_RECEIVE_FILE_UPDATE_UI_FROM_THREAD -> adapter.notifyDataSetChanged()
                Key.WHAT_RECEIVE_FILE_UPDATE_UI_AT_INDEX_FROM_THREAD -> adapter.notifyItemChanged(
                    msg.arg1
                )
                Key.WHAT_RECEIVE_FILE_UPDATE_UI_FROM_THREAD_WHEN_FINISH -> {
                    // Both the success path and the error path send this message, so RECEIVED
                    // marks a row as finished either way.
                    arrDevice[msg.arg1].status = Key.RECEIVED
                    adapter.notifyItemChanged(msg.arg1)
                }
            }
        }
    }

    /**
     * Runs on the main thread. Accept sets the row's status before the worker starts. Decline
     * frees the address in arrIp so a later scan can list the same device again.
     */
    override fun onClickElemntOnItem(view: View, position: Int) {
        when (view.id) {
            R.id.btnReceiveFileAccept -> {
                arrDevice[position].status = Key.ACCEPT
                adapter.notifyItemChanged(position)
                resultDevice(Key.ACCEPT, position)
            }
            R.id.btnReceiveFileDecline -> {
                resultDevice(Key.DECLINE, position)
                arrDevice[position].status = Key.DECLINE
                adapter.notifyItemChanged(position)
                arrIp.remove(arrDevice[position].socket.inetAddress.hostAddress)
            }
        }
    }

    /**
     * OutputStream.write(Int) sends code as a single byte. On accept, the same worker thread goes
     * on to receive, so the transfer never runs on the main thread. Any failure, including a
     * socket already closed, goes to throwExceptionSocketConnect.
     */
    private fun resultDevice(code: Int, position: Int) {
        Thread {
            try {
                val socket = arrDevice[position].socket
                socket.getOutputStream().apply {
                    write(code)
                    flush()
                }
                if (code == Key.ACCEPT) {// nếu chịu nhận file
                    receiveFile(position)
                } else {
                    socket.close()
                }
            } catch (e: Exception) {
                throwExceptionSocketConnect(position)
            }
        }.start()
    }

    /**
     * Runs on a worker thread. It frees the address, closes the socket, asks the handler to mark
     * the row finished, then deletes the partial file.
     */
    private fun throwExceptionSocketConnect(position: Int) {
        if (arrIp.contains(arrDevice[position].address)) {
            arrIp.remove(arrDevice[position].address)
        }
        arrDevice[position].socket.close()
        updateUiFromThreadWhenFinish(position)
        var index = 0
        // nếu lỗi xảy ra thì xóa hết các file thừa.
        if (arrDevice[position].indexLastFileSuccess != -1) {
            // indexLastFileSuccess holds the name index of the last complete file, so +2 is the
            // file that was being written. At -1, no file finished, so it is file 0.
            index = arrDevice[position].indexLastFileSuccess + 2 // xóa từ file được index tiếp theo
        }
        // Only that partial file is this transfer's; later names were never written, and files of
        // the same name are earlier ones. resolveReceivedFile gives null for a name outside
        // ROOT_PATH, so only files under it are deleted.
        if (index < arrDevice[position].filesInfo.size) {
            val file = resolveReceivedFile(getCurrentFileName(index, position))
            if (file != null && file.exists()) {
                file.delete()
            }
        }
    }

    /**
     * filesInfo holds each name at an even index and its size at the next odd index, so
     * currentFileIndex steps by 2. Example: [a.txt, 1500, b.png, 600], total 2100, 1024-byte
     * reads. Read 1 writes 1024 bytes of a.txt, leaving 476. Read 2 writes 476, finishes a.txt,
     * opens b.png and writes 548, leaving 52. Read 3 brings 52 bytes, hits the equal case and
     * finishes b.png, and the total reaches 2100.
     */
    private fun receiveFile(position: Int) {
        try {
            var currentFileIndex = 0
            var totalDataReceived = 0L
            var currentFileSize = getCurrentFileSize(currentFileIndex, position)
            var currentFileName = getCurrentFileName(currentFileIndex, position)
            // currentFileSize counts down as bytes arrive; this copy keeps the full size for the
            // database record.
            var currentFileSizeInsert = currentFileSize

            val socket = arrDevice[position].socket
            val inputStream = socket.getInputStream()
            val b = ByteArray(1024)
            var fileOutputStream = getCurrentFileOutputStream(currentFileName)
            var len = readDataSafe(inputStream, b, socket)
            while (len != -1) {
                var offset = 0
                // one read may contain the end of the current file and the start of following files
                while (true) {
                    // The whole rest of this read belongs to the current file.
                    if (currentFileSize > len - offset) {
                        currentFileSize -= len - offset
                        fileOutputStream.write(b, offset, len - offset)
                        break
                    }
                    // The read ends exactly at the file's end, so the next file, if any, starts
                    // with the next read.
                    if (currentFileSize.toInt() == len - offset) {
                        fileOutputStream.write(b, offset, currentFileSize.toInt())// khong cần readsafe vì len - offset luôn != -1
                        // truyền thông tin cho file handle ghi xong 1 file
                        arrDevice[position].indexLastFileSuccess = currentFileIndex// nguyên tử
                        //insert file info into database
                        ItemFileShare(
                            currentFileName.substringBeforeLast("."),
                            Key.ROOT_PATH + currentFileName,
                            Key.ROOT_PATH + currentFileName,
                            currentFileSizeInsert,
                            Key.TYPE_RECEIVE
                        )
                            .let {
                                dao.insertFileInfo(it)
                            }
                        //success
                        arrDevice[position].receivedFile += 1
                        //next file
                        currentFileIndex += 2
                        fileOutputStream.close()
                        // After the last file no new stream is opened; the outer loop then stops
                        // on the total-size check.
                        if (currentFileIndex < arrDevice[position].filesInfo.size) {
                            currentFileSize = getCurrentFileSize(currentFileIndex, position)
                            currentFileSizeInsert = currentFileSize
                            currentFileName = getCurrentFileName(currentFileIndex, position)
                            fileOutputStream = getCurrentFileOutputStream(currentFileName)
                        }
                        break
                    } else {// nếu lớn hơn -> dupplicate datasocket
                        // The read holds more than this file needs. The rest starts the next file,
                        // and the inner loop continues from offset.
                        fileOutputStream.write(b, offset, currentFileSize.toInt())
                        offset += currentFileSize.toInt()
                        // truyền thông tin cho file handle ghi xong 1 file
                        arrDevice[position].indexLastFileSuccess = currentFileIndex// nguyên tử
                        //insert file info into database
                        ItemFileShare(
                            currentFileName.substringBeforeLast("."),
                            Key.ROOT_PATH + currentFileName,
                            Key.ROOT_PATH + currentFileName,
                            currentFileSizeInsert,
                            Key.TYPE_RECEIVE
                        )
                            .let {
                                dao.insertFileInfo(it)
                            }
                        //success
                        arrDevice[position].receivedFile += 1
                        //next file
                        currentFileIndex += 2
                        fileOutputStream.close()
                        if (currentFileIndex < arrDevice[position].filesInfo.size) {
                            currentFileSize = getCurrentFileSize(currentFileIndex, position)
                            currentFileSizeInsert = currentFileSize
                            currentFileName = getCurrentFileName(currentFileIndex, position)
                            fileOutputStream = getCurrentFileOutputStream(currentFileName)
                        }
                    }
                }
                totalDataReceived += len
                // Progress counts every byte read across all files. For example, 2048 of 2100
                // gives 97.5, stored as 97.
                val percent = 100 * totalDataReceived / arrDevice[position].totolRealSize.toFloat()
                arrDevice[position].currentProgress = percent.toInt()
                arrDevice[position].currentDataReceived = totalDataReceived
                updateUiFromThreadAtIndex(position)
                if (totalDataReceived == arrDevice[position].totolRealSize) {
                    //nếu nhận hết toàn bộ data
                    socket.getOutputStream().write(0)
                    socket.close()
                    break
                }
                len = readDataSafe(inputStream, b, socket)
            }
            // A stream that ends early, with read returning -1 before the total is reached, leaves
            // fewer files than numberFile and is handled as a failure.
            if (arrDevice[position].receivedFile != arrDevice[position].numberFile) {
                //có lỗi khi đang ghi file -> catch
                throwExceptionSocketConnect(position)
            } else {//handle done
                updateUiFromThreadWhenFinish(position)
                arrIp.remove(socket.inetAddress.hostAddress)
            }
        } catch (e: Exception) {
            //catch lỗi
            throwExceptionSocketConnect(position)
        }
    }

    /**
     * Bounds one blocking read. If no data comes within 2000 ms, the handler closes the socket,
     * the blocked read throws, and the caller's catch runs the error path.
     */
    private fun readDataSafe(inputStream: InputStream, b: ByteArray, socket: Socket): Int {
        val timeout = Runnable { socket.close() }
        handler.postDelayed(timeout, 2000)
        val len = inputStream.read(b)
        // Only this read's timeout is removed; other transfers' timeouts and messages stay.
        handler.removeCallbacks(timeout)
        return len
    }

    /**
     * The position goes in arg1, so the handler updates only that row.
     */
    private fun updateUiFromThreadWhenFinish(position: Int) {
        val message = Message()
        message.what = Key.WHAT_RECEIVE_FILE_UPDATE_UI_FROM_THREAD_WHEN_FINISH
        message.arg1 = position
        handler.sendMessage(message)
    }

    private fun updateUiFromThreadAtIndex(position: Int) {
        val message = Message()
        message.what = Key.WHAT_RECEIVE_FILE_UPDATE_UI_AT_INDEX_FROM_THREAD
        message.arg1 = position
        handler.sendMessage(message)
    }

    /**
     * Returns the file only if its canonical path lies inside ROOT_PATH. Appending the separator
     * to the prefix stops a sibling folder whose name merely starts with the base name from
     * matching. A name such as ../x resolves above the base and gives null.
     */
    private fun resolveReceivedFile(name: String): File? {
        val base = File(Key.ROOT_PATH).canonicalPath
        val prefix = if (base.endsWith(File.separator)) base else base + File.separator
        val file = File(Key.ROOT_PATH + name)
        return if (file.canonicalPath.startsWith(prefix)) file else null
    }

    /**
     * A rejected name throws, which the caller's catch sends to the error path. createNewFile
     * leaves an existing file in place, and FileOutputStream then truncates it.
     */
    private fun getCurrentFileOutputStream(currentFileName: String): FileOutputStream {
        val file = resolveReceivedFile(currentFileName)
            ?: throw IOException("Invalid file name: $currentFileName")
        file.parentFile.mkdirs()
        file.createNewFile()
        return FileOutputStream(file)
    }

    /**
     * currentFileIndex must be an even index, since even entries of filesInfo are names.
     */
    private fun getCurrentFileName(currentFileIndex: Int, position: Int): String {
        return arrDevice[position].filesInfo[currentFileIndex]
    }

    /**
     * The size entry at the index after the name must parse as a Long, otherwise toLong throws.
     */
    private fun getCurrentFileSize(currentFileIndex: Int, position: Int): Long {
        return arrDevice[position].filesInfo[currentFileIndex + 1].toLong()
    }

    override fun onScanResult(ip: String) {
        // the polling loop's last pass may still report a client after the screen was left
        if (isListenDevice) loadData(ip)
    }

    /**
     * Stops polling, closes requests still WAITING, then calls startHotSpot(false). Transfers
     * already accepted keep running on their own threads.
     */
    override fun onDialogPositive() {
        super.backToParrent()
        isListenDevice = false
        // requests neither accepted nor declined are closed
        arrDevice.filter { it.status == Key.WAITING }.forEach { it.socket.close() }
        WifiHostpot(context!!).startHotSpot(false)
    }

    override fun onDialogNegative() {
    }

    override fun onClick(v: View?) {
        backToParrent()
    }

}

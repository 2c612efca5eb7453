/*
 * Incoming-transfer record parsed from a header string split on Key.REGEX. The pieces give the
 * name, total byte count and file count, then per-file entries. The sender's address comes from
 * the socket, and the remaining fields track receiving progress.
 */
package com.selmeno.sharefile.model

import com.selmeno.sharefile.common.Key
import com.selmeno.sharefile.common.SizeFormatUntil

import java.net.Socket

class ItemDeviceSendData(header: String, var socket: Socket) {
    //header info
    var name: String
    var totalSize:  String
    var totolRealSize:  Long

    var numberFile: Int
    var filesInfo: List<String>
    var address: String

    //run time info
    var status = 0
    var currentProgress: Int = 0
    var receivedFile: Int = 0
    var currentDataReceived: Long = 0
    var indexLastFileSuccess = 0

    init {
        status = Key.WAITING
        // -1 means no file has finished yet.
        indexLastFileSuccess  = -1
        //get info from header
        val arg = header.split(Key.REGEX)
        // first text is name
        name = arg[0]
        totolRealSize = arg[1].toLong()
        totalSize = SizeFormatUntil.readableFileSize(totolRealSize)
        numberFile = arg[2].toInt()
        // The end index of subList is exclusive, so the last split piece is dropped: for pieces
        // [n, 100, 2, a, b, x], filesInfo is [a, b].
        filesInfo = arg.subList(3,arg.size-1)
        address = socket.inetAddress.hostAddress
    }
}

/*
 * Holds app-wide constants: the transfer folder under external storage, port 8888, activity
 * request codes, Handler message what values, and transfer status and direction codes.
 */
package com.selmeno.sharefile.common

import android.os.Environment

class Key {
    companion object {
        /**
         * Evaluated once when the companion is first used; the trailing slash lets file names be
         * appended directly.
         */
        val ROOT_PATH = Environment.getExternalStorageDirectory().path + "/SharedFile/"
        val REQUEST_USER = 1
        val REQUEST_WRITE_SYSTEM = 2
        val REQUEST_PICK_HISTORY = 3
        val REQUEST_GPS_SETTING = 4
        val PORT = 8888
        val ACCEPT = 1
        val DECLINE = 2
        val REQUEST_GPS = 3
        val REGEX = "___"
        val WHAT_RECEIVE_FILE_UPDATE_UI_FROM_THREAD = 1
        val WHAT_RECEIVE_FILE_UPDATE_UI_AT_INDEX_FROM_THREAD = 2
        val WHAT_RECEIVE_FILE_UPDATE_UI_FROM_THREAD_WHEN_FINISH = 3
        val WHAT_SHOW_DIALOG_GPS_REQUEST = 4
        val WAITING = 0
        val WHAT_WIFI_NOT_CONNECTED = 5

        val RECEIVING = 1
        val RECEIVED = 3


        val TYPE_RECEIVE = 1
        val TYPE_SENT = 0
        val WHAT_VISIBLE_DONE = 1
    }
}

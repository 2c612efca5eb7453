/*
 * Runs a whole file transfer between two MainActivity instances in one Robolectric application, so
 * Host.app's lists and the Dao database are shared by both sides. The setup picks files on the
 * sender, sets the visible networks through Host.networks and moves on to the device list, and
 * only then builds the receiver. sendRequest selects three devices, taps Done and brings the
 * receiver to its receive screen until the request row appears. Each test then accepts, declines
 * or leaves, and checks the row titles, the sender's device status, the bytes under Key.ROOT_PATH
 * and the sent and received history.
 */
package com.selmeno.sharefile

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.view.View
import com.selmeno.sharefile.activity.MainActivity
import com.selmeno.sharefile.adapter.AdapterDeviceCompare
import com.selmeno.sharefile.adapter.AdapterDeviceSendData
import com.selmeno.sharefile.adapter.selection.AdapterSelectFile
import com.selmeno.sharefile.common.DeviceUntil
import com.selmeno.sharefile.common.Key
import com.selmeno.sharefile.common.StringEncode
import com.selmeno.sharefile.dao.Dao
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * Both sides are this app, in one process: the receiver finds the sender through its own polling
 * of /proc/net/arp, where the private network namespace lists the sender's address.
 */
@RunWith(RobolectricTestRunner::class)
class TransferTest {
    private lateinit var sender: MainActivity
    private lateinit var receiver: MainActivity

    @Before
    fun deviceListAndReceiveScreen() {
        sender = Host.sendScreen()
        // files picked in the file browser: a name carries its extension, if it has one
        sender.findViewById<View>(R.id.imSendFile).performClick()
        Host.shows(sender, sender.fmSelectionFile)
        val files = Host.list(sender, R.id.lvFileSelect)
        // Besides these two, the later checks expect beach and tune among the four files sent; the
        // row index is looked up by name in arrFile.
        for (name in listOf("todo.txt", "README")) {
            (files.findViewHolderForAdapterPosition(Host.app.arrFile.indexOfFirst { it.name == name }) as AdapterSelectFile.ViewHolder).imSelected.performClick()
        }
        sender.onBackPressed()
        Host.shows(sender, sender.fmSend)
        Host.review(sender)
        shadowOf(Host.app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // two more receivers around, gone when the sender connects
        val receiverSsid = DeviceUntil.encodeSSID(Host.app.user!!, Host.app)
        // The two extra SSIDs follow the pattern of a prefix, TF, a name and a five-character MD5
        // of the name plus a1f. They sit at list positions 0 and 2 around the receiver at 1, which
        // device() and arrDevice[1] rely on; HomeWifi is not listed.
        Host.networks("HomeWifi", "3_TF_Bao_a1f_${StringEncode.toMD5("Bao" + "a1f", 5)}", receiverSsid,
            "5_TF_Cy_a1f_${StringEncode.toMD5("Cy" + "a1f", 5)}")
        sender.findViewById<View>(R.id.tvSelectNextNext).performClick()
        // 3200 ms of scheduler time let the search finish on the device list.
        Host.idle(Duration.ofMillis(3200))
        Host.shows(sender, sender.fmDeviceCompare)
        // Bao and Cy drop out here, so the later connection to position 0 fails and position 2 is
        // still pending while the receiver is busy.
        Host.networks("HomeWifi", receiverSsid)
        // Built last, so its own polling finds the sender.
        receiver = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * Position 1 is the receiver.
     */
    private fun device(position: Int = 1) = Host.list(sender, R.id.lvDeviceCompare).findViewHolderForAdapterPosition(position) as AdapterDeviceCompare.ViewHolder

    private fun request() = Host.list(receiver, R.id.lvReceiveFile).findViewHolderForAdapterPosition(0) as AdapterDeviceSendData.ViewHolder

    /**
     * The sender picks all three and taps Done: the first is not reached, the receiver is next and
     * the sender waits on it; the receiver's hotspot comes up and a client joins it.
     */
    private fun sendRequest(): AdapterDeviceSendData.ViewHolder {
        for (position in 0..2) device(position).panel.performClick()
        sender.findViewById<View>(R.id.tvDeviceDone).performClick()
        Host.idle()
        // Position 0 is gone, so it fails first; Done stays hidden while the sender waits.
        assertEquals(sender.getString(R.string.connection_fail), device(0).tvStatus.text.toString())
        assertEquals(View.GONE, sender.findViewById<View>(R.id.tvDeviceDone).visibility)
        receiver.findViewById<View>(R.id.imMainReceive).performClick()
        Host.shows(receiver, receiver.fmReceive)
        // 13 is WifiManager.WIFI_AP_STATE_ENABLED, the hotspot-up state.
        receiver.sendBroadcast(Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 13))
        Host.waitFor { Host.list(receiver, R.id.lvReceiveFile).adapter!!.itemCount == 1 }
        Host.shows(receiver, receiver.fmReceiveFile)
        Host.pause(1500) // a late report of the receiver's polling must leave the request alone
        assertEquals("Ana wants to send you 4 files", request().tvTitle.text.toString())
        return request()
    }

    private fun leave(activity: MainActivity) {
        activity.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.confirm_exit_tranfer_progress), shadowOf(dialog).message.toString())
        // In this dialog the negative button is the one that exits, after which the activity is
        // back on fmMain.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        Host.idle()
        Host.shows(activity, activity.fmMain)
    }

    @Test
    fun acceptedFilesArriveWholeAndBothKeepHistory() {
        sendRequest().btnAccept.performClick()

        // Waits on both sides: the receiver's panel and the sender's flag for the receiver.
        Host.waitFor { request().panelReceived.visibility == View.VISIBLE && Host.app.arrDevice[1].tranfered }
        assertEquals("Received 4 files from Ana", request().tvTitleReceived.text.toString())
        assertEquals(sender.getString(R.string.sent), device().tvStatus.text.toString())
        assertEquals(View.VISIBLE, sender.findViewById<View>(R.id.tvDeviceDone).visibility)
        for (sent in Host.app.arrItemSelected) {
            // Both sides share one filesystem, so each received copy at ROOT_PATH plus its name
            // can be compared byte for byte with its source.
            assertArrayEquals(File(sent.uri).readBytes(), File(Key.ROOT_PATH + File(sent.uri).name).readBytes())
        }
        val dao = Dao(sender)
        assertEquals(setOf("beach", "tune", "todo.txt", "README"), dao.getFileInfo(Key.TYPE_SENT).map { it.name }.toSet())
        assertEquals(setOf("beach", "tune", "todo", "README"), dao.getFileInfo(Key.TYPE_RECEIVE).map { it.name }.toSet())

        leave(receiver)
        leave(sender)
    }

    @Test
    fun failedTransferLeavesEarlierFilesAlone() {
        // A file with known content that has the same name the last selected file would be
        // received under.
        val earlier = File(Key.ROOT_PATH + File(Host.app.arrItemSelected.last().uri).name)
        earlier.apply { parentFile!!.mkdirs(); writeText("received before") }
        val request = sendRequest()
        // With one source gone, the title expects 0 received and 4 missing, so the whole batch
        // fails and the earlier file must keep its content.
        File(Host.app.arrItemSelected.first().uri).delete()

        request.btnAccept.performClick()

        Host.waitFor { request().panelReceived.visibility == View.VISIBLE }
        assertEquals("Received 0 files, 4 missing, from Ana", request().tvTitleReceived.text.toString())
        assertEquals("received before", earlier.readText())
        assertTrue(Dao(sender).getFileInfo(Key.TYPE_RECEIVE).isEmpty())
        leave(receiver)
    }

    @Test
    fun leavingMidSendStartsNoOtherDevice() {
        sendRequest()

        leave(sender)

        // Gives a queued start for Cy time to run before the check.
        Host.pause(500)
        assertFalse(Host.app.arrDevice[2].tranfer)
        leave(receiver)
    }

    @Test
    fun declinedFilesAreNotSent() {
        sendRequest().btnDecline.performClick()

        // The sender's status text is empty until the answer arrives.
        Host.waitFor { device().tvStatus.text.isNotEmpty() }
        assertEquals("Declined the files from Ana", request().tvTitleDecline.text.toString())
        assertEquals(sender.getString(R.string.decline), device().tvStatus.text.toString())
        assertTrue(Dao(sender).getFileInfo(Key.TYPE_SENT).isEmpty() && Dao(sender).getFileInfo(Key.TYPE_RECEIVE).isEmpty())
        leave(receiver)
    }
}

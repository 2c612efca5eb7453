/*
 * Shared test fixture. It sets up one Robolectric phone, builds the main and send screens, and
 * offers helpers that drive the main looper, read the current Snackbar, lay out lists and wait for
 * background threads. Every test calls phone, directly or through mainScreen or sendScreen, before
 * building an activity. This matters because phone resets the storage folder and Snackbar state
 * that last across tests in one JVM. Fragment switches and background loads are awaited by idling
 * the main looper, either for a fixed time or until a condition holds.
 */
package com.selmeno.sharefile

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Environment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.net.wifi.WifiManager
import android.os.Looper
import android.telephony.TelephonyManager
import android.widget.TextView
import com.selmeno.sharefile.activity.MainActivity
import com.selmeno.sharefile.adapter.selection.AdapterSelectImage
import com.selmeno.sharefile.adapter.selection.AdapterSelectMusic
import com.selmeno.sharefile.common.ContextData
import com.selmeno.sharefile.fragment.FragmentBase
import com.selmeno.sharefile.views.SFImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowScanResult
import java.io.File
import java.time.Duration

/**
 * What a phone gives the app, given here through Robolectric's shadows: the permissions the
 * manifest asks for, an IMEI, a Bluetooth name and, until a test gives some, no Wi-Fi networks
 * around.
 */
object Host {
    const val IMEI = "356938035643809"
    const val PHONE_NAME = "Ana"

    /**
     * A getter, so that each test reads its own new application instance, whose class is
     * ContextData.
     */
    val app: ContextData get() = RuntimeEnvironment.getApplication() as ContextData
    val wifi: WifiManager get() = app.getSystemService(Context.WIFI_SERVICE) as WifiManager

    fun phone(): ContextData {
        shadowOf(app).grantPermissions(
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH_CONNECT
        )
        // MainActivity stores this device id as the own user's IMEI.
        shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setDeviceId(IMEI)
        // The own user's name is expected to come from this Bluetooth name.
        BluetoothAdapter.getDefaultAdapter().setName(PHONE_NAME)
        shadowOf(wifi).setScanResults(emptyList())
        // a new app process shows no Snackbar; the support library's static SnackbarManager would
        // keep an earlier test's as current, and a new one would wait, weakly held, on its dismissal
        Class.forName("android.support.design.widget.SnackbarManager").run {
            // getInstance is not public, so it is opened by reflection and called with no receiver
            // because it is static.
            val manager = getDeclaredMethod("getInstance").apply { isAccessible = true }.invoke(null)
            getDeclaredField("mCurrentSnackbar").apply { isAccessible = true }.set(manager, null)
        }
        // one storage folder for every test in the JVM, emptied here: FileProvider keeps the
        // first root it is given
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.apply { deleteRecursively(); mkdirs() }.toPath())
        return app
    }

    /**
     * Resolved against the working directory once. phone empties and recreates it before each
     * test.
     */
    private val STORAGE = File("target/storage").absoluteFile

    /** The main screen as the launcher leaves it, on this phone. */
    fun mainScreen(): MainActivity {
        phone()
        return start()
    }

    /**
     * Builds MainActivity through resume, then runs what its setup posted.
     */
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    /**
     * Runs only the main-looper tasks already due, without moving the clock.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Moves the looper clock forward by time and runs every task that falls due, so delayed posts
     * fire.
     */
    fun idle(time: Duration) = shadowOf(Looper.getMainLooper()).idleFor(time)

    /** The text of the Snackbar the activity shows, or null. */
    fun snackbar(activity: Activity): String? {
        // Runs pending posts first, so a Snackbar shown from a posted task is in the view tree
        // when it is looked up.
        idle()
        return activity.window.decorView.findViewById<TextView>(R.id.snackbar_text)?.text?.toString()
    }

    /**
     * The send screen once it has loaded what the phone holds: an image, a song and a video in
     * the media database, an installed app, and a folder and two files, one without an extension,
     * at the storage root.
     */
    fun sendScreen(): MainActivity {
        phone()
        val root = Environment.getExternalStorageDirectory()
        // Creates parent folders and fills the file with size bytes counting 0, 1, 2 and so on,
        // wrapping at 256.
        fun make(path: String, size: Int) = File(root, path).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(size) { it.toByte() }) }
        // Keys match the kind segment that MediaRows reads from the query URI.
        val media = mapOf("images" to listOf(make("DCIM/beach.jpg", 300)), "audio" to listOf(make("Music/tune.mp3", 5000)),
            "video" to listOf(make("Movies/clip.mp4", 700)))
        make("Docs/plan.txt", 4)
        make("todo.txt", 4)
        make("README", 4)
        // Registers MediaRows under the media authority and adds these files to whatever it
        // already lists.
        Robolectric.setupContentProvider(MediaRows::class.java, "media").files += media
        // One installed package, so the app list loads exactly one entry.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.notes"
            applicationInfo = ApplicationInfo().apply {
                packageName = "com.example.notes"
                sourceDir = "/data/app/com.example.notes-1/base.apk"
            }
        })
        val main = start()
        main.findViewById<View>(R.id.imMainSend).performClick()
        shows(main, main.fmSend)
        // The video button's badge leaving -1 is taken as the sign that loading has finished.
        waitFor { badge(main.findViewById(R.id.imSendVideo)) != -1 }
        return main
    }

    /** The Wi-Fi networks around, as the last scan found them. */
    fun networks(vararg ssids: String) =
        shadowOf(wifi).setScanResults(ssids.map { ShadowScanResult.newInstance(it, "02:00:00:00:00:01", "[WPA2-PSK]", -50, 2437) })

    /** The count a button's badge shows, -1 for none. */
    fun badge(button: SFImageView): Int =
        SFImageView::class.java.getDeclaredField("numberFile").apply { isAccessible = true }.getInt(button)

    /** Lets a fragment switch (100 ms) happen and checks which fragment is shown. */
    fun shows(main: MainActivity, fragment: FragmentBase) {
        // Waits 200 ms, twice the switch delay, so the switch has surely run before the check.
        idle(Duration.ofMillis(200))
        assertEquals(fragment, main.fmCurrent)
    }

    /** From the send screen: picks the image and the song and opens the review screen. */
    fun review(main: MainActivity) {
        main.findViewById<View>(R.id.imSendImg).performClick()
        shows(main, main.fmSelectionImage)
        (list(main, R.id.lvImageSelect).findViewHolderForAdapterPosition(0) as AdapterSelectImage.ViewHolder).imSelected.performClick()
        main.onBackPressed()
        shows(main, main.fmSend)
        main.findViewById<View>(R.id.imSendMusic).performClick()
        shows(main, main.fmSelectionMusic)
        (list(main, R.id.lvMusicSelect).findViewHolderForAdapterPosition(0) as AdapterSelectMusic.ViewHolder).imSelected.performClick()
        // Next from the music list goes straight to the review list, and both picks are kept.
        main.findViewById<View>(R.id.tvSelectMusicNext).performClick()
        shows(main, main.fmSelectionAll)
    }

    /** A list laid out, so that its rows can be found. */
    fun list(activity: Activity, id: Int): RecyclerView = laidOut(activity.findViewById(id))

    /**
     * Measures with zero specs, which means unspecified, then lays out at 480x800 px so that rows
     * are bound to holders. Rows outside that area get none.
     */
    fun laidOut(list: RecyclerView): RecyclerView = list.apply { measure(0, 0); layout(0, 0, 480, 800) }

    /** Waits for what other threads do, letting the main looper run what they post. */
    fun waitFor(millis: Long = 15000, condition: () -> Boolean) {
        // Deadline for the whole wait; 15000 ms by default.
        val end = System.currentTimeMillis() + millis
        while (!condition()) {
            // Fails the test with "timed out" once the deadline passes while the condition is
            // still false.
            assertTrue("timed out", System.currentTimeMillis() < end)
            // Sleeping gives background threads time, and the idle that follows runs what they
            // posted to the main looper.
            Thread.sleep(20)
            idle()
        }
    }

    /** Lets other threads and the main looper run for a while. */
    fun pause(millis: Long) {
        // Unlike waitFor, runs for the full time whatever happens.
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20)
            idle()
        }
    }
}

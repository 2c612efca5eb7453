/*
 * Robolectric tests of how the app starts on a 360x640 dp screen. Each test first prepares the
 * phone through Host.phone, then builds activities with Robolectric controllers and drains the
 * main looper so that posted work finishes before anything is asserted. One test follows the
 * launcher intent through Splash. The others check the fragments left after the activity is
 * recreated, and when the app asks for the write-settings permission.
 */
package com.selmeno.sharefile

import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.Process
import android.provider.Settings
import com.selmeno.sharefile.activity.MainActivity
import com.selmeno.sharefile.activity.Splash
import com.selmeno.sharefile.common.Key
import com.selmeno.sharefile.dao.Dao
import com.selmeno.sharefile.views.SFImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The start: Android launches the manifest's launcher, Splash hands on to MainActivity, whose main
 * screen shows this device's own user. The main screen is written to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStartTest {
    @Test
    fun launcherOpensMainScreenWithOwnUser() {
        val app = Host.phone()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // setup() runs the activity through create, start and resume. Splash's startActivity is
        // only recorded by its shadow, so the next screen has to be built by hand from the
        // recorded intent.
        val splash = Robolectric.buildActivity(Splash::class.java, launch).setup().get()
        val next: Intent = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // Lets work that MainActivity posted during setup, such as storing the own user, run
        // before the database is read.
        shadowOf(Looper.getMainLooper()).idle()
        // getUserInfo(true) reads the own user; single() fails if setup stored none or more than
        // one.
        val own = Dao(main).getUserInfo(true).single()
        // Name and IMEI come from what Host.phone gave the Bluetooth adapter and the telephony
        // service. A fresh user has avatar index 0.
        assertEquals(listOf(Host.PHONE_NAME, Host.IMEI, 0), listOf(own.name, own.ime, own.img))
        val avatar = main.findViewById<SFImageView>(R.id.imMainAvatar)
        // Avatar index 0 is drawn with ic_acc_1; the stored index is one below the drawable's
        // number.
        assertEquals(R.drawable.ic_acc_1, shadowOf(avatar.drawable).createdFromResId)

        val root = main.window.decorView
        // The bitmap takes the laid-out size of the decor view. Native graphics mode makes draw
        // produce real pixels.
        val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(picture))
        // FileOutputStream throws if the target folder does not exist.
        FileOutputStream(File("target/main-screen.png")).use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun recreatedMainScreenShowsOnlyItsOwnFragments() {
        Host.phone()
        // recreate() destroys the activity and builds a new one that gets the fragment manager's
        // saved fragments back.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().recreate().get()
        shadowOf(Looper.getMainLooper()).idle()

        // The manager must hold exactly the new activity's own fragments. Restored copies
        // alongside freshly created ones would make the lists differ.
        assertEquals(main.fmList.toList(), main.supportFragmentManager.fragments)
        assertEquals(listOf(main.fmMain), main.supportFragmentManager.fragments.filter { it.isVisible })
    }

    @Test
    fun startAsksForWriteSettingsOnlyWhileRefused() {
        val app = Host.phone()
        val ops = shadowOf(app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager)
        // With this op refused, the new main screen is expected to start the settings screen for a
        // result.
        ops.setMode(23, Process.myUid(), app.packageName, AppOpsManager.MODE_ERRORED)
        val asked = shadowOf(Robolectric.buildActivity(MainActivity::class.java).setup().get()).nextStartedActivityForResult
        assertEquals(Key.REQUEST_WRITE_SYSTEM, asked.requestCode)
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.intent.action)
        // The settings screen is pointed at this app through a package: URI.
        assertEquals("package:com.selmeno.sharefile", asked.intent.dataString)

        ops.setMode(23, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        // This is a new activity with its own shadow, so nothing recorded by the first one carries
        // over.
        assertNull(shadowOf(Robolectric.buildActivity(MainActivity::class.java).setup().get()).nextStartedActivityForResult)
    }
}

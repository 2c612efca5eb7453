/*
 * Tests the profile screen that the main screen's avatar opens. Setup starts UserActivity from the
 * recorded intent and checks that it shows the phone's name with the first avatar selected. A test
 * types a name and presses save. The result is then handed back to the main screen by hand to
 * check its avatar.
 */
package com.selmeno.sharefile

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import com.selmeno.sharefile.activity.MainActivity
import com.selmeno.sharefile.activity.UserActivity
import com.selmeno.sharefile.dao.Dao
import com.selmeno.sharefile.model.User
import com.selmeno.sharefile.views.SFImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private lateinit var main: MainActivity
    private lateinit var started: ShadowActivity.IntentForResult
    private lateinit var profile: UserActivity

    @Before
    fun openProfileFromMainScreen() {
        main = Host.mainScreen()
        main.findViewById<SFImageView>(R.id.imMainAvatar).performClick()
        started = shadowOf(main).nextStartedActivityForResult
        profile = Robolectric.buildActivity(UserActivity::class.java, started.intent).setup().get()
        assertEquals(Host.PHONE_NAME, profile.findViewById<EditText>(R.id.edtUserName).text.toString())
        assertTrue(profile.findViewById<SFImageView>(R.id.imUser1).isSelectedUser)
    }

    private fun save(name: String) {
        profile.findViewById<EditText>(R.id.edtUserName).setText(name)
        profile.findViewById<Button>(R.id.btnUserSave).performClick()
    }

    @Test
    fun savedNameAndAvatarShowOnMainScreen() {
        // A second user who is not the own user, to check that saving changes only the own row.
        Dao(main).insertUser(User("Chi", 4, "490154203237518"))
        // The third avatar is stored as index 2 and drawn with ic_acc_3.
        profile.findViewById<SFImageView>(R.id.imUser3).performClick()
        save("Bao")

        val stored = Dao(main).getUserInfo(true).single()
        assertEquals(listOf("Bao", 2), listOf(stored.name, stored.img))
        val peer = Dao(main).getUserInfo(false).single()
        assertEquals(listOf("Chi", 4), listOf(peer.name, peer.img))
        assertEquals(main.getString(R.string.success), Host.snackbar(profile))
        // A successful save returns RESULT_OK and closes the screen.
        assertEquals(Activity.RESULT_OK, shadowOf(profile).resultCode)
        assertTrue(profile.isFinishing)

        // Robolectric does not deliver results between activities, so the main screen is given one
        // here with no data.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null)
        val avatar = main.findViewById<SFImageView>(R.id.imMainAvatar)
        assertEquals(R.drawable.ic_acc_3, shadowOf(avatar.drawable).createdFromResId)
    }

    @Test
    fun emptyNameStoresNothing() {
        // An empty name is refused: a snackbar asks for input, the stored name stays and the
        // screen stays open.
        save("")

        assertEquals(main.getString(R.string.input_name_select_avatar), Host.snackbar(profile))
        assertEquals(Host.PHONE_NAME, Dao(main).getUserInfo(true).single().name)
        assertFalse(profile.isFinishing)
    }
}

/*
 * Checks that DeviceUntil's hotspot names round-trip: for a short and a long user name, the
 * decoded device carries the name cut to 15 characters, the avatar, the SSID and the password
 * encodePassword gives.
 */
package com.selmeno.sharefile

import com.selmeno.sharefile.common.DeviceUntil
import com.selmeno.sharefile.model.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The receiver's hotspot name and password, as the sender's search decodes them. */
@RunWith(RobolectricTestRunner::class)
class HotspotNameTest {
    @Test
    fun hotspotNameDecodesToTheUserAndPassword() {
        val app = Host.phone()
        for (user in listOf(User("Ana", 5, Host.IMEI), User("Bartholomew Smith", 7, Host.IMEI))) {
            val ssid = DeviceUntil.encodeSSID(user, app)
            val device = DeviceUntil.ssidToDeviceInfo(ssid)!!
            assertEquals(listOf(user.name.take(15), user.img, ssid), listOf(device.name, device.icon, device.ssid))
            assertEquals(DeviceUntil.encodePassword(user, app), device.password)

            // Changes only the last character, so the forged name always differs from the real one
            // and must be rejected.
            val forged = ssid.dropLast(1) + if (ssid.last() == '0') '1' else '0'
            assertNull(DeviceUntil.ssidToDeviceInfo(forged))
            assertFalse(DeviceUntil.checkSSID(forged))
        }
    }
}

/*
 * Tests the send screen's pickers on what Host.sendScreen loads: one image, song, video and app,
 * and a storage root holding four folders and two files. A list is opened by its button, laid out
 * so that rows have holders, and driven through row views. Selection is checked both in the views
 * and in ContextData's shared lists. arrFile holds only the folder being browsed, so rows are
 * found by name after each move.
 */
package com.selmeno.sharefile

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.selmeno.sharefile.activity.MainActivity
import com.selmeno.sharefile.adapter.selection.AdapterSelectAll
import com.selmeno.sharefile.adapter.selection.AdapterSelectFile
import com.selmeno.sharefile.adapter.selection.AdapterSelectImage
import com.selmeno.sharefile.adapter.selection.AdapterSelectMusic
import com.selmeno.sharefile.fragment.FragmentBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SendPickTest {
    private lateinit var main: MainActivity

    @Before
    fun openSendScreen() {
        main = Host.sendScreen()
    }

    private fun badge(id: Int) = Host.badge(main.findViewById(id))

    private fun show(fragment: FragmentBase) = Host.shows(main, fragment)

    private fun open(button: Int, list: Int): RecyclerView {
        main.findViewById<View>(button).performClick()
        // 200 ms covers the 100 ms fragment switch before the list is looked up.
        Host.idle(Duration.ofMillis(200))
        return Host.list(main, list)
    }

    private fun text(id: Int) = main.findViewById<TextView>(id).text.toString()

    @Test
    fun loadsMediaAppsAndFilesWithCounts() {
        // One of each kind was stored, so every badge shows 1.
        assertEquals(listOf(1, 1, 1, 1), listOf(R.id.imSendImg, R.id.imSendMusic, R.id.imSendVideo, R.id.imSendApp).map { badge(it) })
        assertEquals("com.example.notes", Host.app.arrApp.single().packageApp)
        // Top-level entries are compared without order.
        assertEquals(setOf("DCIM", "Music", "Movies", "Docs", "todo.txt", "README"), Host.app.arrFile.map { it.name }.toSet())
    }

    @Test
    fun selectInAListAndOpenAnItem() {
        val images = open(R.id.imSendImg, R.id.lvImageSelect)
        val photo = images.findViewHolderForAdapterPosition(0) as AdapterSelectImage.ViewHolder
        photo.imSelected.performClick()
        assertEquals("1 selected", text(R.id.tvSelectImageSelected))
        assertTrue(Host.app.arrImage.single().isSelected)

        // Pressing the row itself opens the image in a viewer through the app's FileProvider.
        photo.itemView.performClick()
        val view: Intent = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("com.selmeno.sharefile.provider", view.data!!.authority)
        // With the file gone, the same press shows a snackbar instead of starting a viewer.
        File(Host.app.arrImage.single().uri).delete()
        photo.itemView.performClick()
        assertEquals(main.getString(R.string.file_not_found), Host.snackbar(main))

        // Pressing the mark again unselects the image.
        photo.imSelected.performClick()
        assertEquals("0 selected", text(R.id.tvSelectImageSelected))
    }

    @Test
    fun browseFoldersDownAndBackUp() {
        val files = open(R.id.imSendFile, R.id.lvFileSelect)
        // Lays the list out again on every call, because entering or leaving a folder rebinds the
        // rows.
        fun row(name: String): AdapterSelectFile.ViewHolder {
            Host.laidOut(files)
            val at = Host.app.arrFile.indexOfFirst { it.name == name }
            return files.findViewHolderForAdapterPosition(at) as AdapterSelectFile.ViewHolder
        }
        row("todo.txt").imSelected.performClick()
        // Pressing a folder's panel opens it, and arrFile is replaced by that folder's contents.
        row("Docs").selectPanel.performClick()
        assertEquals(listOf("plan.txt"), Host.app.arrFile.map { it.name })
        row("plan.txt").imSelected.performClick()
        // A second press undoes the first, so plan.txt ends up unselected.
        row("plan.txt").imSelected.performClick()

        main.findViewById<View>(R.id.imSelectionFileBack).performClick()
        assertEquals(6, Host.app.arrFile.size)
        assertTrue(Host.app.arrFile.single { it.name == "todo.txt" }.isSelected)
        assertEquals("1 selected", text(R.id.tvSelectFileSelected))
        row("Docs").selectPanel.performClick()
        // Reopened, plan.txt shows as unselected.
        assertEquals(false, Host.app.arrFile.single().isSelected)
        main.findViewById<View>(R.id.imSelectionFileBack).performClick()
        // a folder gone since it was listed opens empty
        File(Host.app.arrFile.single { it.name == "Docs" }.uri).deleteRecursively()
        row("Docs").selectPanel.performClick()
        assertEquals(0, Host.app.arrFile.size)
        main.findViewById<View>(R.id.imSelectionFileBack).performClick()

        // Back from the file list returns to the send screen.
        main.onBackPressed()
        show(main.fmSend)
    }

    @Test
    fun reviewListsEveryPickAndRemovesOne() {
        // the media retriever can't open the song, which still lists with its default icon
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(Host.app.arrMusic.single().uri), IllegalArgumentException())
        Host.review(main)
        val review = Host.list(main, R.id.lvNextSelect)
        // The review list keeps the picks in the order they were made: the image, then the song.
        assertEquals(listOf("beach", "tune"), Host.app.arrItemSelected.map { it.name })
        assertEquals("2 selected", text(R.id.tvSelectNextSelected))

        (review.findViewHolderForAdapterPosition(0) as AdapterSelectAll.ViewHolder).imDelete.performClick()
        // Removing a row drops it from the shared list and lowers the count.
        assertEquals(listOf("tune"), Host.app.arrItemSelected.map { it.name })
        assertEquals("1 selected", text(R.id.tvSelectNextSelected))
        // Next with one pick left moves on to the device search.
        main.findViewById<View>(R.id.tvSelectNextNext).performClick()
        show(main.fmSearchDevice)
    }

    @Test
    fun reviewWithNothingPicked() {
        // The video list is opened and left with nothing picked.
        open(R.id.imSendVideo, R.id.lvVideoSelect)
        main.findViewById<View>(R.id.tvSelectVideoNext).performClick()
        show(main.fmSelectionAll)

        main.findViewById<View>(R.id.tvSelectNextNext).performClick()

        assertEquals(main.getString(R.string.no_item_selected), Host.snackbar(main))
        // With nothing picked, Next shows a snackbar and the review list stays current.
        assertEquals(main.fmSelectionAll, main.fmCurrent)
    }
}

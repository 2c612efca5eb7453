/*
 * Tests the history screen that the main screen's history button opens. Before each test, three
 * transfer rows backed by real files are stored: two sent and one received. HistoryActivity is
 * then built from the intent the main screen recorded. Its pager has the sent page at index 0 and
 * the received page at 1. A list needs a layout pass before its row holders exist. Search and
 * delete finish off the main thread, so results are awaited with Host.waitFor. For resending, the
 * history screen's result is handed back to the main screen by hand.
 */
package com.selmeno.sharefile

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.View
import android.widget.TextView
import com.selmeno.sharefile.activity.HistoryActivity
import com.selmeno.sharefile.activity.MainActivity
import com.selmeno.sharefile.adapter.history.AdapterHistory
import com.selmeno.sharefile.adapter.history.AdapterPageHistory
import com.selmeno.sharefile.adapter.selection.AdapterSelectAll
import com.selmeno.sharefile.common.Key
import com.selmeno.sharefile.dao.Dao
import com.selmeno.sharefile.model.ItemFileShare
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HistoryTest {
    private lateinit var main: MainActivity
    /**
     * Kept so that the history screen's result can be delivered to the main screen as the answer
     * to this request.
     */
    private lateinit var started: ShadowActivity.IntentForResult
    /**
     * Kept so that a test can recreate the history screen.
     */
    private lateinit var screen: ActivityController<HistoryActivity>
    private lateinit var history: HistoryActivity
    /**
     * Kept so that a test can delete the file behind a stored row.
     */
    private lateinit var report: File

    @Before
    fun openHistory() {
        main = Host.mainScreen()
        val dir = Environment.getExternalStorageDirectory()
        val dao = Dao(main)
        // rows as the transfers write them, oldest first
        report = File(dir, "report.pdf").apply { writeText("%PDF-1.4") }
        // The sent page is expected to list these in reverse order, notes before report.
        dao.insertFileInfo(ItemFileShare("report", report.path, report.path, report.length(), Key.TYPE_SENT))
        val notes = File(dir, "notes.txt").apply { writeText("notes") }
        dao.insertFileInfo(ItemFileShare("notes", notes.path, notes.path, notes.length(), Key.TYPE_SENT))
        val song = File(dir, "song.mp3").apply { writeBytes(ByteArray(2048)) }
        dao.insertFileInfo(ItemFileShare("song", song.path, song.path, song.length(), Key.TYPE_RECEIVE))

        main.findViewById<View>(R.id.imMainHistory).performClick()
        started = shadowOf(main).nextStartedActivityForResult
        // Robolectric only records the request, so the activity is built here from the recorded
        // intent.
        screen = Robolectric.buildActivity(HistoryActivity::class.java, started.intent).setup()
        history = screen.get()
        // Lets the pages' loading run before any test reads them.
        Host.idle()
    }

    /**
     * Each pager page is a fragment whose root view is the RecyclerView.
     */
    private fun page(index: Int): RecyclerView {
        val pages = history.findViewById<ViewPager>(R.id.pager).adapter as AdapterPageHistory
        return pages.getItem(index).view as RecyclerView
    }

    /**
     * Lays the list out first. Every row must fit in the 480x800 layout, or
     * findViewHolderForAdapterPosition returns null and the cast fails.
     */
    private fun names(index: Int): List<String> {
        val list = Host.laidOut(page(index))
        return (0 until list.adapter!!.itemCount).map {
            (list.findViewHolderForAdapterPosition(it) as AdapterHistory.ViewHolder).tvName.text.toString()
        }
    }

    /**
     * Does no layout of its own, so the list must already be laid out by names or Host.laidOut.
     */
    private fun row(index: Int, position: Int) =
        page(index).findViewHolderForAdapterPosition(position) as AdapterHistory.ViewHolder

    private fun click(id: Int) = history.findViewById<View>(id).performClick()

    /** Searches "REP", which shows only the report, then closes the search, which shows all rows again. */
    private fun searchThenClose() {
        val search = history.findViewById<SearchView>(R.id.svHistorySearch)
        // Expands the search view so that the query it is given filters the list.
        search.isIconified = false
        // The query is not submitted; filtering follows the text. The upper-case "REP" still
        // matching "report" means the match ignores case.
        search.setQuery("REP", false)
        Host.waitFor { names(0) == listOf("report") }
        // The close button clears the query, which is expected to bring every row back.
        search.findViewById<View>(R.id.search_close_btn).performClick()
        Host.waitFor { names(0) == listOf("notes", "report") }
    }

    @Test
    fun browseAndSearch() {
        assertEquals(listOf("notes", "report"), names(0))
        assertEquals(listOf("song"), names(1))
        // The song's 2048 bytes print as 2 KB through readableFileSize.
        assertEquals("2 KB", row(1, 0).tvSize.text.toString())

        searchThenClose()
    }

    @Test
    fun selectAndDeleteFromBothPages() {
        // Row 1 of the sent page is the report. Selecting it opens the selection panel.
        row(0, 1).imSelected.performClick()
        assertEquals(View.VISIBLE, history.findViewById<View>(R.id.panelHistorySelect).visibility)
        assertEquals("1 selected", history.findViewById<TextView>(R.id.tvHistorySelected).text.toString())
        // Selects every row of the current page, so the count reaches 2.
        click(R.id.imHistorySelect)
        assertEquals("2 selected", history.findViewById<TextView>(R.id.tvHistorySelected).text.toString())
        history.findViewById<ViewPager>(R.id.pager).currentItem = 1
        row(1, 0).imSelected.performClick()
        // The count covers both pages: two sent rows plus the song.
        assertEquals("3 selected", history.findViewById<TextView>(R.id.tvHistorySelected).text.toString())

        click(R.id.imHistoryDelete)

        assertEquals(history.getString(R.string.success), Host.snackbar(history))
        // Rows are removed from both lists as well as from the database, and the selection panel
        // hides.
        assertEquals(emptyList<String>(), names(0) + names(1))
        assertTrue(Dao(main).getFileInfo(Key.TYPE_SENT).isEmpty() && Dao(main).getFileInfo(Key.TYPE_RECEIVE).isEmpty())
        assertEquals(View.INVISIBLE, history.findViewById<View>(R.id.panelHistorySelect).visibility)
    }

    @Test
    fun deleteAfterASearchThenSendAgain() {
        searchThenClose()
        // After the search is closed, row 1 is the report again.
        row(0, 1).imSelected.performClick()

        click(R.id.imHistoryDelete)

        // The delete and the reload finish off the main thread.
        Host.waitFor { names(0) == listOf("notes") }
        row(0, 0).imSelected.performClick()
        click(R.id.imHistorySend)

        assertEquals(Activity.RESULT_OK, shadowOf(history).resultCode)
        // Robolectric does not deliver results between activities, so the main screen is given the
        // history result by hand.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(history).resultIntent)
        // 200 ms covers the main screen's 100 ms fragment switch to the review list.
        Host.idle(Duration.ofMillis(200))
        val review = Host.list(main, R.id.lvNextSelect)
        assertEquals(1, review.adapter!!.itemCount)
        assertEquals("notes", (review.findViewHolderForAdapterPosition(0) as AdapterSelectAll.ViewHolder).tvName.text.toString())
    }

    @Test
    fun selectAfterTheScreenIsRecreated() {
        // The new instance gets its fragments back from the fragment manager and not from the
        // pager adapter, so the sent page is looked up there.
        history = screen.recreate().get()
        Host.idle()
        val sent = history.supportFragmentManager.fragments.single { it is com.selmeno.sharefile.fragment.history.FragmentSend }
        (Host.laidOut(sent.view as RecyclerView).findViewHolderForAdapterPosition(1) as AdapterHistory.ViewHolder).imSelected.performClick()

        // A row selected after recreation still updates the new activity's counter.
        assertEquals("1 selected", history.findViewById<TextView>(R.id.tvHistorySelected).text.toString())
    }

    @Test
    fun deleteWithNothingSelected() {
        click(R.id.imHistoryDelete)

        assertEquals(history.getString(R.string.no_item_selected), Host.snackbar(history))
        // Both sent rows are still stored.
        assertEquals(2, Dao(main).getFileInfo(Key.TYPE_SENT).size)
    }

    @Test
    fun openRowWithAViewer() {
        // Called only to lay out the sent list so that row 1 has a holder.
        names(0)
        // Pressing the row's panel opens the file in an outside viewer.
        row(0, 1).selectPanel.performClick()

        val view = shadowOf(history).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        // The file is shared through the app's FileProvider with read permission, and reading the
        // content URI returns the file's bytes.
        assertEquals("com.selmeno.sharefile.provider", view.data!!.authority)
        assertTrue(view.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertEquals("%PDF-1.4", history.contentResolver.openInputStream(view.data!!)!!.reader().readText())

        // With the file gone, the same press shows a snackbar instead of starting a viewer.
        report.delete()
        row(0, 1).selectPanel.performClick()
        assertEquals(history.getString(R.string.file_not_found), Host.snackbar(history))
    }

    @Test
    fun sendAgainOpensTheReviewScreen() {
        names(0)
        row(0, 0).imSelected.performClick()
        history.findViewById<ViewPager>(R.id.pager).currentItem = 1
        // The received page is laid out only after it becomes current.
        names(1)
        row(1, 0).imSelected.performClick()

        click(R.id.imHistorySend)

        assertEquals(Activity.RESULT_OK, shadowOf(history).resultCode)
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(history).resultIntent)
        Host.idle(Duration.ofMillis(200))
        // The main screen answers the result by switching to the review list, which holds both
        // picks.
        assertEquals(main.fmSelectionAll, main.fmCurrent)
        val review = main.findViewById<RecyclerView>(R.id.lvNextSelect)
        assertEquals(2, review.adapter!!.itemCount)
        assertEquals("2 selected", main.findViewById<TextView>(R.id.tvSelectNextSelected).text.toString())
    }
}

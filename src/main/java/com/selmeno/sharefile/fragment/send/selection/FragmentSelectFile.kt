/*
 * Folder browser for choosing files to send. Tapping a file toggles it and mirrors its state into
 * ContextData.arrFileSelected, matched by uri. Tapping a folder reloads ContextData.arrFile with
 * that folder's contents from SystemData. Back walks up from currentPath until it reaches the
 * external storage root, then hands off to FragmentSelection. systemData is set in initViews, so
 * reloads need initViews to have run first.
 */
package com.selmeno.sharefile.fragment.send.selection

import android.os.Environment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.selmeno.sharefile.R
import com.selmeno.sharefile.adapter.selection.AdapterSelectFile
import com.selmeno.sharefile.dao.SystemData
import com.selmeno.sharefile.model.Entity
import com.selmeno.sharefile.model.ItemFile
import com.selmeno.sharefile.model.ItemSelection

import java.io.File

class FragmentSelectFile : FragmentSelection() {
    /**
     * The folder now listed. It is null until a folder is opened, and back then goes straight to
     * the parent page.
     */
    var currentPath: String? = null
    lateinit var systemData: SystemData
    override fun initViews() {
        super.initViews()
        systemData = SystemData(context!!)
    }

    override fun getLayoutId() = R.layout.ui_select_file
    override fun getIDTextViewNext() = R.id.tvSelectFileNext
    override fun getIDTextViewSelected(): Int = R.id.tvSelectFileSelected
    override fun getIDButtonBack(): Int = R.id.imSelectionFileBack
    override fun getIDRecyclerView() = R.id.lvFileSelect
    override fun getLayoutManager(): RecyclerView.LayoutManager {
        val layout = LinearLayoutManager(context)
        layout.orientation = RecyclerView.VERTICAL
        return layout
    }

    override fun onClickItemAtPosition(position: Int, obj: Entity) {
        val item = obj as ItemFile
        if (item.isFile) {
            super.onClickItemAtPosition(position, obj)
            // Update the stored selection for this file, or record it if not yet known
            // The return leaves onClickItemAtPosition entirely, so a file already known by uri is
            // updated but never added twice.
            contextData.arrFileSelected.forEach {
                if (it.uri == item.uri) {
                    it.isSelected = item.isSelected
                    return
                }
            }
            contextData.arrFileSelected.add(item)
        } else {
            // For a folder, its uri is used as the path to list.
            reloadFile(item.uri)

        }
    }

    override fun onBackButtonClicked() {
        // Walk up one folder until the storage root is reached
        if (currentPath != null && currentPath != Environment.getExternalStorageDirectory().path) {
            reloadFile(File(currentPath).parent)
        } else {
            // Calls the base version directly, because this class's backToParrent leads back into
            // onBackButtonClicked.
            super.backToParrent()
        }
    }

    /**
     * Sends every back-to-parent request through folder navigation first.
     */
    override fun backToParrent() {
        onBackButtonClicked()
    }

    fun reloadFile(path: String) {
        currentPath = path
        // Cleared and refilled in place, so arrData and the adapter, which hold this same list,
        // show the new folder.
        contextData.arrFile.clear()
        contextData.arrFile.addAll(systemData.getFiles(path, contextData.arrFileSelected))
        adapter.notifyDataSetChanged()
    }

    override fun initAdapter() {
        arrData = contextData.arrFile as ArrayList<ItemSelection>
        adapter = AdapterSelectFile(arrData)
    }

}

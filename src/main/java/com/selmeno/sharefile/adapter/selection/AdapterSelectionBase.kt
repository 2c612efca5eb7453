/*
 * Shares the item list and click listener among the selection adapters and opens a tapped file in
 * another app. clickItem checks the path and picks a MIME type through FileUtil. It then builds an
 * ACTION_VIEW intent, and it shows a Snackbar when the file is missing or anything fails.
 */
package com.selmeno.sharefile.adapter.selection

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.support.design.widget.Snackbar
import android.support.v4.content.FileProvider
import android.support.v7.widget.RecyclerView
import android.view.View

import com.selmeno.sharefile.R
import com.selmeno.sharefile.adapter.OnClickItemRecyclerView
import com.selmeno.sharefile.common.FileUtil
import com.selmeno.sharefile.model.ItemSelection

import java.io.File
import java.util.ArrayList

abstract class AdapterSelectionBase<VH: RecyclerView.ViewHolder>(var arrData: ArrayList<ItemSelection>): RecyclerView.Adapter<VH>() {

    var onClickItemRecyclerView: OnClickItemRecyclerView? = null

    override fun getItemCount(): Int {
        return arrData.size
    }

    protected fun clickItem(itemView: View, uri: String) {
        try {
            val file = File(uri)
            if (!file.exists()) {
                Snackbar.make(itemView,R.string.file_not_found,Snackbar.LENGTH_LONG).show()
            } else {
                val mimeType = FileUtil.getMimeType(file)
                val intent = Intent(Intent.ACTION_VIEW)
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    intent.setDataAndType(Uri.fromFile(file), mimeType)
                } else {
                    val contentUri = FileProvider.getUriForFile(
                            itemView.context,
                            itemView.context.applicationContext
                                    .packageName + ".provider", file)
                    intent.setDataAndType(contentUri, mimeType)
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }

                itemView.context.startActivity(intent)
            }
        } catch (e: Exception) {
            Snackbar.make(itemView, R.string.no_act_found, Snackbar.LENGTH_LONG).show()
        }

    }
}

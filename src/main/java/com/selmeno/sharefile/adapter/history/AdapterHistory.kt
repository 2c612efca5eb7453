/*
 * Shows shared-file history rows in a RecyclerView and narrows them by name. arrData keeps the
 * full list and arrDataFilter holds the rows on screen. The inner Filter builds a new matching
 * list, swaps it into arrDataFilter and tells the view to redraw. Tapping a row's panel opens the
 * file in another app. Tapping its check icon passes the row's position and item to
 * onClickItemRecyclerView, so that listener must be set before any tap.
 */
package com.selmeno.sharefile.adapter.history

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.support.design.widget.Snackbar
import android.support.v4.content.FileProvider
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filterable
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.selmeno.sharefile.R
import com.selmeno.sharefile.adapter.OnClickItemRecyclerView
import com.selmeno.sharefile.common.DateFormatUntil
import com.selmeno.sharefile.common.FileUtil
import com.selmeno.sharefile.model.ItemFileShare
import com.selmeno.sharefile.views.SFImageView

import java.io.File
import java.util.ArrayList
import java.util.Date

class AdapterHistory(private var arrData: ArrayList<ItemFileShare>) : RecyclerView.Adapter<AdapterHistory.ViewHolder>(), Filterable {
    /**
     * Starts as the same list object as arrData, so every item shows until the first filter result
     * replaces it with a separate list.
     */
    private var arrDataFilter: ArrayList<ItemFileShare> = arrData
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException, which
     * happens if a check icon is tapped first.
     */
    lateinit var onClickItemRecyclerView: OnClickItemRecyclerView
    private var filter: Filter = Filter()

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Position indexes the filtered list, not arrData, so getItemCount must also count
        // arrDataFilter.
        val item = arrDataFilter[position]
        holder.tvName.text = item.name
        holder.tvSize.text = item.size
        holder.tvDate.text = DateFormatUntil.format(Date(item.pubDate), DateFormatUntil.DD_MM_YYYY_HH_MM)
        if (item.isSelected) holder.imSelected.setImageResource(R.drawable.ic_ic_check)
        else holder.imSelected.setImageResource(R.drawable.ic_ic_uncheck)
        val uri = item.uri
        val context = holder.itemView.context
        FileUtil.bindIcon(uri, context, holder.imPreview)
        holder.selectPanel.setOnClickListener {
            try {
                // The uri is read as a file path.
                val file = File(item.uri)
                // A missing file shows a message and returns before any intent is built.
                if (!file.exists()) {
                    Snackbar.make(holder.itemView, R.string.file_not_found, Snackbar.LENGTH_LONG).show()
                    return@setOnClickListener
                }
                val mimeType = FileUtil.getMimeType(file)
                val intent = Intent(Intent.ACTION_VIEW)
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) intent.setDataAndType(Uri.fromFile(file), mimeType)
                else {
                    // Newer versions require a content URI served through the FileProvider
                    val contentUri = FileProvider.getUriForFile(holder.itemView.context, holder.itemView.context.applicationContext.packageName + ".provider", file)
                    intent.setDataAndType(contentUri, mimeType)
                }
                // Lets the receiving app read the content Uri that this intent grants.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                holder.itemView.context.startActivity(intent)
            } catch (e: Exception) {
                Snackbar.make(holder.itemView, R.string.no_act_found, Snackbar.LENGTH_LONG).show()
            }
        }
        holder.imSelected.setOnClickListener {
            // Passes the position within the filtered list along with its item.
            onClickItemRecyclerView.onClickItemAtPosition(position, item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_file_select, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return arrDataFilter.size
    }

    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        var imPreview: ImageView
        var tvName: TextView
        var tvSize: TextView
        var tvDate: TextView
        var imSelected: SFImageView
        var selectPanel: RelativeLayout
        
        init {
            // Each view is looked up once per holder. A missing id or a different view type makes
            // the cast throw.
            imPreview = itemView?.findViewById(R.id.imSelectPreview) as ImageView
            tvName = itemView?.findViewById(R.id.tvSelectName) as TextView
            tvSize = itemView?.findViewById(R.id.tvSelectSize) as TextView
            tvDate = itemView?.findViewById(R.id.tvSelectDate) as TextView
            imSelected = itemView?.findViewById(R.id.imSelectSelected) as SFImageView
            selectPanel = itemView?.findViewById(R.id.selectPanel) as RelativeLayout
        }
    }



    /**
     * Returns the same Filter instance on every call.
     */
    override fun getFilter(): Filter {
        return filter
    }

    inner class Filter : android.widget.Filter() {

        override fun performFiltering(charSequence: CharSequence?): FilterResults {
            val arr = ArrayList<ItemFileShare>()
            for (item in arrData) {
                // Matching ignores case, so "PDF" matches "report.pdf". An empty query matches
                // every item because every name contains "".
                if (item.name.contains(charSequence.toString(), true)) arr.add(item)
            }
            val result = FilterResults()
            result.count = arr.size
            result.values = arr
            return result
        }

        override fun publishResults(charSequence: CharSequence?, filterResult: FilterResults?) {
            // The values must be an ArrayList or the cast throws. notifyDataSetChanged then
            // rebinds every visible row.
            arrDataFilter = filterResult?.values as ArrayList<ItemFileShare>
            notifyDataSetChanged()
        }
    }

}

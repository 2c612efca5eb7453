/*
 * Binds a list of ItemFile entries into rows with name, size, date, a type icon from
 * FileUtil.bindIcon and a check mark that mirrors isSelected. Every element of arrData must be an
 * ItemFile, or the cast in onBindViewHolder throws ClassCastException. The row and the check mark
 * route taps differently, and neither changes isSelected. The check mark therefore follows only
 * the listener's changes to the item, once the row is bound again.
 */
package com.selmeno.sharefile.adapter.selection

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.selmeno.sharefile.R
import com.selmeno.sharefile.common.FileUtil
import com.selmeno.sharefile.model.ItemFile
import com.selmeno.sharefile.model.ItemSelection

import java.util.ArrayList

class AdapterSelectFile(arrData: ArrayList<ItemSelection>) : AdapterSelectionBase<AdapterSelectFile.ViewHolder>(arrData) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_file_select, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = arrData[position] as ItemFile
        holder.tvName.text = item.name
        holder.tvSize.text = item.size
        holder.tvDate.text = item.dateModifier

        if (item.isSelected)
            holder.imSelected.setImageResource(R.drawable.ic_ic_check)
        else holder.imSelected.setImageResource(R.drawable.ic_ic_uncheck)

        FileUtil.bindIcon(item.uri, holder.itemView.context, holder.imPreview)

        holder.selectPanel.setOnClickListener {
            // For an item with isFile true, the row tap goes to clickItem from the base adapter.
            // For any other item, it is reported to the listener just like a check-mark tap.
            if (item.isFile)
                clickItem(holder.itemView, item.uri)
            else {
                onClickItemRecyclerView?.onClickItemAtPosition(position, item)
            }
        }
        // The check mark always reports to the listener, whatever isFile is, so for items that are
        // not files both targets act the same.
        holder.imSelected.setOnClickListener {
            onClickItemRecyclerView?.onClickItemAtPosition(position, item)
        }

    }


    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        var imPreview: ImageView
        var tvName: TextView
        var tvSize: TextView
        var tvDate: TextView
        var imSelected: ImageView
        var selectPanel: RelativeLayout

        init {
            imPreview = itemView?.findViewById(R.id.imSelectPreview) as ImageView
            tvName = itemView?.findViewById(R.id.tvSelectName) as TextView
            tvSize = itemView?.findViewById(R.id.tvSelectSize) as TextView
            tvDate = itemView?.findViewById(R.id.tvSelectDate) as TextView
            imSelected = itemView?.findViewById(R.id.imSelectSelected) as ImageView
            // Each lookup is cast straight to its view type, so a layout missing one of these ids
            // makes construction throw.
            selectPanel = itemView?.findViewById(R.id.selectPanel) as RelativeLayout

        }
    }
}

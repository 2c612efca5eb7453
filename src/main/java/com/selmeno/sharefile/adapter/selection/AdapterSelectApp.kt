/*
 * Binds a list of apps into selectable rows showing name, size, date, icon and a check mark driven
 * by isSelected. Every element of arrData must be an ItemApp, or the cast in onBindViewHolder
 * throws ClassCastException. Tapping a row only reports its position and item to
 * onClickItemRecyclerView. The adapter never changes isSelected itself, so the check mark changes
 * only when the listener updates the item and the row is bound again.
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
import com.selmeno.sharefile.model.ItemApp
import com.selmeno.sharefile.model.ItemSelection
import com.selmeno.sharefile.views.SFImageView

import java.util.ArrayList

class AdapterSelectApp(arrData: ArrayList<ItemSelection>) : AdapterSelectionBase<AdapterSelectApp.ViewHolder>(arrData) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_music_select, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = arrData[position] as ItemApp
        holder.tvName.text = item.name
        holder.tvSize.text = item.size
        holder.tvDate.text = item.dateModifier

        if (item.isSelected)
            holder.imSelected.setImageResource(R.drawable.ic_ic_check)
        else holder.imSelected.setImageResource(R.drawable.ic_ic_uncheck)
        // setPadding takes pixels, so the icon is inset by 20 px on each side regardless of screen
        // density.
        holder.imPreview.setPadding(20,20,20,20)
        holder.imPreview.setImageDrawable(item.icon)
        holder.selectPanel.setOnClickListener {
            onClickItemRecyclerView?.onClickItemAtPosition(position, item)
        }

    }


    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        var imPreview: ImageView
        var tvName: TextView
        var tvSize: TextView
        var tvDate: TextView
        var imSelected: SFImageView
        var selectPanel: RelativeLayout

        init {
            imPreview = itemView?.findViewById(R.id.imSelectPreview) as ImageView
            tvName = itemView?.findViewById(R.id.tvSelectName) as TextView
            tvSize = itemView?.findViewById(R.id.tvSelectSize) as TextView
            tvDate = itemView?.findViewById(R.id.tvSelectDate) as TextView
            imSelected = itemView?.findViewById(R.id.imSelectSelected) as SFImageView
            selectPanel = itemView?.findViewById(R.id.selectPanel) as RelativeLayout
            imSelected.setAcceptClick(false)

        }
    }
}

/*
 * Binds selectable video files to rows that show the name, size, modification date, a check icon
 * and a thumbnail that Glide loads straight from the item's uri. It reuses the music row layout,
 * so its holder looks up the same view ids as the music adapter. Tapping the panel opens the file
 * through clickItem. Tapping the check icon sends the row position and item to
 * onClickItemRecyclerView.
 */
package com.selmeno.sharefile.adapter.selection

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.selmeno.sharefile.R
import com.selmeno.sharefile.model.ItemSelection
import com.selmeno.sharefile.model.ItemVideo

import java.util.ArrayList

class AdapterSelectVideo(arrData: ArrayList<ItemSelection>) : AdapterSelectionBase<AdapterSelectVideo.ViewHolder>(arrData) {

    class ViewHolder: RecyclerView.ViewHolder {
        lateinit var imPreview: ImageView
        lateinit var tvName: TextView
        lateinit var tvSize: TextView
        lateinit var tvDate: TextView
        lateinit var imSelected: ImageView
        lateinit var selectPanel: RelativeLayout

        constructor(itemView: View?) : super(itemView) {
            // A null itemView makes this cast throw, which lets the later lookups use itemView
            // without a null check.
            imPreview = itemView?.findViewById<ImageView>(R.id.imSelectPreview) as ImageView
            tvName = itemView.findViewById<View>(R.id.tvSelectName) as TextView
            tvSize = itemView.findViewById<View>(R.id.tvSelectSize) as TextView
            tvDate = itemView.findViewById<View>(R.id.tvSelectDate) as TextView
            imSelected = itemView.findViewById<View>(R.id.imSelectSelected) as ImageView
            selectPanel = itemView.findViewById<View>(R.id.selectPanel) as RelativeLayout
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterSelectVideo.ViewHolder {
        // Inflates item_music_select, and the ViewHolder above depends on that layout's ids.
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_music_select, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: AdapterSelectVideo.ViewHolder, position: Int) {
        // Every element must be an ItemVideo, or this cast throws.
        val item = arrData[position] as ItemVideo
        holder.tvName.text = item.name
        holder.tvSize.text = item.size
        holder.tvDate.text = item.dateModifier
        if (item.isSelected) {
            holder.imSelected.setImageResource(R.drawable.ic_ic_check)
        } else {
            holder.imSelected.setImageResource(R.drawable.ic_ic_uncheck)
        }

        // Glide is given the file path and takes the preview frame from the video file.
        Glide.with(holder.itemView.context).load(item.uri).into(holder.imPreview)
        holder.selectPanel.setOnClickListener {
            clickItem(holder.itemView, item.uri)
        }

        holder.imSelected.setOnClickListener {
            onClickItemRecyclerView?.onClickItemAtPosition(position, item)
        }
    }
}

/*
 * Binds a mixed list of selected items into rows that show name, size, date and a preview, and
 * lets each row be opened or removed. onBindViewHolder picks the preview source from the item's
 * runtime type. ItemApp is tested first, then ItemFile or ItemFileShare, then ItemMusic, and any
 * other item is loaded through Glide from its preview. The list, clickItem and the listener come
 * from AdapterSelectionBase, and deleting edits that shared list in place.
 */
package com.selmeno.sharefile.adapter.selection

import android.media.MediaMetadataRetriever
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.selmeno.sharefile.R
import com.selmeno.sharefile.common.FileUtil
import com.selmeno.sharefile.model.ItemApp
import com.selmeno.sharefile.model.ItemFile
import com.selmeno.sharefile.model.ItemFileShare
import com.selmeno.sharefile.model.ItemMusic
import com.selmeno.sharefile.model.ItemSelection

import java.util.ArrayList

class AdapterSelectAll(arrData: ArrayList<ItemSelection>) : AdapterSelectionBase<AdapterSelectAll.ViewHolder>(arrData) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_all_select, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = arrData[position]
        holder.tvName.text = item.name
        holder.tvSize.text = item.size
        holder.tvDate.text = item.dateModifier


        if (item is ItemApp) {
            holder.imPreview.setImageDrawable(item.icon)
        } else if (item is ItemFile || item is ItemFileShare) {
            holder.imPreview.scaleType = ImageView.ScaleType.CENTER
            FileUtil.bindIcon(item.uri, holder.itemView.context, holder.imPreview)
        } else if (item is ItemMusic) {
            // Use the embedded album art of the track as preview
            val retriever = MediaMetadataRetriever()
            // A failed setDataSource is only logged, so binding carries on.
            try { retriever.setDataSource(item.uri) } catch (e: Exception) { e.printStackTrace() }
            // embeddedPicture is null when the track has no art or can't be opened, and Glide then
            // shows ic_song.
            Glide.with(holder.itemView.context)
                    .load(retriever.embeddedPicture)
                    .error(R.drawable.ic_song)
                    .into(holder.imPreview)
            // embeddedPicture has already been read into a byte array for Glide, so releasing the
            // retriever here does not cut off the load.
            retriever.release()
        } else {
            Glide.with(holder.itemView.context)
                    .load(item.preview)
                    .into(holder.imPreview)
        }


        holder.selectPanel.setOnClickListener {
            clickItem(holder.itemView, item.uri)
        }
        holder.imDelete.setOnClickListener {
            // position was captured when the row was bound. The check skips a stale click after
            // the list has shrunk, where removeAt would throw IndexOutOfBoundsException.
            if (position < arrData.size) {
                arrData.removeAt(position)
                // Rebinds every row so the positions captured in all click listeners match the
                // shortened list.
                notifyDataSetChanged()
                // The listener receives the old position and the removed item, after the item is
                // already gone from arrData.
                onClickItemRecyclerView?.onClickItemAtPosition(position, item)
            }
        }

    }


    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        var imPreview: ImageView
        var tvName: TextView
        var tvSize: TextView
        var tvDate: TextView
        var imDelete: ImageView
        var selectPanel: RelativeLayout

        init {
            imPreview = itemView?.findViewById(R.id.imSelectPreview) as ImageView
            tvName = itemView?.findViewById(R.id.tvSelectName) as TextView
            tvSize = itemView?.findViewById(R.id.tvSelectSize) as TextView
            tvDate = itemView?.findViewById(R.id.tvSelectDate) as TextView
            imDelete = itemView?.findViewById(R.id.imSelectDelete) as ImageView
            // Each lookup is cast straight to its view type, so a layout missing one of these ids
            // makes construction throw.
            selectPanel = itemView?.findViewById(R.id.selectPanel) as RelativeLayout
        }
    }
}

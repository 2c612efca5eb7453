/*
 * Binds selectable music files to rows that show the name, size, modification date, a check icon
 * and cover art read from the file itself. Each bind opens the file with MediaMetadataRetriever,
 * hands any embedded picture to Glide and then releases the retriever. Tapping the panel opens the
 * file through clickItem. Tapping the check icon sends the row position and item to
 * onClickItemRecyclerView.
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
import com.selmeno.sharefile.model.ItemMusic
import com.selmeno.sharefile.model.ItemSelection

import java.util.ArrayList

class AdapterSelectMusic(arrData: ArrayList<ItemSelection>) : AdapterSelectionBase<AdapterSelectMusic.ViewHolder>(arrData) {

    class ViewHolder: RecyclerView.ViewHolder {
        lateinit var imPeview: ImageView
        lateinit var tvName: TextView
        lateinit var tvSize: TextView
        lateinit var tvDate: TextView
        lateinit var imSelected: ImageView
        lateinit var selectPanel: RelativeLayout

        constructor(itemView: View?) : super(itemView) {
            // If itemView is null this cast throws, so the lookups below can call itemView without
            // a null check.
            imPeview = itemView?.findViewById<ImageView>(R.id.imSelectPreview) as ImageView
            tvName = itemView.findViewById<View>(R.id.tvSelectName) as TextView
            tvSize = itemView.findViewById<View>(R.id.tvSelectSize) as TextView
            tvDate = itemView.findViewById<View>(R.id.tvSelectDate) as TextView
            imSelected = itemView.findViewById<View>(R.id.imSelectSelected) as ImageView
            selectPanel = itemView.findViewById<View>(R.id.selectPanel) as RelativeLayout
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterSelectMusic.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_music_select, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: AdapterSelectMusic.ViewHolder, position: Int) {
        // Every element must be an ItemMusic, or this cast throws.
        val item = arrData[position] as ItemMusic
        holder.tvName.text = item.name
        holder.tvSize.text = item.size
        holder.tvDate.text = item.dateModifier
        if (item.isSelected) {
            holder.imSelected.setImageResource(R.drawable.ic_ic_check)
        } else {
            holder.imSelected.setImageResource(R.drawable.ic_ic_uncheck)
        }

        // Reads the file's metadata on every bind, on the calling thread. A path that cannot be
        // opened gives no artwork.
        val retriever = MediaMetadataRetriever()
        try { retriever.setDataSource(item.uri) } catch (e: Exception) { e.printStackTrace() }

        // When the file has no embedded picture or the load fails, the ic_song drawable is shown
        // instead.
        Glide.with(holder.itemView.context)
                .load(retriever.embeddedPicture)
                .error(R.drawable.ic_song)
                .into(holder.imPeview)
        // The retriever is released only after embeddedPicture has been fetched for the Glide
        // request.
        retriever.release()

        holder.selectPanel.setOnClickListener {
            clickItem(holder.itemView, item.uri)
        }

        holder.imSelected.setOnClickListener {
            // The adapter never changes isSelected itself. The listener must update the item and
            // notify the adapter before the icon changes on the next bind.
            onClickItemRecyclerView?.onClickItemAtPosition(position, item)
        }
    }
}

/*
 * Binds a list of selectable images to RecyclerView rows. Each row loads its picture from the
 * item's uri with Glide and shows a check or uncheck icon according to isSelected. Tapping the row
 * opens the file through the base class's clickItem. Tapping the icon sends the row position and
 * item to onClickItemRecyclerView, which decides what selecting means.
 */
package com.selmeno.sharefile.adapter.selection

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.selmeno.sharefile.R
import com.selmeno.sharefile.model.ItemImage
import com.selmeno.sharefile.model.ItemSelection
import com.selmeno.sharefile.views.SFImageView

import java.util.ArrayList

class AdapterSelectImage(arrData: ArrayList<ItemSelection>) : AdapterSelectionBase<AdapterSelectImage.ViewHolder>(arrData) {

    class ViewHolder: RecyclerView.ViewHolder {
        lateinit var imImage: SFImageView
        lateinit var imSelected: SFImageView

        constructor(itemView: View?) : super(itemView) {
            // The cast throws if itemView is null or the layout lacks this id, so every row must
            // be inflated from item_image_select.
            imImage = itemView?.findViewById<SFImageView>(R.id.imItemSelectImg) as SFImageView
            imSelected = itemView?.findViewById<SFImageView>(R.id.imItemSelectImgChecked) as SFImageView
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterSelectImage.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_image_select, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return arrData.size
    }

    override fun onBindViewHolder(holder: AdapterSelectImage.ViewHolder, position: Int) {
        // Every element of arrData must be an ItemImage, because any other ItemSelection subtype
        // makes this cast throw.
        val item = arrData[position] as ItemImage
        Glide.with(holder.itemView.context).load(item.uri).into(holder.imImage)
        if (item.isSelected) {
            holder.imSelected.setImageResource(R.drawable.ic_ic_check)
        } else {
            holder.imSelected.setImageResource(R.drawable.ic_ic_uncheck)
        }

        holder.itemView.setOnClickListener { clickItem(holder.itemView, item.uri) }
        holder.imSelected.setOnClickListener {
            onClickItemRecyclerView?.onClickItemAtPosition(position, item)
        }
    }
}

/*
 * Binds a list of incoming-transfer records to rows of a RecyclerView, one row per sending device.
 * onCreateViewHolder inflates the row layout, and ViewHolder looks up its text views, progress
 * bar, buttons and three panels. onBindViewHolder first hides every optional part, then shows only
 * those that fit the item's status and fills the texts from its counts and sizes. Taps on accept
 * or decline go to onClickElement with the row position, so the owner must set it before taps have
 * any effect.
 */
package com.selmeno.sharefile.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.selmeno.sharefile.R
import com.selmeno.sharefile.common.Key
import com.selmeno.sharefile.common.SizeFormatUntil
import com.selmeno.sharefile.model.ItemDeviceSendData

import java.util.ArrayList

class AdapterDeviceSendData(private val arrDevice: ArrayList<ItemDeviceSendData>) : RecyclerView.Adapter<AdapterDeviceSendData.ViewHolder>() {

    /**
     * While this is null, the safe calls in the click listeners do nothing.
     */
    var onClickElement: OnClickElementOnItemRecyclerView? = null

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = arrDevice[position]
        holder.tvTitle.text = holder.itemView.context.resources.getString(R.string.title_receive_file, item.name, item.numberFile)
        holder.pbProgress.progress = item.currentProgress

        // Recycled holders keep the visibility left by their previous row, so everything is hidden
        // first; without this, a DECLINE row reusing a WAITING holder would still show its
        // buttons.
        visibleButton(false, holder)
        visibleProgress(false, holder)
        holder.panelDecline.visibility = View.GONE
        holder.panelReceived.visibility = View.GONE
        holder.panelReceiving.visibility = View.GONE
        // A status matching none of these four branches leaves all three panels hidden.
        when(item.status){
            Key.WAITING -> {
                visibleButton(true, holder)
                holder.panelReceiving.visibility = View.VISIBLE
                holder.tvSize.text = item.totalSize
            }
            Key.RECEIVING -> {
                visibleProgress(true, holder)
                holder.panelReceiving.visibility = View.VISIBLE
                // The received count is formatted here, while totalSize is shown as already
                // stored, e.g. formatted received bytes, then "/", then totalSize.
                holder.tvSize.text = SizeFormatUntil.readableFileSize(item.currentDataReceived) + "/" + item.totalSize
            }
            Key.RECEIVED -> {
                holder.panelReceived.visibility = View.VISIBLE
                // For a partial result, e.g. numberFile 5 and receivedFile 3, the string gets 3
                // received and 2 missing.
                if(item.receivedFile != item.numberFile){
                    holder.tvTitleReceived.text = holder.itemView.resources.getString(R.string.receive_not_full,
                            item.receivedFile, item.numberFile - item.receivedFile, item.name)
                }
                else{
                    holder.tvTitleReceived.text = holder.itemView.resources.getString(R.string.title_received_file,
                            item.numberFile, item.name)
                }
            }
            Key.DECLINE -> {
                holder.panelDecline.visibility = View.VISIBLE
                holder.tvTitleDecline.text = holder.itemView.resources.getString(R.string.title_decline_file, item.name)
            }
        }
        // Listeners are set again on every bind, so each lambda holds the position of the row it
        // was last bound to.
        holder.btnAccept.setOnClickListener {
            onClickElement?.onClickElemntOnItem(holder.btnAccept, position)
        }
        holder.btnDecline.setOnClickListener {
            onClickElement?.onClickElemntOnItem(holder.btnDecline, position)
        }

    }

    /**
     * tvSize is also set by visibleButton, so the last call for a status decides whether the size
     * text shows.
     */
    private fun visibleProgress(b: Boolean, holder: ViewHolder) {
        if(b){
            holder.pbProgress.visibility = View.VISIBLE
            holder.tvSize.visibility = View.VISIBLE
        }
        else{
            holder.pbProgress.visibility = View.GONE
            holder.tvSize.visibility = View.GONE
        }
    }

    private fun visibleButton(b: Boolean, holder: ViewHolder) {
        if(b){
            holder.tvSize.visibility = View.VISIBLE
            holder.btnDecline.visibility = View.VISIBLE
            holder.btnAccept.visibility = View.VISIBLE
        }
        else{
            holder.tvSize.visibility = View.GONE
            holder.btnDecline.visibility = View.GONE
            holder.btnAccept.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return arrDevice.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        val view =LayoutInflater.from(parent.context).inflate(R.layout.item_receive_file, parent, false)
        return ViewHolder(view)
    }

    /**
     * Every id below must exist in item_receive_file, because a missing view fails the cast or the
     * !! and throws while the holder is built.
     */
    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        var tvTitle = itemView?.findViewById<TextView>(R.id.tvReceiveFileTitle) as TextView
        var tvTitleReceived = itemView?.findViewById<TextView>(R.id.tvReceiveFileReceivedTitle) as TextView
        var tvTitleDecline = itemView?.findViewById<TextView>(R.id.tvReceiveFileDeclineTitle) as TextView
        var tvSize = itemView?.findViewById<TextView>(R.id.tvReceiveFileSize) as TextView
        var pbProgress = itemView!!.findViewById<View>(R.id.pbReceiveFilePercent) as ProgressBar
        var btnAccept = itemView!!.findViewById<View>(R.id.btnReceiveFileAccept) as Button
        var btnDecline = itemView!!.findViewById<View>(R.id.btnReceiveFileDecline) as Button
        var panelReceiving = itemView!!.findViewById<View>(R.id.panelReceiveFileReceiving) as LinearLayout
        var panelReceived = itemView!!.findViewById<View>(R.id.panelReceiveFileReceived) as LinearLayout
        var panelDecline = itemView!!.findViewById<View>(R.id.panelReceiveFileDecline) as LinearLayout
    }
}

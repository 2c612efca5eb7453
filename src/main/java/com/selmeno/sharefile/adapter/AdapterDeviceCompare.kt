/*
 * A RecyclerView adapter that shows one row per device, with an avatar taken from the
 * application's avatar table and a status icon, status text or progress bar chosen from the item's
 * flags. onBindViewHolder first hides the progress panel and status text and makes the row
 * unclickable, then checks the flags in a fixed order: declined or failed, transferred, waiting,
 * transferring, and otherwise selectable. Only the selectable branch makes the panel clickable and
 * sends taps to onClickItemRecyclerView. Each ViewHolder keeps its child views and a rotation
 * animation used for the waiting spinner.
 */
package com.selmeno.sharefile.adapter

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.selmeno.sharefile.R
import com.selmeno.sharefile.common.ContextData
import com.selmeno.sharefile.model.ItemDevice
import com.selmeno.sharefile.views.SFImageView

class AdapterDeviceCompare(val arrData:ArrayList<ItemDevice>,context: Context): RecyclerView.Adapter<AdapterDeviceCompare.ViewHolder>() {

    /**
     * Being lateinit, this must be assigned before a selectable row is tapped, or the click throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onClickItemRecyclerView: OnClickItemRecyclerView
    /**
     * The cast throws ClassCastException unless the application object is a ContextData.
     */
    val contextData: ContextData= context.applicationContext as ContextData

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterDeviceCompare.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_device_compare,parent,false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return arrData.size
    }

    override fun onBindViewHolder(holder: AdapterDeviceCompare.ViewHolder, position: Int) {
        val item = arrData[position]
        // item.icon is used as an index into avatarUser, so an out-of-range value throws.
        holder.imDevice.setImageResource(contextData.avatarUser[item.icon])
        holder.tvName.text = item.name
        // Rows are recycled, so the progress panel and status text are hidden here and only shown
        // again by the branches below.
        holder.panelProfress.visibility= View.GONE
        holder.tvStatus.visibility= View.GONE
        if(item.tranfer){
            holder.animation.cancel()
            holder.imSelected.visibility= View.GONE
        }
        // A recycled row may have been clickable before, so clicking is turned off here and only
        // the final branch turns it back on.
        holder.panel.isClickable= false
        // A failure outranks every other flag, and connectFail outranks declined for the message
        // shown.
        if(item.declined || item.connectFail){

            holder.imSelected.setImageResource(R.drawable.ic_ic_quit)
            if(item.connectFail){
                holder.tvStatus.text= holder.itemView.resources.getString(R.string.connection_fail)
            }else {
                holder.tvStatus.text = holder.itemView.resources.getString(R.string.decline)
            }
            holder.tvStatus.setTextColor(Color.RED)
            holder.tvStatus.visibility= View.VISIBLE
            holder.animation.cancel()
            holder.imSelected.visibility= View.VISIBLE
        }else if(item.tranfered){
            holder.imSelected.setImageResource(R.drawable.ic_ic_check)
            // For example, fileSend 5 and fileSuccuss 3 format sent_not_full with 3 and 2.
            if(item.fileSend!=item.fileSuccuss){
                holder.tvStatus.text= holder.itemView.resources.getString(R.string.sent_not_full,item.fileSuccuss,item.fileSend-item.fileSuccuss)
            }else {
                holder.tvStatus.text = holder.itemView.resources.getString(R.string.sent)
            }
            holder.tvStatus.setTextColor(holder.itemView.resources.getColor(R.color.colorAccent))
            holder.tvStatus.visibility= View.VISIBLE
            holder.animation.cancel()
            holder.imSelected.visibility= View.VISIBLE
        }else if(item.wait) {
            holder.imSelected.visibility = View.VISIBLE
            holder.imSelected.setImageResource(R.drawable.ic_loading)
            holder.imSelected.startAnimation(holder.animation)
        }else if(item.tranfer){
            holder.animation.cancel()
            holder.imSelected.visibility= View.GONE
            holder.imSelected.setImageDrawable(null)
            holder.panelProfress.visibility= View.VISIBLE
            holder.pbPercent.progress= item.progress
            holder.tvPercent.text = item.progress.toString() + "%"
        }else {
            holder.animation.cancel()
            holder.imSelected.visibility= View.VISIBLE
            holder.panel.isClickable= true
            if (item.isSelected) {
                holder.imSelected.setImageResource(R.drawable.ic_ic_check)
            } else {
                holder.imSelected.setImageResource(R.drawable.ic_ic_uncheck)
            }
            holder.panel.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // position is the value captured when this row was bound.
                    onClickItemRecyclerView.onClickItemAtPosition(position, item)
                }

            })
        }
    }

    class ViewHolder(itemView: View?):RecyclerView.ViewHolder(itemView){
        var imDevice:SFImageView
        var tvName:TextView
        var imSelected: ImageView
        var panel:RelativeLayout
        var panelProfress:RelativeLayout
        var pbPercent:ProgressBar
        var tvPercent:TextView
        var tvStatus:TextView
        var animation:Animation

        init {
            // A null itemView makes this cast throw, and after it itemView is treated as non-null
            // for the lookups below.
            imDevice = itemView?.findViewById(R.id.imDeviceCompare) as SFImageView
            tvName= itemView.findViewById(R.id.tvDeviceName) as TextView
            imSelected= itemView.findViewById(R.id.imDeviceSelect) as ImageView
            panel= itemView.findViewById(R.id.panelDeviceClick) as RelativeLayout
            panelProfress= itemView.findViewById(R.id.panelDeviceProccess) as RelativeLayout
            pbPercent= itemView.findViewById(R.id.pbDevicePercent) as ProgressBar
            tvPercent= itemView.findViewById(R.id.tvDevicePercent) as TextView
            tvStatus= itemView.findViewById(R.id.tvDeviceStatus) as TextView
            // Each holder loads its own Animation, so cancelling it on one row does not stop the
            // spinner on another.
            animation = AnimationUtils.loadAnimation(itemView.context,R.anim.anim_rotate)
        }
    }
}

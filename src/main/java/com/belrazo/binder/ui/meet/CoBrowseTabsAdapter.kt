/*
 * Binds each co-browse tab to a grid cell that shows its title, URL, favicon and an active marker,
 * and passes close and cell taps to the listener given at construction. Assigning tabs replaces
 * the whole list without notifying, so the caller must call notifyDataSetChanged afterwards.
 */
package com.belrazo.binder.ui.meet

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.belrazo.binder.ui.branding.OrgBranding
import com.belrazo.mepsdk.R
import com.belrazo.mxcb.CBTabObject

class CoBrowseTabsAdapter(val mListener: CoBrowseTabActionListener): RecyclerView.Adapter<ViewHolder>() {
    var tabs: List<CBTabObject> = ArrayList()

    override fun getItemCount(): Int {
        return tabs.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val tab = tabs[position]
        holder.titleView.text = tab.title
        holder.subtitleView.text = tab.geturl()
        val iconUrl = tab.favicon
        if (iconUrl != null) {
            Glide.with(holder.iconView).load(iconUrl).into(holder.iconView)
        }

        if (tab.isActive) {
            holder.activeIndicatorView.visibility = View.VISIBLE
            // The active marker's background takes OrgBranding's color filter.
            holder.activeIndicatorView.background.colorFilter = OrgBranding.getInstance().brandingColorFilter
        } else {
            holder.activeIndicatorView.visibility = View.GONE
        }

        // When only one tab is left, a participant who is not the presenter gets no close button;
        // the presenter still sees it, and the fragment turns that close into a stop prompt.
        if (itemCount == 1 && !LiveMeetManager.getInst().isPresenter) {
            holder.closeView.visibility = View.GONE
        } else {
            holder.closeView.visibility = View.VISIBLE
            // Listeners are set again on every bind so that a recycled holder acts on the tab it
            // now shows.
            holder.closeView.setOnClickListener {
                notifyCloseClicked(tab, it)
            }
        }
        holder.itemView.setOnClickListener {
            notifySelected(tab, it)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context = parent.context
        val view = LayoutInflater.from(context).inflate(R.layout.layout_cobrowse_tab, parent, false)
        return ViewHolder(view)
    }

    private fun notifySelected(tab: CBTabObject, view: View) {
        mListener.onSelected(tab)
    }

    private fun notifyCloseClicked(tab: CBTabObject, view: View) {
        mListener.onCloseClicked(tab)
    }
}

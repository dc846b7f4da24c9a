/*
 * Holds the child views of one co-browse tab row, each looked up once by id, so an adapter can
 * bind icon, title, subtitle, close button and border without repeated lookups.
 */
package com.belrazo.binder.ui.meet

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belrazo.mepsdk.R

class ViewHolder(parent: View) : RecyclerView.ViewHolder(parent) {
    val iconView: ImageView = parent.findViewById(R.id.cb_tab_icon)
    val titleView: TextView = parent.findViewById(R.id.cb_tab_title)
    val subtitleView: TextView = parent.findViewById(R.id.cb_tab_subtitle)
    val closeView: ImageView = parent.findViewById(R.id.cb_tab_close)
    val activeIndicatorView: View = parent.findViewById(R.id.cb_tab_border)
}

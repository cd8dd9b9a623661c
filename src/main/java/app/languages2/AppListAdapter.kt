/*
 * Shows a list of AppEntry rows in a RecyclerView. setApps replaces the held list and redraws
 * every row. onBindViewHolder passes each row's entry, click listener and position to an
 * AppViewHolder, then loads the icon and label from the package manager on every bind.
 */
package app.languages2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.core.AppEntry
import app.core.DialogLayouts

class AppListAdapter(
    private var listener: OnAppClickListener,
) : RecyclerView.Adapter<AppViewHolder>() {

    /**
     * The adapter's own list; setApps copies entries into it instead of keeping the caller's list.
     */
    private val apps = mutableListOf<AppEntry>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(DialogLayouts.item_app_tv, parent, false)
        return AppViewHolder(view)
    }

    override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
        val app = apps[position]

        holder.bind(app, listener, position)
        holder.setIcon(app.applicationInfo.loadIcon(holder.itemView.context.applicationContext.packageManager))
        holder.setName(app.applicationInfo.loadLabel(holder.itemView.context.applicationContext.packageManager))
        holder.setAppEnabled(app.enabled)
    }

    override fun getItemCount(): Int = apps.size

    fun setApps(newData: List<AppEntry>) {
        apps.clear()
        apps.addAll(newData)
        // Full refresh with no diffing, so every visible row is rebound and its icon and label
        // reloaded.
        notifyDataSetChanged()
    }

    interface OnAppClickListener {
        fun onAppClick(item: AppEntry, position: Int)
    }
}

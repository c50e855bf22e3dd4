/*
 * Fills a grid with one button per preset TimeMode. A button is marked selected when its id equals
 * the id stored in default SharedPreferences, with 7 used when none is stored. Tapping a button
 * asks the listener to clear the selection, marks the view and writes its seconds, bonus and id.
 * These are the same keys CustomTimeModeAdapter writes, so both lists share a single stored
 * selection.
 */
package com.daltevo.chessclock.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import androidx.preference.PreferenceManager
import com.daltevo.chessclock.R
import com.daltevo.chessclock.interfaces.ClockSettingsInterface
import com.daltevo.chessclock.objects.TimeMode

class TimePickerGridAdapter(
    private val context: Context, private val list: List<TimeMode>,
    private val listener: ClockSettingsInterface): BaseAdapter() {

    override fun getCount(): Int {
        return list.size
    }

    override fun getItem(position: Int): Any {
        return list[position]
    }

    /**
     * Uses the mode's own id, so item ids stay tied to the modes rather than to their positions.
     */
    override fun getItemId(position: Int): Long {
        return list[position].id.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        // Reuses a recycled view when there is one, so the selection state and click listener are
        // set again each time.
        val view: View = convertView ?: LayoutInflater.from(context).inflate(
            R.layout.time_option_button,
            parent,
            false
        )
        val button = view.findViewById<Button>(R.id.btn_1)
        button.isSelected = list[position].id == preferences.getInt(
            context.getString(R.string.prefs_selected_id), 7)

        button.text = list[position].title

        button.setOnClickListener {
            //notify
            listener.clearSelection()
            //toggle
            view.isSelected = true
            //set seconds prefs
            preferences.edit().putInt(context.getString(R.string.prefs_seconds), list[position].seconds).apply()
            //set bonus prefs
            preferences.edit().putInt(context.getString(R.string.prefs_bonus), list[position].bonus).apply()
            //set selected id
            preferences.edit().putInt(context.getString(R.string.prefs_selected_id), list[position].id).apply()
        }

        return view
    }
}

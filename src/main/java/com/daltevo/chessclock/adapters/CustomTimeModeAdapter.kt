/*
 * Shows the user's custom time modes in a RecyclerView and lets each row be selected, edited or
 * deleted. The chosen mode is kept in default SharedPreferences as three ints: seconds, bonus and
 * selected id. A row counts as selected when its id equals the stored id. The adapter never
 * changes timeModes itself: edits and deletions go to the listener and are then announced with
 * notify calls, so the listener must have updated the list before getItemCount and the rebinds
 * read it.
 */
package com.daltevo.chessclock.adapters

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.daltevo.chessclock.R
import com.daltevo.chessclock.interfaces.ClockSettingsInterface
import com.daltevo.chessclock.objects.TimeMode

class CustomTimeModeAdapter(private val context: Context, private val timeModes: ArrayList<TimeMode>,
                            private val listener: ClockSettingsInterface):
    RecyclerView.Adapter<CustomTimeModeAdapter.ViewHolder>() {

    /**
     * Set in onCreateViewHolder, which RecyclerView calls before the first bind, so isSelected and
     * saveSelected can read it.
     */
    private lateinit var sharedPreferences: SharedPreferences

    /**
     * Every view is nullable and checked before use, so a layout without one of these ids still
     * binds.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val body: ConstraintLayout? = v.findViewById(R.id.body)
        val tvTitle: TextView? = v.findViewById(R.id.tv_title)
        val tvIncrement: TextView? = v.findViewById(R.id.tv_increment)
        val ibEdit: ImageButton? = v.findViewById(R.id.ib_edit)
        val btnDelete: ImageButton? = v.findViewById(R.id.btn_delete)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

        val view: View = LayoutInflater.from(context).inflate(
            R.layout.custom_time_item,
            parent,
            false
        )
        return ViewHolder(view)
    }

    /**
     * Each listener captures the position from this bind, which is why deletion rebinds the rows
     * that follow it.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        //Set selection state
        holder.itemView.isSelected = isSelected(timeModes[position])

        if(holder.tvTitle != null) {
            holder.tvTitle.text = timeModes[position].title
        }
        if (holder.tvIncrement != null) {
            holder.tvIncrement.text = timeModes[position].bonus.toString()
        }
        if(holder.body != null) {
            holder.body.setOnClickListener {
                //notify
                listener.clearSelection()
                //toggle
                holder.itemView.isSelected = true
                //store as prefs
                saveSelected(timeModes[position])
            }
        }
        if(holder.ibEdit != null) {
            holder.ibEdit.setOnClickListener {

                val builder = AlertDialog.Builder(context)
                // Inflate and set the layout for the dialog
                // Pass null as the parent view because its going in the dialog layout
                val dialogView = View.inflate(context, R.layout.dialog_edit_time, null)
                builder.setTitle(context.getString(R.string.edit_time_title))
                    // Add action buttons
                    .setPositiveButton(context.getString(R.string.save)) { _, _ ->

                    }
                    .setNegativeButton(context.getString(R.string.cancel)) { _, _ ->

                    }
                builder.setView(dialogView)
                val dialog = builder.create()
                dialog.show()

                // These lookups work only after show(), because the dialog installs its content
                // view then.
                val etMinutes = dialog.findViewById<EditText>(R.id.et_minutes)
                val etSeconds = dialog.findViewById<EditText>(R.id.et_sec)
                val etIncrement = dialog.findViewById<EditText>(R.id.et_inc)

                // Integer division splits the stored seconds, so 125 becomes 2 minutes and 5
                // seconds.
                var minutes = timeModes[position].seconds/60
                var seconds = timeModes[position].seconds - (minutes * 60)

                etMinutes.setText(minutes.toString())
                etSeconds.setText(seconds.toString())
                etIncrement.setText(timeModes[position].bonus.toString())


                //Override the onclick for the positive button so it only closes the dialog upon
                //valid input
                val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                // Replacing the listener after show() stops the dialog from closing on its own; it
                // closes only through the dismiss call below.
                positiveButton.setOnClickListener {
                    //get the input values
                    if(etMinutes.text.isNotEmpty()) {
                        // A blank field counts as 0, but text that cannot be parsed returns early
                        // and leaves the dialog open.
                        minutes = etMinutes.text.toString().toIntOrNull() ?: return@setOnClickListener
                    } else { minutes = 0 }

                    if(etSeconds.text.isNotEmpty()) {
                        seconds = etSeconds.text.toString().toIntOrNull() ?: return@setOnClickListener
                    } else { seconds = 0 }

                    var increment = 0
                    if(etIncrement.text.isNotEmpty()) {
                        increment = etIncrement.text.toString().toIntOrNull() ?: return@setOnClickListener
                    }

                    // A zero total time, like a number too large for an Int above, is rejected and
                    // the dialog stays open; a zero increment is allowed. 3 min 30 s is stored as
                    // 210.
                    if(minutes != 0 || seconds != 0) {
                        //set the new value and notify
                        listener.editCustomTime(position, (minutes * 60) + seconds, increment)
                        // Rebinding the row shows the new title and increment.
                        notifyItemChanged(position)

                        //if the edited time is the selected time, update the prefs
                        if(isSelected(timeModes[position])) {
                            // The entry is read again after the listener call, so the stored
                            // seconds and bonus follow the edited values.
                            saveSelected(timeModes[position])
                        }

                        //dismiss the dialog
                        dialog.dismiss()
                    }
                }

            }
        }

        if(holder.btnDelete != null) {
            holder.btnDelete.setOnClickListener {
                val builder = AlertDialog.Builder(context)
                builder.apply {
                    setTitle(R.string.delete_time_title)
                    setMessage(R.string.delete_time_message)
                    //Add action buttons
                    setPositiveButton(R.string.delete
                    ) { _, _ ->
                        //position is read once, it is no longer valid after notifyItemRemoved
                        val deletedPosition = holder.adapterPosition
                        //if item to be deleted is currently selected, default
                        if (isSelected(timeModes[deletedPosition])) {
                            // Falls back to id 7 with 600 seconds, that is 10 minutes, and no
                            // increment. Id 7 is also the default that TimePickerGridAdapter uses
                            // when nothing is stored.
                            saveSelected(TimeMode(7, "", 600, 0))
                        }
                        //delete item
                        listener.deleteCustomTime(deletedPosition)
                        notifyItemRemoved(deletedPosition)
                        // Rows after the removed one shift up by one, and rebinding them gives
                        // their click listeners the new positions.
                        notifyItemRangeChanged(deletedPosition, timeModes.size)
                    }
                    setNegativeButton(R.string.cancel
                    ) { _, _ -> }
                }
                val dialog = builder.create()
                dialog?.show()
            }
        }
    }

    override fun getItemCount(): Int {
        return timeModes.size
    }

    /**
     * When nothing is stored, the id defaults to 1.
     */
    private fun isSelected(time: TimeMode): Boolean {
        //getInt requires a default value
        return time.id == sharedPreferences.getInt(
            context.getString(R.string.prefs_selected_id), 1)
    }

    /**
     * Three separate apply() calls each update the in-memory preferences at once, so a following
     * isSelected call sees the new id.
     */
    private fun saveSelected(mode: TimeMode) {
        sharedPreferences.edit()
            .putInt(context.getString(R.string.prefs_seconds), mode.seconds)
            .apply()
        sharedPreferences.edit()
            .putInt(context.getString(R.string.prefs_bonus), mode.bonus)
            .apply()
        sharedPreferences.edit()
            .putInt(context.getString(R.string.prefs_selected_id), mode.id)
            .apply()
    }
}

package com.daltevo.chessclock.fragments

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.GsonBuilder
import com.daltevo.chessclock.R
import com.daltevo.chessclock.adapters.CustomTimeModeAdapter
import com.daltevo.chessclock.adapters.TimePickerGridAdapter
import com.daltevo.chessclock.interfaces.ActivityInterface
import com.daltevo.chessclock.interfaces.ClockSettingsInterface
import com.daltevo.chessclock.objects.TimeMode
import java.io.FileInputStream
import java.io.FileNotFoundException

/**The main ClockSettingsFragment, which controls the main user input*/
class ClockSettingsFragment : Fragment(R.layout.fragment_clock_settings), ClockSettingsInterface {

    /**List of all default TimeModes*/
    private val timeModeList = listOf(
        TimeMode(1, "1", 60, 0),
        TimeMode(2, "1|1", 60, 1),
        TimeMode(3, "2|1", 120, 1),
        TimeMode(4,"3", 180, 0),
        TimeMode(5, "3|2", 180, 2),
        TimeMode(6, "5", 300, 0),
        TimeMode(7, "10", 600, 0),
        TimeMode(8, "15|10",900, 10),
        TimeMode(9,"30", 1800,0),
    )

    /**Recycler view met de custom TimeModes*/
    private lateinit var rv : RecyclerView
    /**File that stores the custom TimeModes*/
    private val fileName = "custom_time.json"
    /**ArrayList of custom TimeModes (non default ones)*/
    private var customTimeModeList = ArrayList<TimeMode>()

    /**Grid view with the list of default TimeModes*/
    private lateinit var gv : GridView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //Populates customTimeModeList with the items from the fileName
        populateCustomList()


        gv = view.findViewById(R.id.gv_time_picker)
        //Enizaliseert de gridview met defaulttimemodes
        refreshGrid()

        rv = view.findViewById(R.id.rv_custom_time)
        //Enizaliseert de recyclerview met de customtimemodes
        refreshRecycler()

        val etMinutes : EditText = view.findViewById(R.id.et_minutes)
        val etSeconds : EditText = view.findViewById(R.id.et_sec)
        val etBonus : EditText = view.findViewById(R.id.et_inc)

        /** Return to previous clock fragment*/
        val backArrow : ImageButton = view.findViewById(R.id.ib_back_arrow)

        backArrow.setOnClickListener {
            // This throws if the fragment is detached or the host activity does not implement
            // ActivityInterface.
            val activity = context as ActivityInterface
            activity.replaceFragment(ClockFragment())
        }

        /**When the root view gains focus, close the On-screen keyboard*/
        view.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus){
                hideSoftKeyboard(view)
            }
        }

        /**buttonclicklistener that adds a new customTimeMode to the customTimeModeList*/
        val btnNewCustom : Button = view.findViewById(R.id.btn_new_custom)
        btnNewCustom.setOnClickListener {

            //If empty timefields, display dialoag
            if (etMinutes.text.isEmpty() && etSeconds.text.isEmpty()){
                val builder = AlertDialog.Builder(context)
                builder.setTitle(R.string.error)
                builder.setMessage(R.string.error_empty_time)
                builder.setPositiveButton(R.string.close){_,_ -> }

                val dialog : AlertDialog?= builder.create()
                dialog?.show()
                return@setOnClickListener
            }

            val minutes : Int = if (etMinutes.text.isNotEmpty()){
                // Text too large for an Int adds nothing. An empty field is turned into 0 below.
                etMinutes.text.toString().toIntOrNull() ?: return@setOnClickListener
            }else{
                0
            }
            val sec : Int = if (etSeconds.text.isNotEmpty()){
                etSeconds.text.toString().toIntOrNull() ?: return@setOnClickListener
            }else{
                0
            }
            val bonus : Int = if (etBonus.text.isNotEmpty()){
                etBonus.text.toString().toIntOrNull() ?: return@setOnClickListener
            }else{
                0
            }

            // Total time in seconds; for example, 5 minutes and 30 seconds gives 330.
            val time = (minutes  * 60) + sec
            // Ids continue from the last entry, so the list must stay in the order entries were
            // added. With the nine defaults, the first custom entry gets id 10 and the next gets
            // 11.
            val id = if (customTimeModeList.size > 0){
                //Each custom TimeMode should have a unique ID, otherwise deleting not working well
                customTimeModeList.last().id+1
            }else{
                //First entry starts right after the default TimeModes
                timeModeList.size + 1
            }
            val custom = TimeMode(id,"", time, bonus)
            customTimeModeList.add(custom)
            saveJson()
            //Refresh the recycler view
            refreshRecycler()

            //Reset input
            etMinutes.setText("")
            etSeconds.setText("")
            etBonus.setText("")

            //Clear focus and close the keyboard (after hitting save custom)
            view.clearFocus()
            hideSoftKeyboard(view)
        }

    }

    /**Hide the OnScreen keyboard*/
    private fun hideSoftKeyboard(view : View){
        // requireContext throws if the fragment is no longer attached.
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)

    }



    /** Replaces the recyclerview adapter.
     * The scroll state is saved before the refresh and restored after
     */
    private fun refreshRecycler() {
        //Saves the recyclerViews last scroll position
        val listRecyclerViewState: Parcelable? = rv.layoutManager?.onSaveInstanceState()
        rv.adapter = CustomTimeModeAdapter(requireContext(),customTimeModeList, this)
        rv.layoutManager?.onRestoreInstanceState(listRecyclerViewState)
    }

    /** Refresh the GridView
     */
    private fun refreshGrid() {
        gv.adapter = TimePickerGridAdapter(requireContext(), timeModeList, this)
    }

    /** Creates a string that contains the entire contents of the customTimeModeList in order
     */
    private fun createSave(): String {
        var writeToJson = ""
        for (customTimeMode in customTimeModeList) {
            // Each TimeMode becomes one line of compact JSON. loadJson reads the file back line by
            // line, and each line is parsed on its own.
            writeToJson += GsonBuilder().create().toJson(customTimeMode)+"\n"
        }
        return writeToJson
    }

    /** Saves 'data' to the file at path fileName
     */
    private fun saveJson() {
        val data = createSave()
        // MODE_PRIVATE replaces the whole file on every save. If the fragment has no context,
        // nothing is written.
        context?.openFileOutput(fileName, Context.MODE_PRIVATE).use {
            it?.write(data.toByteArray())
        }
    }

    /** If the fileName exists, the customTimeModeList is filled with the TimeModes from the file
     * Otherwise the list is left unchanged
     */
    private fun populateCustomList() {
        // Entries are appended to whatever customTimeModeList already holds. Each line must be one
        // complete TimeMode object.
        loadJson()?.let { list ->
            if (list.isNotEmpty()) {
                for (e in list) {
                    customTimeModeList.add(GsonBuilder().create().fromJson(e, TimeMode::class.java))
                }

            }
        }
    }

    /** Returns a nullable List of Strings. Each String is a TimeMode saved in JSON
     * The file is saved on the apps internal storage
     */
    private fun loadJson(): List<String>? {
        return try {
            // A null context also gives null here, the same result as a missing file.
            val fileInputStream: FileInputStream? = context?.openFileInput(fileName)
            fileInputStream?.bufferedReader()?.readLines()
        }catch (_:FileNotFoundException){
            null
        }
    }

    /**Interface function from [ClockSettingsInterface]
     * Clears the selection of the lastly selected TimeMode
     */
    override fun clearSelection() {
        // Both adapters are replaced with new instances built from the current lists.
        refreshRecycler()
        refreshGrid()
    }

    /**Interface function from [ClockSettingsInterface]
     * Deletes the customTimeMode at position pos
     */
    override fun deleteCustomTime(pos: Int) {
        // Only the list and the saved file change here; the recycler is not rebuilt. An
        // out-of-range pos throws before anything is saved.
        customTimeModeList.removeAt(pos)
        saveJson()
    }

    /**Function from [ClockSettingsInterface]
     * Edits the existing TimeMode and updates the saved file
     */
    override fun editCustomTime(pos: Int, sec: Int, inc : Int) {
        // Changes are made in place on the shared list entry, then the whole list is written
        // again.
        customTimeModeList[pos].seconds = sec
        customTimeModeList[pos].bonus = inc
        customTimeModeList[pos].setTitle()
        saveJson()
    }
}

/*
 * Tests the settings screen, opened from a launched MainActivity. It picks presets from the grid
 * and adds, edits and deletes custom rows in the RecyclerView. Results are checked in three
 * places: the shown rows, the chosen seconds, bonus and id in default shared preferences, and the
 * lines of custom_time.json. Dialogs are reached through the latest AlertDialog, and idle runs
 * posted work after each click.
 */
package com.daltevo.chessclock

import android.app.AlertDialog
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Every test starts from a fresh launch with the settings screen already open.
     */
    private fun settings() = launch().get().apply { tap(R.id.ib_settings) }

    /**
     * Only rows that have been laid out have a view holder. The non-null assertion fails for any
     * other position.
     */
    private fun MainActivity.row(position: Int): View =
        findViewById<RecyclerView>(R.id.rv_custom_time).findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * Clicks the row's body by default, which chooses that row; ib_edit and btn_delete are passed
     * for the other actions.
     */
    private fun MainActivity.press(position: Int, id: Int = R.id.body) {
        row(position).findViewById<View>(id).performClick()
        idle(0)
    }

    /** Each custom row as "title|increment". */
    private fun MainActivity.rows() =
        (0 until findViewById<RecyclerView>(R.id.rv_custom_time).adapter!!.itemCount).map {
            row(it).findViewById<TextView>(R.id.tv_title).text.toString() + "|" +
                row(it).findViewById<TextView>(R.id.tv_increment).text
        }

    /**
     * Sets all three fields. An empty string stands for a blank field, which the add and edit
     * paths read differently.
     */
    private fun View.fill(minutes: String, seconds: String, increment: String) {
        findViewById<EditText>(R.id.et_minutes).setText(minutes)
        findViewById<EditText>(R.id.et_sec).setText(seconds)
        findViewById<EditText>(R.id.et_inc).setText(increment)
    }

    /**
     * Fills the form on the screen itself, not in a dialog, then taps the add button.
     */
    private fun MainActivity.add(minutes: String, seconds: String, increment: String) {
        window.decorView.fill(minutes, seconds, increment)
        tap(R.id.btn_new_custom)
    }

    /** The chosen time control: seconds, bonus and id. */
    private fun chosen(): List<Int> {
        // A key that was never written reads as -1.
        val preferences = PreferenceManager.getDefaultSharedPreferences(app)
        return listOf(R.string.prefs_seconds, R.string.prefs_bonus, R.string.prefs_selected_id)
            .map { preferences.getInt(app.getString(it), -1) }
    }

    /**
     * The file holds one JSON object per line, one for each custom row, in row order.
     */
    private fun saved() = app.openFileInput("custom_time.json").bufferedReader().readLines()

    private fun dialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    private fun AlertDialog.press(which: Int) {
        getButton(which).performClick()
        idle(0)
    }

    @Test
    fun choosesAPreset() {
        val activity = settings()
        val grid = activity.findViewById<GridView>(R.id.gv_time_picker)
        val buttons = { (0 until grid.childCount).map { grid.getChildAt(it).findViewById<Button>(R.id.btn_1) } }
        assertEquals(listOf("1", "1|1", "2|1", "3", "3|2", "5", "10", "15|10", "30"),
            buttons().map { it.text.toString() })
        // The ten-minute preset at position 6 is chosen by default.
        assertEquals(listOf(6), buttons().indices.filter { buttons()[it].isSelected })

        buttons()[7].performClick()
        idle(0)
        // Position 7, 15|10, gives 15 × 60 = 900 s with bonus 10. The chosen id is the position
        // plus one, so it is 8.
        assertEquals(listOf(900, 10, 8), chosen())
        assertEquals(listOf(7), buttons().indices.filter { buttons()[it].isSelected })
    }

    @Test
    fun addsACustomTimeControl() {
        val activity = settings()
        activity.add("5", "30", "3")
        // Blank minutes and a blank increment count as zero, giving 00:45 and bonus 0. Custom ids
        // follow on from the presets, starting at 10.
        activity.add("", "45", "")
        assertEquals(listOf("05:30|3", "00:45|0"), activity.rows())
        assertEquals("", activity.findViewById<EditText>(R.id.et_minutes).text.toString())
        assertEquals(listOf("""{"id":10,"title":"05:30","seconds":330,"bonus":3}""",
            """{"id":11,"title":"00:45","seconds":45,"bonus":0}"""), saved())

        // With both minutes and seconds empty, an error dialog appears and no row is added.
        activity.add("", "", "2")
        assertTrue(dialog().isShowing)
        assertEquals(app.getString(R.string.error_empty_time), shadowOf(dialog()).message)
        assertEquals(2, activity.rows().size)
    }

    @Test
    fun choosesACustomTimeControl() {
        val activity = settings()
        activity.add("4", "0", "2")
        activity.press(0)
        assertEquals(listOf(240, 2, 10), chosen())
        assertTrue(activity.row(0).isSelected)

        activity.tap(R.id.ib_back_arrow)
        assertEquals("04:00", activity.text(R.id.p1, R.id.tv_clock))
        assertEquals("2", activity.text(R.id.p2, R.id.tv_increment))
    }

    @Test
    fun editsACustomTimeControl() {
        val activity = settings()
        activity.add("5", "30", "3")
        activity.press(0)
        activity.press(0, R.id.ib_edit)
        val fields = dialog().findViewById<View>(R.id.et_minutes).parent as View
        assertEquals(listOf("5", "30", "3"), listOf(R.id.et_minutes, R.id.et_sec, R.id.et_inc)
            .map { fields.findViewById<EditText>(it).text.toString() })

        // A zero time is refused: the dialog stays open and the row keeps its old values.
        fields.fill("0", "", "4")
        dialog().press(AlertDialog.BUTTON_POSITIVE)
        assertTrue(dialog().isShowing)
        assertEquals(listOf("05:30|3"), activity.rows())

        fields.fill("2", "0", "1")
        dialog().press(AlertDialog.BUTTON_POSITIVE)
        assertFalse(dialog().isShowing)
        assertEquals(listOf("02:00|1"), activity.rows())
        // An edit keeps the row's id. Because this row was the chosen one, the chosen values
        // follow the edit.
        assertEquals(listOf("""{"id":10,"title":"02:00","seconds":120,"bonus":1}"""), saved())
        assertEquals(listOf(120, 1, 10), chosen())

        activity.press(0, R.id.ib_edit)
        dialog().press(AlertDialog.BUTTON_NEGATIVE)
        assertFalse(dialog().isShowing)
    }

    @Test
    fun deletesACustomTimeControl() {
        val activity = settings()
        activity.add("1", "0", "0")
        activity.add("2", "0", "0")
        activity.add("3", "0", "0")
        // The three rows get ids 10, 11 and 12; the first one is chosen here.
        activity.press(0)

        activity.press(0, R.id.btn_delete)
        dialog().press(AlertDialog.BUTTON_POSITIVE)
        // Lets the deletion's posted work finish before the rows are read.
        idle(1_000)
        assertEquals(listOf("02:00|0", "03:00|0"), activity.rows())
        assertEquals(2, saved().size)
        // Deleting the chosen row falls back to the ten-minute preset, which has id 7.
        assertEquals(listOf(600, 0, 7), chosen())

        activity.press(1)
        assertEquals(listOf(180, 0, 12), chosen())
        activity.press(0, R.id.btn_delete)
        dialog().press(AlertDialog.BUTTON_POSITIVE)
        idle(1_000)
        assertEquals(listOf("03:00|0"), activity.rows())
        // Deleting a row that is not chosen leaves the choice alone.
        assertEquals(listOf(180, 0, 12), chosen())
    }

    @Test
    fun customTimeControlsLast() {
        val activity = settings()
        activity.add("7", "0", "0")
        activity.add("1", "5", "1")
        activity.tap(R.id.ib_back_arrow)
        activity.tap(R.id.ib_settings)
        assertEquals(listOf("07:00|0", "01:05|1"), activity.rows())
        // Rows come back both on reopening the screen and in a fresh launch, which reads them from
        // custom_time.json.
        assertEquals(listOf("07:00|0", "01:05|1"), settings().rows())
    }
}

/*
 * Declares callbacks to delete or edit a custom time by position and to clear selection.
 */
package com.daltevo.chessclock.interfaces

interface ClockSettingsInterface {

    fun deleteCustomTime(pos: Int)
    fun editCustomTime(pos: Int, sec: Int, inc: Int)
    fun clearSelection()
}

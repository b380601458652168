/*
 * Keeps at most one button of a registered set checked, like a radio group for any CompoundButton.
 * When a registered button becomes checked, the others are cleared and the listener gets the new
 * and previous selection. select changes the selection in code without calling the listener.
 */
package com.obnenor.archeology.view

import android.widget.CompoundButton
import java.util.LinkedList

/**
 * The listener is told about user-driven changes only, not about select calls.
 */
internal class CheckedButtonGroup(
    private val listener: SelectionListener
) : CompoundButton.OnCheckedChangeListener {
    private val buttons = LinkedList<CompoundButton>()
    private var selected: CompoundButton? = null

    /**
     * Buttons are matched by id, so registered buttons need distinct ids. Clearing them calls
     * onCheckedChanged with false, which it ignores.
     */
    private fun uncheckOthers(button: CompoundButton) {
        for (btn in buttons) {
            if (btn.id != button.id) {
                btn.isChecked = false
            }
        }
    }

    fun register(button: CompoundButton) {
        buttons.add(button)
        button.setOnCheckedChangeListener(this)
    }

    fun select(button: CompoundButton) {
        // The listener is detached so that checking the button here does not reach
        // onCheckedChanged and notify the listener.
        button.setOnCheckedChangeListener(null)
        button.isChecked = true
        selected = button
        uncheckOthers(button)
        button.setOnCheckedChangeListener(this)
    }

    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            val prev = selected
            selected = button
            uncheckOthers(button)
            listener.onSelectionChanged(button, prev)
        }
    }

    internal interface SelectionListener {
        fun onSelectionChanged(selected: CompoundButton, prev: CompoundButton?)
    }

}

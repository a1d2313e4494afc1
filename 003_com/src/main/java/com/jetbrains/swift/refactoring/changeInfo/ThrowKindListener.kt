/*
 * Keeps the dialog's throw kind in step with a combo-box panel by copying each new selection into
 * the dialog and then refreshing its signature.
 */
package com.jetbrains.swift.refactoring.changeInfo

import com.intellij.refactoring.ui.ComboBoxVisibilityPanel
import com.jetbrains.swift.symbols.SwiftThrowKind
import javax.swing.event.ChangeEvent
import javax.swing.event.ChangeListener

class ThrowKindListener(private val panel: ComboBoxVisibilityPanel<*>, private val dialog: SwiftChangeInfoDialog) : ChangeListener {
    override fun stateChanged(e: ChangeEvent?) {
        // The kind is stored before updateSignature runs, so the refreshed signature already shows
        // the new selection.
        dialog.throwKind = panel.visibility as SwiftThrowKind
        dialog.updateSignature()
    }
}

// Stand-in for the IDE platform (UI DSL, version 1): a place in a row of a panel for components; a check box placed here
// is bound to a property of the panel's owner (shown on reset, written on apply).
package com.intellij.ui.layout

import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.components.JBCheckBox
import javax.swing.JComponent
import kotlin.reflect.KMutableProperty0

abstract class Cell(internal val panel: DialogPanel, internal val components: MutableList<JComponent>) {
  fun checkBox(text: String, prop: KMutableProperty0<Boolean>): CellBuilder<JBCheckBox> {
    val box = JBCheckBox(text, prop.get())
    components += box
    panel.bind({ prop.set(box.isSelected) }, { box.isSelected = prop.get() }, { box.isSelected != prop.get() })
    return CellBuilder(box)
  }
}

// Stand-in for the IDE platform (UI DSL, version 1): a row of a panel: its components, then its nested rows (a titled
// row's title first).
package com.intellij.ui.layout

import com.intellij.openapi.ui.DialogPanel
import javax.swing.JComponent
import javax.swing.JLabel

class Row internal constructor(panel: DialogPanel, components: MutableList<JComponent>) : Cell(panel, components), RowBuilder {
  override fun row(init: Row.() -> Unit): Row = Row(panel, components).apply(init)

  override fun titledRow(title: String, init: Row.() -> Unit): Row {
    components += JLabel(title)
    return Row(panel, components).apply(init)
  }
}

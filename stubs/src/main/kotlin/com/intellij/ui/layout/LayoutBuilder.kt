// Stand-in for the IDE platform (UI DSL, version 1): the rows of a panel being built.
package com.intellij.ui.layout

import com.intellij.openapi.ui.DialogPanel
import javax.swing.JComponent
import javax.swing.JLabel

class LayoutBuilder internal constructor(private val panel: DialogPanel) : RowBuilder {
  internal val components = ArrayList<JComponent>()

  override fun row(init: Row.() -> Unit): Row = Row(panel, components).apply(init)

  override fun titledRow(title: String, init: Row.() -> Unit): Row {
    components += JLabel(title)
    return Row(panel, components).apply(init)
  }
}

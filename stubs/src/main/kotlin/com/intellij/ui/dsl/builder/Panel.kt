// Stand-in for the IDE platform (UI DSL, version 2): a panel's rows and groups (a group: a titled sub-panel of rows).
package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.VerticalFlowLayout
import javax.swing.BorderFactory
import javax.swing.JComponent
import javax.swing.JPanel

class Panel internal constructor(private val dialogPanel: DialogPanel, private val container: JComponent) {
  fun row(label: String? = null, init: Row.() -> Unit): Row {
    val rowPanel = JPanel()
    container.add(rowPanel)
    val row = Row(dialogPanel, rowPanel)
    if (label != null) row.label(label)
    row.init()
    return row
  }

  fun group(title: String? = null, indent: Boolean = true, init: Panel.() -> Unit): Row {
    val groupPanel = JPanel(VerticalFlowLayout())
    if (title != null) groupPanel.border = BorderFactory.createTitledBorder(title)
    val holder = JPanel()
    holder.add(groupPanel)
    container.add(holder)
    Panel(dialogPanel, groupPanel).init()
    return Row(dialogPanel, holder)
  }
}

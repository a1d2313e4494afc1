// Stand-in for the C-family engine's list UI: a list cell renderer that prints items through a BaseItemPrinter.
package com.jetbrains.cidr.ui

import java.awt.Component
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.ListCellRenderer

open class BaseListRenderer(private val printer: BaseItemPrinter<*>) : ListCellRenderer<Any?> {
  open fun getSeparatorAbove(list: JList<*>, value: Any?, index: Int): String? = null

  override fun getListCellRendererComponent(list: JList<out Any?>, value: Any?, index: Int, isSelected: Boolean, cellHasFocus: Boolean): Component {
    val renderer = ComponentRenderer()
    printer.print(renderer, value, ItemState(isSelected, cellHasFocus))
    return JLabel(renderer.toString())
  }
}

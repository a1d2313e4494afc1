// Stand-in for the IDE platform: a settings piece made of check boxes bound to properties of a bean.
package com.intellij.openapi.options

import javax.swing.BoxLayout
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JPanel
import kotlin.reflect.KMutableProperty0

/**
 * Each registered check box keeps a pending value that clicks change; isModified compares it with
 * the property, apply writes it back, and reset reloads it.
 */
abstract class BeanConfigurable<T>(protected val instance: T, val title: String?) : UnnamedConfigurable {
  private class Box(val text: String, val property: KMutableProperty0<Boolean>) {
    var component: JCheckBox? = null
    var value: Boolean = property.get()
  }

  private val boxes = ArrayList<Box>()

  protected fun checkBox(title: String, prop: KMutableProperty0<Boolean>) {
    boxes.add(Box(title, prop))
  }

  /** The labels of the check boxes, in order. */
  val checkBoxTitles: List<String> get() = boxes.map { it.text }

  override fun createComponent(): JComponent {
    val panel = JPanel()
    panel.layout = BoxLayout(panel, BoxLayout.Y_AXIS)
    for (b in boxes) {
      val cb = JCheckBox(b.text, b.property.get())
      cb.addActionListener { b.value = cb.isSelected }
      b.component = cb
      panel.add(cb)
    }
    return panel
  }

  override fun isModified(): Boolean = boxes.any { it.value != it.property.get() }

  override fun apply() {
    for (b in boxes) b.property.set(b.value)
  }

  override fun reset() {
    for (b in boxes) {
      b.value = b.property.get()
      b.component?.isSelected = b.value
    }
  }
}

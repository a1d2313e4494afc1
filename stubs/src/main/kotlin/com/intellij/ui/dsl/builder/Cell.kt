// Stand-in for the IDE platform (UI DSL, version 2): a component placed in a row, with its binding to a property
// (text, selection or item: shown on the panel's reset, written on apply, compared by isModified) and its look (plain
// here: column sizes, alignment and gaps are not laid out).
package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.ValidationInfo
import java.awt.Font
import javax.swing.AbstractButton
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import javax.swing.text.JTextComponent
import kotlin.reflect.KMutableProperty0

class Cell<T : JComponent> internal constructor(val component: T, private val dialogPanel: DialogPanel) {
  private var text: String
    get() = when (val c = component) {
      is TextFieldWithBrowseButton -> c.text
      is JTextComponent -> c.text
      else -> throw IllegalStateException("${c.javaClass.simpleName} has no text")
    }
    set(value) = when (val c = component) {
      is TextFieldWithBrowseButton -> c.text = value
      is JTextComponent -> c.text = value
      else -> throw IllegalStateException("${c.javaClass.simpleName} has no text")
    }

  fun bindText(getter: () -> String, setter: (String) -> Unit): Cell<T> {
    dialogPanel.bind({ setter(text) }, { text = getter() }, { text != getter() })
    return this
  }

  fun bindText(prop: KMutableProperty0<String>): Cell<T> = bindText(prop::get, prop::set)

  fun bindSelected(prop: KMutableProperty0<Boolean>): Cell<T> {
    val button = component as AbstractButton
    dialogPanel.bind({ prop.set(button.isSelected) }, { button.isSelected = prop.get() }, { button.isSelected != prop.get() })
    return this
  }

  fun <E> bindItem(getter: () -> E?, setter: (E?) -> Unit): Cell<T> {
    val box = component as JComboBox<*>
    @Suppress("UNCHECKED_CAST")
    dialogPanel.bind({ setter(box.selectedItem as E?) }, { box.selectedItem = getter() }, { box.selectedItem != getter() })
    return this
  }

  /** Runs the validation on each edit of the text (its message is not shown here). */
  fun validationOnInput(validation: (T) -> ValidationInfo?): Cell<T> {
    val field = (component as? TextFieldWithBrowseButton)?.textField ?: component as JTextComponent
    field.document.addDocumentListener(object : DocumentListener {
      override fun insertUpdate(e: DocumentEvent) { validation(component) }
      override fun removeUpdate(e: DocumentEvent) { validation(component) }
      override fun changedUpdate(e: DocumentEvent) { validation(component) }
    })
    return this
  }

  fun bold(): Cell<T> {
    component.font = component.font?.deriveFont(Font.BOLD)
    return this
  }

  fun resizableColumn(): Cell<T> = this

  fun align(align: AlignX): Cell<T> = this

  fun gap(rightGap: RightGap): Cell<T> = this
}

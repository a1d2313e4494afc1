// Stand-in for the IDE platform (UI DSL, version 2): a row of a panel; each component it places is a cell. Components
// are named after the label before them in the row (or their own text; blanks as `_`), so a settings page can be read by names.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBTextField
import javax.swing.ComboBoxModel
import javax.swing.JComponent
import javax.swing.JEditorPane
import javax.swing.JLabel
import javax.swing.JPanel

class Row internal constructor(private val dialogPanel: DialogPanel, private val rowPanel: JPanel) {
  private var lastLabel: String? = null

  private fun <T : JComponent> place(component: T, name: String? = lastLabel): Cell<T> {
    component.name = name
    rowPanel.add(component)
    return Cell(component, dialogPanel)
  }

  fun label(text: String): Cell<JLabel> {
    lastLabel = text.trim().removeSuffix(":").trim().replace(' ', '_')
    return place(JLabel(text), null)
  }

  fun comment(text: String, maxLineLength: Int = 70): Cell<JEditorPane> {
    val pane = JEditorPane("text/html", text)
    pane.isEditable = false
    return place(pane, null)
  }

  fun checkBox(text: String): Cell<JBCheckBox> = place(JBCheckBox(text), text.trim().replace(' ', '_'))

  fun textField(): Cell<JBTextField> = place(JBTextField())

  fun textFieldWithBrowseButton(browseDialogTitle: String? = null, project: Project? = null,
                                fileChooserDescriptor: FileChooserDescriptor? = null): Cell<TextFieldWithBrowseButton> =
    place(TextFieldWithBrowseButton())

  fun <T> comboBox(model: ComboBoxModel<T>): Cell<ComboBox<T>> = place(ComboBox(model))

  /** Enables or disables the row's components. */
  fun enabled(isEnabled: Boolean): Row {
    rowPanel.components.forEach { it.isEnabled = isEnabled }
    rowPanel.isEnabled = isEnabled
    return this
  }
}

/*
 * Shows and edits the parameter rows of a Swift change-signature dialog as one-line colored text,
 * with per-row editors for names, type and default value. Both the renderer and the editor read
 * rows from dialog.tableModel and write every change straight into the row's
 * SwiftChangeParameterInfo, then call dialog.updateSignature() to refresh the preview. Dialog
 * flags decide the layout: isClosure hides the internal name, and canAddItems switches between an
 * availability checkbox and default-value editing.
 */
package com.jetbrains.swift.refactoring.changeInfo

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.colors.EditorFontType
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiDocumentManager
import com.intellij.ui.EditorTextField
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.table.TableView
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.table.JBListTable
import com.intellij.util.ui.table.JBTableRow
import com.intellij.util.ui.table.JBTableRowEditor
import com.intellij.util.ui.table.JBTableRowRenderer
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.codeinsight.highlighting.SwiftHighlighterColors
import com.jetbrains.swift.lang.parser.SwiftFileType
import com.jetbrains.swift.psi.EscapeKind
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import java.awt.BorderLayout
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JTable
import kotlin.reflect.KMutableProperty0

class ParametersListTable(private val dialog: SwiftChangeInfoDialog,
                          tableView: TableView<SwiftChangeParameterInfo>,
                          disposable: Disposable) :
  JBListTable(tableView, disposable) {

  /**
   * Global editor scheme supplying both the monospaced font and the syntax colors, so rows look
   * like Swift source.
   */
  val colorsScheme: EditorColorsScheme = EditorColorsManager.getInstance().globalScheme

  override fun getRowRenderer(row: Int): JBTableRowRenderer {
    // Builds a fresh panel on every paint, in the order external name, internal name, ": type",
    // then any default value.
    return JBTableRowRenderer { _, _, isSelected, hasFocus ->
      val renderer = SimpleColoredComponent()
      renderer.font = colorsScheme.getFont(EditorFontType.PLAIN)
      // Selection colors apply only when the row is selected and the table has focus; otherwise
      // normal syntax colors are used.
      val selected = isSelected && hasFocus
      val default = if (selected) {
        SimpleTextAttributes(UIUtil.getTableSelectionBackground(true),
                             UIUtil.getTableSelectionForeground(),
                             null,
                             SimpleTextAttributes.STYLE_PLAIN)
      }
      else {
        SimpleTextAttributes.REGULAR_ATTRIBUTES
      }

      val item = dialog.tableModel.getItem(row)
      appendWithPadding(renderer, item, textAttributes(SwiftHighlighterColors.EXTERNAL_PARAMETER, selected, default)) {
        val name = it.name
        // An empty external name is drawn as "_", Swift's marker for an unlabeled argument, so
        // this column always has a width of at least one.
        if (name.isEmpty()) "_" else SwiftNameUtil.escapeName(name, EscapeKind.parameterDeclaration)
      }

      if (!dialog.isClosure) {
        // Internal names are right-aligned (atStart = true), while external names are
        // left-aligned, so the two columns meet at the space between them.
        appendWithPadding(renderer, item, textAttributes(SwiftHighlighterColors.PARAMETER, selected, default), true) {
          SwiftNameUtil.escapeName(it.internalName, EscapeKind.parameterDeclaration)
        }
      }
      renderer.append(": ", default)
      renderer.append(item.typeString(dialog.context, true), textAttributes(SwiftHighlighterColors.CLASS_REFERENCE, selected, default))

      // A default on an optional parameter is drawn as real Swift (" = value"); otherwise it
      // appears only as a trailing line comment.
      if (item.default.isNotEmpty()) {
        if (item.isOptional) {
          renderer.append(" = ", default)
          renderer.append(item.default, default)
        }
        else {
          val comment = textAttributes(SwiftHighlighterColors.LINE_COMMENT, selected , default)
          renderer.append(" // ", comment)
          renderer.append(SwiftBundle.message("change.info.default.value.code.comment", item.default), comment)
        }
      }

      val result = JPanel(BorderLayout())
      result.add(renderer, BorderLayout.CENTER)
      // When rows cannot be added, each row instead gets a checkbox on the left that toggles
      // whether the parameter is kept.
      if (!dialog.canAddItems) {
        result.add(createAvailableCheckBox(item), BorderLayout.WEST)
      }

      result.background = if (selected) {
        UIUtil.getTableSelectionBackground(true)
      }
      else {
        UIUtil.getTableBackground()
      }
      result
    }
  }

  private fun createAvailableCheckBox(item: SwiftChangeParameterInfo): JCheckBox {
    // The checkbox writes isAvailable straight into the row item and refreshes the signature, so
    // no table-model update is needed.
    return JCheckBox().apply {
      isSelected = item.isAvailable
      addChangeListener {
        item.isAvailable = isSelected
        dialog.updateSignature()
      }
    }
  }

  private fun appendWithPadding(renderer: SimpleColoredComponent,
                                item: SwiftChangeParameterInfo,
                                attributes: SimpleTextAttributes,
                                atStart: Boolean = false,
                                f: (SwiftChangeParameterInfo) -> String) {
    // Pads one column to the widest value of f over all rows. For example, with external names "a"
    // and "count", maxSize is 5 and "a" gets 4 spaces. When every value is empty, maxSize is 0 and
    // the whole column, including its trailing space, is skipped.
    val maxSize = dialog.tableModel.items.map(f).map { it.length }.maxOrNull() ?: 0
    if (maxSize != 0) {
      val value = f(item)
      val padding = spaces(maxSize - value.length)
      if (atStart) {
        renderer.append(padding)
      }
      renderer.append(value, attributes)
      if (!atStart) {
        renderer.append(padding)
      }
      renderer.append(" ")
    }
  }

  private fun spaces(count: Int): @NlsSafe String {
    return StringUtil.repeatSymbol(' ', count)
  }

  private fun textAttributes(key: TextAttributesKey, selected: Boolean, default: SimpleTextAttributes): SimpleTextAttributes {
    // While a row is selected, every token uses the single selection style, so syntax colors never
    // clash with the selection background.
    return if (selected) default else {
      SimpleTextAttributes.fromTextAttributes(colorsScheme.getAttributes(key))
    }
  }

  override fun getRowEditor(row: Int): JBTableRowEditor {
    return object : JBTableRowEditor() {
      /**
       * Text fields are bound to this row's item, so each keystroke updates the model immediately.
       */
      private val item = dialog.tableModel.getItem(row)
      /**
       * Assigned only in createNamesAndTypePanel, so prepareEditor must run before any focus
       * method reads it.
       */
      private lateinit var nameEditor: EditorTextField
      private var internalNameEditor: EditorTextField? = null

      override fun prepareEditor(table: JTable, row: Int) {
        layout = BorderLayout()
        add(createEditorPanel(), BorderLayout.CENTER)
        if (!dialog.canAddItems) {
          add(JPanel(BorderLayout()).also { it.add(createAvailableCheckBox(item), BorderLayout.CENTER)}, BorderLayout.WEST)
        }
      }

      private fun createEditorPanel(): JPanel {
        val namesAndTypePanel = createNamesAndTypePanel()
        // A default-value field is offered only when rows can be added and the parameter is new or
        // already has a default.
        if (dialog.canAddItems && (item.isNew || item.default.isNotEmpty())) {
          return JPanel(BorderLayout()).also {
            it.add(namesAndTypePanel, BorderLayout.CENTER)
            it.add(createDefaultValuePanel(), BorderLayout.SOUTH)
          }
        }
        return namesAndTypePanel
      }

      private fun createNamesAndTypePanel(): JPanel {
        val result = JPanel(BorderLayout())
        // Closures have no internal name, so the external-name field takes the extra width (230
        // instead of 150).
        nameEditor = createEditor(item::externalName, if (dialog.isClosure) 230 else 150)
        result.add(createLabeledPanel(SwiftBundle.message("change.info.name.label"), nameEditor), BorderLayout.WEST)

        if (!dialog.isClosure) {
          internalNameEditor = createEditor(item::internalName, 130)
          result.add(createLabeledPanel(SwiftBundle.message("change.info.internal.name.label"), internalNameEditor), BorderLayout.CENTER)
        }

        result.add(createLabeledPanel(SwiftBundle.message("change.info.type.label"),
                                      dialog.createTypeEditor(item::type, 150, dialog.canChangeTypes, true)),
                   BorderLayout.EAST)
        return result
      }

      private fun createDefaultValuePanel(): JPanel {
        val panel = JPanel(BorderLayout())
        val project = dialog.context.project
        // The default value is edited as a Swift expression fragment in the dialog's context, so
        // it gets Swift highlighting and parsing.
        val fragment = SwiftPsiElementFactory.getInstance(project)
          .expressionOrStatementsCodeFragment(item.default, dialog.context, true, false)
        val documentManager = PsiDocumentManager.getInstance(dialog.context.project)
        val document = documentManager.getDocument(fragment)
        val editor = EditorTextField(document, dialog.context.project, SwiftFileType.INSTANCE).also {
          it.preferredWidth = 200
          it.addDocumentListener(object : DocumentListener {
            override fun documentChanged(event: DocumentEvent) {
              // Committing first makes the PSI fragment match the document, so fragment.text is
              // current before it is stored as the default.
              documentManager.commitDocument(event.document)
              item.default = fragment.text
              dialog.updateSignature()
            }
          })
        }
        panel.add(createLabeledPanel(SwiftBundle.message("change.info.default.value.label"), editor), BorderLayout.WEST)

        // The optional checkbox starts disabled and becomes enabled only after an edit leaves the
        // default-value text non-empty.
        if (item.isNew && dialog.canHaveOptionalParameters) {
          val checkbox = createIsOptionalCheckBox()
          checkbox.isEnabled = false
          panel.add(createLabeledPanel(SwiftBundle.message("change.info.optional.label"), checkbox), BorderLayout.CENTER)
          editor.addDocumentListener(object : DocumentListener {
            override fun documentChanged(event: DocumentEvent) {
              checkbox.isEnabled = event.document.charsSequence.isNotEmpty()
            }
          })
        }
        return panel
      }

      private fun createIsOptionalCheckBox(): JCheckBox {
        return JCheckBox().also {
          it.isSelected = item.isOptional
          it.addChangeListener { _ ->
            item.isOptional = it.isSelected
            dialog.updateSignature()
          }
        }
      }

      /**
       * Binds a plain text field to a String property of the item; each edit writes the full text
       * back and refreshes the signature.
       */
      private fun createEditor(value: KMutableProperty0<String>, width: Int): EditorTextField {
        return EditorTextField(value.get()).also {
          it.preferredWidth = width
          it.addDocumentListener(object : DocumentListener {
            override fun documentChanged(event: DocumentEvent) {
              value.set(it.text)
              dialog.updateSignature()
            }
          })
        }
      }

      override fun getValue(): JBTableRow {
        // Returns a row whose every column is null; the edited values already live in item through
        // the listeners above.
        return JBTableRow { null }
      }

      override fun getPreferredFocusedComponent(): JComponent {
        return nameEditor.focusTarget
      }

      override fun getFocusableComponents(): Array<JComponent> {
        // listOfNotNull drops the internal-name editor when it was never created, as for closures.
        return listOfNotNull(nameEditor.focusTarget, internalNameEditor?.focusTarget).toTypedArray()
      }
    }
  }
}

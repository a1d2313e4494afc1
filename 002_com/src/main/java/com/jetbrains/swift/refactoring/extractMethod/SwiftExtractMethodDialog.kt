/*
 * Runs a modal dialog for extracting a Swift code fragment into a new function or method, in which
 * the user picks a name and an access level and edits each parameter's external name, internal
 * name and inclusion. Each edit goes through a listener on the name field, the visibility combo,
 * the table model, the row editor fields or the row checkboxes, and that listener calls
 * updateSignature. updateSignature rebuilds a SwiftExtractMethodInfo from the current UI state,
 * renders it into a Swift-highlighted preview and recomputes whether OK is enabled. Parameter rows
 * are ExtractMethodParameterInfo objects that the editors change in place. On OK, conflicts are
 * collected and shown before the dialog closes, and showAndGetExtractInfo returns the final info,
 * or null on cancel.
 */
package com.jetbrains.swift.refactoring.extractMethod

import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.colors.EditorFontType
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.highlighter.EditorHighlighterFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.text.StringUtil
import com.intellij.refactoring.RefactoringBundle
import com.intellij.refactoring.ui.ComboBoxVisibilityPanel
import com.intellij.refactoring.ui.ConflictsDialog
import com.intellij.refactoring.ui.MethodSignatureComponent
import com.intellij.ui.EditorTextField
import com.intellij.ui.SeparatorFactory
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.components.JBLabel
import com.intellij.ui.table.TableView
import com.intellij.util.ui.ListTableModel
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.table.JBListTable
import com.intellij.util.ui.table.JBTableRow
import com.intellij.util.ui.table.JBTableRowEditor
import com.intellij.util.ui.table.JBTableRowRenderer
import com.jetbrains.swift.codeinsight.highlighting.SwiftHighlighterColors
import com.jetbrains.swift.codeinsight.highlighting.SwiftHighlighterFactory
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessLevel
import com.jetbrains.swift.psi.SwiftNameUtil

import java.awt.BorderLayout
import java.awt.Dimension

import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JTable
import javax.swing.JTextField
import javax.swing.event.ChangeEvent
import javax.swing.event.ChangeListener
import javax.swing.event.TableModelEvent
import javax.swing.event.TableModelListener

/**
 * fragmentInfo supplies the allowed visibilities, the anchor, the containing type and the initial
 * parameters, while extractProcessor renders signatures, computes the return type and supplies the
 * swiftVersion used for highlighting, escaping and name checks.
 */
class SwiftExtractMethodDialog(private val project: Project,
                               private val fragmentInfo: SwiftCodeFragmentInfo,
                               private val extractProcessor: SwiftExtractMethodProcessor) : DialogWrapper(project) {

    /**
     * Its text becomes functionName in every SwiftExtractMethodInfo built by createExtractInfo,
     * and it receives initial focus.
     */
    private val myFunctionTextField = EditorTextField()
    /**
     * createExtractInfo passes this model's items list straight into SwiftExtractMethodInfo, so
     * in-place changes made by the row editor and the checkboxes appear in the next signature and
     * in the final result.
     */
    private val myTableModel = ListTableModel<ExtractMethodParameterInfo>()

    /**
     * createEditor is overridden to install a Swift highlighter for the processor's Swift version,
     * using the global color scheme, so the preview is colored like Swift source.
     */
    private val mySignature: MethodSignatureComponent = object : MethodSignatureComponent("", project, null) {
        override fun createEditor(): EditorEx {
            val editor = super.createEditor()
            val syntaxHighlighter = SwiftHighlighterFactory.getAllTokensHighlighter(extractProcessor.swiftVersion)
            val editorColorsScheme = EditorColorsManager.getInstance().globalScheme
            editor.highlighter = EditorHighlighterFactory.getInstance().createEditorHighlighter(syntaxHighlighter, editorColorsScheme)
            return editor
        }
    }

    private val myVisibility: ComboBoxVisibilityPanel<SwiftAccessLevel> =
            object : ComboBoxVisibilityPanel<SwiftAccessLevel>(fragmentInfo.possibleVisibilities) {
                init {
                    // Nothing to choose from when only one visibility is possible
                    myComboBox.isEnabled = myComboBox.itemCount > 1
                }
            }

    /**
     * init() builds the panels through createCenterPanel, which registers the listeners, and the
     * title must be set before it runs; the rows and the first signature are filled in afterwards,
     * so the preview and OK state start from the fragment's initial parameters.
     */
    init {
        title = if (fragmentInfo.isMethod) EXTRACT_METHOD_DIALOG_TITLE else EXTRACT_FUNCTION_DIALOG_TITLE
        init()
        myTableModel.addRows(fragmentInfo.createExtractParameterInfo())
        updateSignature()
    }

    fun showAndGetExtractInfo(): SwiftExtractMethodInfo? {
        // The fields are read after the dialog has closed, so the result reflects the last edits.
        if (!showAndGet()) return null
        return createExtractInfo()
    }

    private fun createExtractInfo(): SwiftExtractMethodInfo {
        // The !! requires the visibility panel to have a selection, and it throws if there is
        // none.
        return SwiftExtractMethodInfo(myFunctionTextField.text, myTableModel.items, myVisibility.visibility!!, fragmentInfo)
    }

    override fun getHelpId(): String {
        return EXTRACT_METHOD_HELP_ID
    }

    /**
     * Builds the info once more and asks the processor for its return type, because conflict
     * detection depends on both the signature and the return type.
     */
    override fun doOKAction() {
        val extractInfo = createExtractInfo()
        val conflicts = collectConflicts(fragmentInfo.anchor, fragmentInfo.containingType, extractInfo, extractProcessor.getReturnType(extractInfo))
        if (!conflicts.isEmpty) {
            val dialog = ConflictsDialog(project, conflicts)
            // If the user declines to continue, the dialog stays open for further edits, unless
            // the conflicts dialog asked to show the conflicts; in that case the dialog closes as
            // cancelled, so showAndGetExtractInfo returns null.
            if (!dialog.showAndGet()) {
                if (dialog.isShowConflicts) {
                    close(CANCEL_EXIT_CODE)
                }
                return
            }
        }
        // The dialog closes with the OK code only when there are no conflicts or the user accepted
        // them.
        super.doOKAction()
    }

    override fun createCenterPanel(): JComponent {
        // Lays out the name and visibility row at the top, the parameter table in the middle and
        // the signature preview at the bottom.
        val panel = JPanel(BorderLayout())
        panel.add(createFunctionNameAndVisibilityPanel(), BorderLayout.NORTH)
        panel.add(createParametersTable(), BorderLayout.CENTER)
        panel.add(createSignaturePanel(), BorderLayout.SOUTH)
        return panel
    }

    override fun getPreferredFocusedComponent(): EditorTextField {
        return myFunctionTextField
    }

    private fun createFunctionNameAndVisibilityPanel(): JComponent {
        val panel = JPanel(BorderLayout())
        panel.add(createFunctionNamePanel(), BorderLayout.CENTER)
        // The visibility combo sits to the left of the name field.
        panel.add(createVisibilityPanel(), BorderLayout.WEST)
        return panel
    }

    private fun createVisibilityPanel(): JComponent {
        myVisibility.addListener(object : ChangeListener {
            override fun stateChanged(e: ChangeEvent?) {
                updateSignature()
            }
        })
        return myVisibility
    }

    private fun createFunctionNamePanel(): JComponent {
        val panel = JPanel(BorderLayout())
        val nameLabel = JBLabel("Name: ")
        panel.add(nameLabel, BorderLayout.NORTH)
        panel.add(myFunctionTextField, BorderLayout.SOUTH)
        nameLabel.labelFor = myFunctionTextField
        // Each keystroke in the name field re-renders the preview and rechecks the name.
        myFunctionTextField.addDocumentListener(object : DocumentListener {
            override fun beforeDocumentChange(document: DocumentEvent?) {}
            override fun documentChanged(e: DocumentEvent?) {
                updateSignature()
            }
        })
        return panel
    }

    private fun createParametersTable(): JComponent {
        val myParametersList = createParametersListTable()
        // Add and remove are disabled, so the parameter set is fixed to the rows built from
        // fragmentInfo; the toolbar offers only what the decorator enables by default.
        val decoratedParameters = ToolbarDecorator.createDecorator(myParametersList.table)
                .disableAddAction()
                .disableRemoveAction()
                .createPanel()
        // Any structural change to the model, including the rows added in init, refreshes the
        // preview.
        myTableModel.addTableModelListener(object : TableModelListener {
            override fun tableChanged(e: TableModelEvent?) {
                updateSignature()
            }
        })
        decoratedParameters.preferredSize = Dimension(500, 200)
        decoratedParameters.minimumSize = Dimension(400, 130)
        val panel = JPanel(BorderLayout())
        panel.add(SeparatorFactory.createSeparator(RefactoringBundle.message("parameters.border.title"), null), BorderLayout.NORTH)
        panel.add(decoratedParameters, BorderLayout.CENTER)
        return panel
    }

    private fun createSignaturePanel(): JComponent {
        val panel = JPanel(BorderLayout())
        panel.add(SeparatorFactory.createSeparator(RefactoringBundle.message("signature.preview.border.title"), null), BorderLayout.NORTH)
        panel.add(mySignature, BorderLayout.CENTER)
        mySignature.preferredSize = Dimension(-1, 130)
        mySignature.minimumSize = Dimension(-1, 100)
        return panel
    }

    /**
     * Serves as the single refresh point for every listener: it takes a fresh snapshot of the UI,
     * renders it through the processor and then resets the OK button from isOKActionEnabled.
     */
    internal fun updateSignature() {
        val extractInfo = createExtractInfo()
        mySignature.text = extractProcessor.createMethodSignature(extractInfo, true)
        okAction.isEnabled = isOKActionEnabled()
    }

    /**
     * The function name must be non-empty and valid, while both parameter names may be empty; the
     * table shows an empty external name as "_".
     */
    override fun isOKActionEnabled(): Boolean {
        val extractInfo = createExtractInfo()
        if (!checkName(extractInfo.functionName)) return false
        return extractInfo.parameterInfo.all { info -> checkName(info.name, SwiftNameUtil.EscapeKind.parameter, allowEmpty = true) && checkName(info.internalName, SwiftNameUtil.EscapeKind.parameter, allowEmpty = true) }
    }

    /**
     * A name is checked after escapeName has been applied with the same escape kind, so a name
     * that escaping turns into a valid form is accepted; empty input never reaches escapeName.
     */
    private fun checkName(name: String, escapeKind: SwiftNameUtil.EscapeKind = SwiftNameUtil.EscapeKind.basic, allowEmpty: Boolean = false): Boolean {
        if (name.isEmpty()) return allowEmpty
        val escapedName = SwiftNameUtil.escapeName(name, extractProcessor.swiftVersion, escapeKind)
        return SwiftNameUtil.isValidName(escapedName, extractProcessor.swiftVersion, escapeKind)
    }

    private fun createParametersListTable(): JBListTable {
        // Wraps a TableView over the same model, and the dialog's disposable bounds the lifetime
        // of the table.
        return object : JBListTable(TableView<ExtractMethodParameterInfo>(myTableModel), disposable) {

            /**
             * Read once when the table is built, so later changes to the global scheme do not
             * reach these rows.
             */
            private val colorsScheme = EditorColorsManager.getInstance().globalScheme

            override fun getRowRenderer(row: Int): JBTableRowRenderer {
                return object : JBTableRowRenderer {
                    /**
                     * Draws the checkbox on the left, then the external name left-aligned and
                     * padded, the internal name right-aligned and padded, then ": " and the type;
                     * the row comes from getRowRenderer's argument, not from i.
                     */
                    override fun getRowRendererComponent(table: JTable?, i: Int, selected: Boolean, focused: Boolean): JPanel {
                        val component = SimpleColoredComponent()
                        component.font = colorsScheme.getFont(EditorFontType.PLAIN)
                        // Selection colors apply only when the row is both selected and focused.
                        val isSelected = selected && focused
                        val defaultAttributes = if (isSelected) SimpleTextAttributes(
                                UIUtil.getTableSelectionBackground(), UIUtil.getTableSelectionForeground(), null, SimpleTextAttributes.STYLE_PLAIN)
                                else SimpleTextAttributes.REGULAR_ATTRIBUTES
                        val item = myTableModel.getItem(row)
                        // An empty external name is displayed as "_", so this column is never
                        // blank.
                        appendWithPadding(component, item, textAttributes(SwiftHighlighterColors.SWIFT_EXTERNAL_PARAMETER, isSelected, defaultAttributes)) {
                            val name = it.name
                            if (name.isEmpty()) "_" else SwiftNameUtil.escapeName(name, extractProcessor.swiftVersion, SwiftNameUtil.EscapeKind.parameter)
                        }
                        appendWithPadding(component, item, textAttributes(SwiftHighlighterColors.SWIFT_PARAMETER, isSelected, defaultAttributes), true) {
                            SwiftNameUtil.escapeName(it.internalName, extractProcessor.swiftVersion, SwiftNameUtil.EscapeKind.parameter)
                        }
                        component.append(": ", defaultAttributes)
                        val typeStr = textRepresentation(item.type, true)
                        component.append(typeStr, textAttributes(SwiftHighlighterColors.SWIFT_CLASS_REFERENCE, isSelected, defaultAttributes))
                        val panel = JPanel(BorderLayout())
                        panel.add(component, BorderLayout.CENTER)
                        panel.add(createAvailableCheckBox(item), BorderLayout.WEST)
                        panel.background = if (isSelected) UIUtil.getTableSelectionBackground() else UIUtil.getTableBackground()
                        return panel
                    }
                }
            }

            /**
             * Toggling writes isAvailable straight into the shared item and refreshes the preview;
             * a ChangeListener also fires on other button-model changes, such as rollover, so this
             * can run again with an unchanged value.
             */
            private fun createAvailableCheckBox(item: ExtractMethodParameterInfo): JCheckBox {
                val availableCheckBox = JCheckBox()
                availableCheckBox.isSelected = item.isAvailable
                availableCheckBox.addChangeListener(object : ChangeListener {
                    override fun stateChanged(e: ChangeEvent?) {
                        item.isAvailable = availableCheckBox.isSelected
                        updateSignature()
                    }
                })
                return availableCheckBox
            }

            // Pads the value to the widest value of all rows so the columns line up
            private fun appendWithPadding(component: SimpleColoredComponent, item: ExtractMethodParameterInfo,
                                          attributes: SimpleTextAttributes, atStart: Boolean = false,
                                          f: (ExtractMethodParameterInfo) -> String) {
                // f is evaluated for every row each time one row is drawn. Example: external
                // values "a", "count" and "_" give maxSize 5, so "a" gets 4 trailing spaces, while
                // internal names receive their spaces in front. If every value is empty, the
                // column is skipped, including its trailing space.
                val maxSize = myTableModel.items.map(f).map { it.length }.max() ?: 0
                if (maxSize == 0) return
                val value = f(item)
                if (atStart) {
                    component.append(StringUtil.repeatSymbol(' ', maxSize - value.length))
                }
                component.append(value, attributes)
                if (!atStart) {
                    component.append(StringUtil.repeatSymbol(' ', maxSize - value.length))
                }
                component.append(" ")
            }

            /**
             * A selected row keeps the uniform selection attributes, while other rows use the
             * scheme's colors for the given Swift key.
             */
            private fun textAttributes(key: TextAttributesKey, isSelected: Boolean, attributes: SimpleTextAttributes): SimpleTextAttributes {
                return if (isSelected) attributes
                else SimpleTextAttributes.fromTextAttributes(colorsScheme.getAttributes(key))
            }

            /**
             * The row being edited is captured when the editor is created; its prepareEditor row
             * argument is ignored.
             */
            override fun getRowEditor(row: Int): JBTableRowEditor? {
                return object : JBTableRowEditor() {
                    private lateinit var nameEditor: EditorTextField
                    private lateinit var internalNameEditor: EditorTextField
                    private val item = myTableModel.getItem(row)
                    override fun prepareEditor(t: JTable, row: Int) {
                        layout = BorderLayout()
                        nameEditor = EditorTextField(item.name)
                        nameEditor.preferredWidth = 150
                        // Each keystroke writes the external name into the item and refreshes the
                        // preview, so changes take effect without a commit step.
                        nameEditor.addDocumentListener(object : DocumentListener {
                            override fun documentChanged(e: DocumentEvent?) {
                                item.name = nameEditor.text
                                updateSignature()
                            }
                        })
                        internalNameEditor = EditorTextField(item.internalName)
                        internalNameEditor.preferredWidth = 130
                        internalNameEditor.addDocumentListener(object : DocumentListener {
                            override fun documentChanged(e: DocumentEvent?) {
                                item.internalName = internalNameEditor.text
                                updateSignature()
                            }
                        })
                        // The type is shown for reference only and cannot be edited here.
                        val typeEditor = JTextField(textRepresentation(item.type, true))
                        typeEditor.isEditable = false
                        typeEditor.preferredSize = Dimension(150, typeEditor.preferredSize.height)
                        val editorPanel = JPanel(BorderLayout())
                        editorPanel.add(JBTableRowEditor.createLabeledPanel("Name:", nameEditor), BorderLayout.WEST)
                        editorPanel.add(JBTableRowEditor.createLabeledPanel("Internal Name:", internalNameEditor), BorderLayout.CENTER)
                        editorPanel.add(JBTableRowEditor.createLabeledPanel("Type:", typeEditor), BorderLayout.EAST)
                        add(editorPanel, BorderLayout.CENTER)
                        val panel = JPanel(BorderLayout())
                        panel.add(createAvailableCheckBox(item), BorderLayout.CENTER)
                        add(panel, BorderLayout.WEST)
                    }

                    /**
                     * The returned row yields null for every column; edits reach the model through
                     * the document listeners above, not through this value.
                     */
                    override fun getValue(): JBTableRow {
                        return JBTableRow { null }
                    }

                    override fun getPreferredFocusedComponent(): JComponent {
                        return nameEditor.focusTarget
                    }

                    /**
                     * Focus cycles only between the two name fields; the type field and the
                     * checkbox are not included.
                     */
                    override fun getFocusableComponents(): Array<JComponent> {
                        return arrayOf(nameEditor.focusTarget, internalNameEditor.focusTarget)
                    }
                }
            }
        }
    }
}

package com.jetbrains.swift.refactoring.changeInfo

import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.refactoring.ui.ComboBoxVisibilityPanel
import com.intellij.refactoring.ui.ConflictsDialog
import com.intellij.ui.EditorTextField
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.components.JBLabel
import com.intellij.ui.table.TableView
import com.intellij.util.containers.MultiMap
import com.intellij.util.ui.ListTableModel
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.codeinsight.textRepresentation
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessLevel
import com.jetbrains.swift.lang.parser.SwiftFileType
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftActorSymbol
import com.jetbrains.swift.symbols.SwiftAsyncThrowsKind
import com.jetbrains.swift.symbols.SwiftThrowKind
import java.awt.BorderLayout
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.event.TableModelListener
import kotlin.reflect.KMutableProperty0

/**
 * The dialog of the callable-changing refactorings (extract function/closure, change signature): name, visibility,
 * async/throws, return type and the parameters table, with a preview of the signature the body builder makes. OK
 * checks the conflicts of the edited signature (collectConflicts) before it closes; the edited signature is read
 * back as a SwiftChangeMethodInfo.
 */
abstract class SwiftChangeInfoDialog(
  val context: PsiElement,
  visibilities: Array<SwiftAccessLevel>,
  private val visibility: SwiftAccessLevel,
  parameters: List<SwiftChangeParameterInfo>,
  private val initialName: String,
  returnType: SwiftType,
  asyncThrowsKind: SwiftAsyncThrowsKind,
  val isNonisolated: Boolean,
  val globalActor: SwiftActorSymbol?,
  private val bodyBuilder: SwiftCallableBodyBuilder,
  val isClosure: Boolean,
  val isExternalByDefault: Boolean = true,
  val canBeStatic: Boolean = false,
  val allowExplicitVoidReturn: Boolean = true,
  val canChangeName: Boolean = true,
  val canChangeReturnType: Boolean = true,
  val canHaveOptionalParameters: Boolean = false,
  val canAddItems: Boolean = false,
  val canChangeAsyncThrows: Boolean = true,
  val showExtractOptions: Boolean = false,
  val makeDuplicateHintVisible: Boolean = false,
  val allowCurryingFunction: Boolean = true,
  val allowRenameArgumentLabels: Boolean = true,
) : DialogWrapper(context.project, true) {

  val tableModel = ListTableModel<SwiftChangeParameterInfo>()
  var returnType: SwiftType? = returnType
  var throwKind: SwiftThrowKind = asyncThrowsKind.throwKind
  var isAsync: Boolean = asyncThrowsKind.isAsync

  /** Types of the parameters are edited where the parameter set is (change signature); an extracted fragment fixes them. */
  val canChangeTypes: Boolean
    get() = canAddItems

  private val nameField = EditorTextField(initialName)
  private val visibilityPanel = VisibilityPanel(visibility, visibilities)
  private val throwKindPanel = ComboBoxVisibilityPanel(SwiftThrowKind.values())
  private val asyncCheckBox = JCheckBox("async", isAsync)
  private val signature = EditorTextField("")

  init {
    tableModel.addRows(parameters)
    throwKindPanel.setVisibility(throwKind)
    init()
    updateSignature()
  }

  /** The conflicts of the edited signature, shown before the dialog closes with OK. */
  abstract fun collectConflicts(): MultiMap<PsiElement, String>

  /** The edited signature when the dialog ends with OK, else null. */
  fun showAndGetChangeInfo(): SwiftChangeMethodInfo? {
    if (!showAndGet()) return null
    return createChangeMethodInfo()
  }

  fun createChangeMethodInfo(): SwiftChangeMethodInfo {
    return SwiftChangeMethodInfo(nameField.text,
                                 returnType ?: SwiftType.UNKNOWN,
                                 visibilityPanel.visibility ?: visibility,
                                 tableModel.items,
                                 SwiftAsyncThrowsKind.create(isAsync, throwKind),
                                 globalActor)
  }

  /** Rebuilds the preview after each edit; OK is enabled while there is a name. */
  fun updateSignature() {
    val info = createChangeMethodInfo()
    signature.text = bodyBuilder.createDeclaration(info, context, true)
    setOKActionEnabled(isClosure || info.functionName.isNotEmpty())
  }

  /** An editor of a type (a Swift type fragment) that keeps value in step with its text. */
  fun createTypeEditor(value: KMutableProperty0<SwiftType>, width: Int, enabled: Boolean, allowEllipsis: Boolean): JComponent {
    val project = context.project
    val fragment = SwiftPsiElementFactory.getInstance(project).typeCodeFragment(value.get().textRepresentation(context, false, false), context, true, false)
    val documentManager = PsiDocumentManager.getInstance(project)
    val editor = EditorTextField(documentManager.getDocument(fragment), project, SwiftFileType.INSTANCE)
    editor.preferredWidth = width
    editor.setEditable(enabled)
    editor.addDocumentListener(TypeEditorDocumentListener(documentManager, fragment, allowEllipsis, value, this))
    return editor
  }

  override fun doOKAction() {
    val conflicts = collectConflicts()
    if (!conflicts.isEmpty) {
      val dialog = ConflictsDialog(context.project, conflicts)
      if (!dialog.showAndGet()) {
        if (dialog.isShowConflicts) close(CANCEL_EXIT_CODE)
        return
      }
    }
    super.doOKAction()
  }

  override fun getPreferredFocusedComponent(): JComponent = nameField

  override fun createCenterPanel(): JComponent {
    val top = JPanel(BorderLayout())
    top.add(visibilityPanel, BorderLayout.WEST)
    val namePanel = JPanel(BorderLayout())
    namePanel.add(JBLabel(SwiftBundle.message("change.info.name.label")), BorderLayout.NORTH)
    namePanel.add(nameField, BorderLayout.CENTER)
    nameField.setEditable(canChangeName)
    nameField.addDocumentListener(object : DocumentListener {
      override fun documentChanged(event: DocumentEvent) = updateSignature()
    })
    top.add(namePanel, BorderLayout.CENTER)
    if (canChangeAsyncThrows) {
      throwKindPanel.addListener(ThrowKindListener(throwKindPanel, this))
      asyncCheckBox.addChangeListener { isAsync = asyncCheckBox.isSelected; updateSignature() }
      val asyncThrows = JPanel(BorderLayout())
      asyncThrows.add(asyncCheckBox, BorderLayout.WEST)
      asyncThrows.add(throwKindPanel, BorderLayout.CENTER)
      top.add(asyncThrows, BorderLayout.EAST)
    }

    val table = ParametersListTable(this, TableView(tableModel), disposable)
    var decorator = ToolbarDecorator.createDecorator(table.table)
    if (!canAddItems) decorator = decorator.disableAddAction().disableRemoveAction()
    else decorator = decorator.setAddAction { tableModel.addRow(SwiftChangeParameterInfo(isExternalByDefault = isExternalByDefault)) }
    tableModel.addTableModelListener(TableModelListener { updateSignature() })

    val bottom = JPanel(BorderLayout())
    if (!isClosure) {
      val returnPanel = JPanel(BorderLayout())
      returnPanel.add(JBLabel(SwiftBundle.message("change.info.type.label")), BorderLayout.WEST)
      @Suppress("UNCHECKED_CAST")
      returnPanel.add(createTypeEditor(ReturnTypeProperty(this) as KMutableProperty0<SwiftType>, 200, canChangeReturnType, false),
                      BorderLayout.CENTER)
      bottom.add(returnPanel, BorderLayout.NORTH)
    }
    signature.setEditable(false)
    bottom.add(signature, BorderLayout.CENTER)

    val panel = JPanel(BorderLayout())
    panel.add(top, BorderLayout.NORTH)
    panel.add(decorator.createPanel(), BorderLayout.CENTER)
    panel.add(bottom, BorderLayout.SOUTH)
    return panel
  }
}

/*
 * Implements a Swift "generate members" action that inserts text built from user-chosen elements
 * into the body of the type declaration around the caret. In invoke, the file must be writable,
 * then all documents are committed and a subclass builds the context. Next, a subclass picks the
 * elements, and only after that does one write command insert, format and move the caret. During
 * insertion a right-greedy range marker tracks the growing block, so each string is appended at
 * its end and the whole block can be formatted afterwards. Subclasses supply the context, the
 * element selection, the options, the generator and the caret move.
 */
package com.jetbrains.swift.lang.generate.handlers

import com.intellij.codeInsight.generation.ClassMember
import com.intellij.codeInsight.hint.HintManager
import com.intellij.ide.util.MemberChooser
import com.intellij.lang.LanguageCodeInsightActionHandler
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.runInEdt
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.ThrowableComputable
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.refactoring.suggested.startOffset
import com.intellij.refactoring.util.CommonRefactoringUtil
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.codeinsight.formatRangeIncludingSurroundingWhitespace
import com.jetbrains.swift.codeinsight.skipDocComment
import com.jetbrains.swift.lang.generate.SwiftMemberChooserObject
import com.jetbrains.swift.psi.SwiftFile
import com.jetbrains.swift.psi.SwiftFunctionDeclaration
import com.jetbrains.swift.psi.SwiftInitializerDeclaration
import com.jetbrains.swift.psi.SwiftMemberDeclaration
import com.jetbrains.swift.psi.SwiftSubscriptDeclaration
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.SwiftVariableDeclaration
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import org.jetbrains.annotations.PropertyKey
import javax.swing.JComponent
import kotlin.math.max

/**
 * Common base for generate handlers
 * */
abstract class SwiftAbstractGenerateHandler<
    Context : SwiftAbstractGenerateContext,
    Element,
    Generator : SwiftGenerateAbstractGenerator<Element>,
    Options>
  : LanguageCodeInsightActionHandler {

  /**
   * Returns null during indexing or for a non-Swift file; otherwise it starts from the innermost
   * type declaration at the caret offset.
   */
  open fun findTypeDeclaration(editor: Editor, file: PsiFile): SwiftTypeDeclaration? {
    if (DumbService.isDumb(file.project)) return null
    if (file !is SwiftFile) return null

    var element: SwiftTypeDeclaration? = null
    var parent: SwiftTypeDeclaration? = PsiTreeUtil.findElementOfClassAtOffset(
      file, editor.caretModel.offset, SwiftTypeDeclaration::class.java, false)

    // climb to the nearest enclosing type declaration that has a body
    do {
      element = parent
      parent = PsiTreeUtil.getParentOfType(element, SwiftTypeDeclaration::class.java)
    }
    // The climb also stops at the outermost type even when it has no '{', and getInsertPosition
    // then adds braces for it.
    while (element != null && parent != null && null == element.node.findChildByType(SwiftParserTypes.L_CURLY))

    return element
  }

  /**
   * The action is offered only where a type declaration is found, so it is unavailable during
   * indexing.
   */
  override fun isValidFor(editor: Editor, file: PsiFile): Boolean {
    return findTypeDeclaration(editor, file) != null
  }

  override fun invoke(project: Project, editor: Editor, file: PsiFile) {
    if (!CommonRefactoringUtil.checkReadOnlyStatus(project, file)) return

    // Committing first makes the PSI match the document text before the context and selection read
    // it.
    PsiDocumentManager.getInstance(project).commitAllDocuments()
    val context = createContext(editor, file) ?: return

    ApplicationManager.getApplication().assertReadAccessAllowed()
    val selectedElements = selectElements(context)
    // Null means the selection was cancelled; an empty list means the user confirmed without
    // choosing anything.
    if (selectedElements == null) {
      return
    }

    if (selectedElements.isEmpty()) {
      showEmptySelectedElementsError(editor)
      return
    }

    // Computing the caret position and inserting the text run as one undoable write command.
    WriteCommandAction.writeCommandAction(project, file).run<RuntimeException> {
      val position = getCaretPosition(project, editor, context)
      generateElements(project, editor, file, context, position, selectedElements)
    }
  }

  /**
   * Runs the function under a read action inside a cancellable modal progress dialog, titled from
   * the bundle key, and returns its result.
   */
  protected fun <T> underModalProgress(project: Project, @PropertyKey(resourceBundle = "messages.SwiftBundle") messageKey: String, function: () -> T): T? =
    ProgressManager.getInstance().runProcessWithProgressSynchronously(
      ThrowableComputable<T, RuntimeException> { ApplicationManager.getApplication().runReadAction(Computable { function() }) },
      SwiftBundle.message(messageKey), true, project)

  abstract fun createContext(editor: Editor, file: PsiFile): Context?

  open fun generateElements(
    project: Project,
    editor: Editor,
    file: PsiFile,
    context: Context,
    position: Int,
    selectedElements: List<Element>
  )
  {
    val documentManager = PsiDocumentManager.getInstance(project)
    val document = editor.document

    // For example, a caret before the '{' is moved past it, and a caret inside a member is moved
    // to the start of that member's line.
    val insertPosition = getInsertPosition(context, position)

    // The marker starts empty; being greedy to the right, each insertString at endOffset extends
    // it, while its start stays at the insertion point.
    val marker = document.createRangeMarker(insertPosition.position, insertPosition.position).apply {
      isGreedyToRight = true
    }

    // Removes the whitespace just before the insertion point, so the formatter rebuilds the
    // spacing around the inserted block.
    deletePrecedingWhiteSpace(document, file,
                              insertPosition.position, position)

    // When the type has no body, the generated members are wrapped as "{", the members, a newline
    // and "}".
    if (insertPosition.needsBraces) {
      document.insertString(marker.endOffset, "{")
    }

    val generationOptions = createGenerationOptions()
    val generateHandler = createGenerateHandler(context, generationOptions)
    // Each element is preceded by a newline; a null result from the generator leaves only that
    // newline.
    for (selectedElement in selectedElements) {
      document.insertString(marker.endOffset, "\n")
      generateHandler.generateElement(selectedElement)?.let {
        document.insertString(marker.endOffset, it)
      }
    }

    document.insertString(marker.endOffset, "\n")
    if (insertPosition.needsBraces) {
      document.insertString(marker.endOffset, "}")
    }

    // The PSI must be in sync and unblocked before the range is reformatted and searched.
    documentManager.commitDocument(document)
    documentManager.doPostponedOperationsAndUnblockDocument(document)

    formatRangeIncludingSurroundingWhitespace(file, marker)

    // Looks just past the marker start, after the first inserted character, for the first
    // generated member.
    val firstDeclaration = insertedElementAtPosition(file, marker.startOffset + 1)

    marker.dispose()

    if (firstDeclaration != null) {
      moveToDeclaration(editor, firstDeclaration)
    }
  }

  /**
   * If the character before position lies in whitespace, the span from the start of that
   * whitespace up to position is deleted. When the caret is strictly inside that span, the
   * deletion is split at the caret. Example: whitespace 10..20, position 20, caret 15 gives
   * deletions 15..20, then 10..15.
   */
  private fun deletePrecedingWhiteSpace(document: Document,
                                        file: PsiFile,
                                        position: Int,
                                        caretPosition: Int) {
    val element = file.findElementAt(position - 1)
    if (element is PsiWhiteSpace) {
      val deleteStart = element.textRange.startOffset
      if (caretPosition in deleteStart+1 until position) {
        document.deleteString(caretPosition, position)
        document.deleteString(deleteStart, caretPosition)
      }
      else {
        document.deleteString(deleteStart, position)
      }
    }
  }

  /**
   * By default this is the caret offset; subclasses may compute another one.
   */
  open fun getCaretPosition(project: Project, editor: Editor, context: Context): Int {
    return editor.caretModel.offset
  }
  class InsertPosition(val position: Int, val needsBraces: Boolean)

  /**
   * Asserts that the definition exists and contains position. With a body, the position is clamped
   * to after '{', and the code climbs to the ancestor whose parent starts at the definition. It
   * then skips a doc comment and any whitespace to the next sibling. Example: a preceding
   * whitespace "\n    " (length 5, newline at 0) moves the start back by 4, to the beginning of
   * that line.
   */
  open fun getInsertPosition(context: Context, position: Int): InsertPosition {
    var insertPosition = position
    var needsBraces = false
    val definition = context.symbol.locateDefinition(context.project)
    OCLog.LOG.assertTrue(definition != null)
    OCLog.LOG.assertTrue(definition!!.textRange.contains(insertPosition))
    val openCurly = definition.node.findChildByType(SwiftParserTypes.L_CURLY)
    if (openCurly != null) {
      insertPosition = max(insertPosition, openCurly.startOffset + 1)
      // If no element is at the clamped offset, that offset is used as is.
      val element = context.file.findElementAt(insertPosition) ?: return InsertPosition(insertPosition, needsBraces)
      var elementAtCaret = element
      while (elementAtCaret.parent.startOffset > definition.startOffset) {
        elementAtCaret = elementAtCaret.parent
      }
      elementAtCaret = skipDocComment(elementAtCaret)!!

      while (elementAtCaret is PsiWhiteSpace) elementAtCaret = elementAtCaret.getNextSibling()

      insertPosition = elementAtCaret!!.textRange.startOffset
      val prevSibling = elementAtCaret!!.prevSibling
      if (prevSibling is PsiWhiteSpace) {
        val whiteSpace = prevSibling.text
        val newLine = whiteSpace.lastIndexOf('\n')
        if (newLine != -1) {
          insertPosition -= whiteSpace.length - (newLine + 1)
        }
      }
    }
    else {
      // Without a body, the text goes at the end of the declaration, wrapped in new braces.
      needsBraces = true
      insertPosition = definition.textRange.endOffset
    }
    return InsertPosition(insertPosition, needsBraces)
  }

  /**
   * Skips whitespace forward, then returns the nearest enclosing function, variable, subscript or
   * initializer declaration, or null.
   */
  private fun insertedElementAtPosition(file: PsiFile, position: Int): SwiftMemberDeclaration? {
    var element = file.findElementAt(position)
    while (element is PsiWhiteSpace) {
      element = element.getNextSibling()
    }
    return PsiTreeUtil.getNonStrictParentOfType<PsiElement>(element,
                                                            SwiftFunctionDeclaration::class.java,
                                                            SwiftVariableDeclaration::class.java,
                                                            SwiftSubscriptDeclaration::class.java,
                                                            SwiftInitializerDeclaration::class.java) as SwiftMemberDeclaration?
  }

  /**
   * False keeps the chooser dialog outside a write action; invoke opens its own write command
   * afterwards.
   */
  override fun startInWriteAction(): Boolean {
    return false
  }

  abstract fun selectElements(context: Context): List<Element>?

  protected fun <T : SwiftMemberSymbol> selectSymbols(
      symbols: List<T>,
      project: Project,
      group: SwiftTypeSymbol,
      @NlsContexts.DialogTitle title: String,
      allowEmpty: Boolean,
      preselectFilter: ((T) -> Boolean)? = null,
      headerPanel: JComponent? = null,
      substitutor: (member: T) -> SwiftSubstitutor = { _ -> SwiftSubstitutor.EMPTY }
    ): List<T>? {
    // Wraps each symbol for the chooser with its substitutor; by default that is
    // SwiftSubstitutor.EMPTY.
    val choices = symbols.map { SwiftMemberChooserObject(group, it, substitutor(it), project) }
    // The chooser uses allowEmpty for empty selection and allows multiple selection.
    val chooser = MemberChooser<ClassMember>(choices.toTypedArray(), allowEmpty, true, project, headerPanel, emptyArray<JComponent>())

    chooser.title = title
    // Only entries that pass the filter start out selected.
    if (preselectFilter != null) {
      @Suppress("UNCHECKED_CAST")
      val preselected = choices.filter { preselectFilter(it.symbol as T) }
      chooser.selectElements(preselected.toTypedArray())
    }

    // Cancelling, or a null selection, yields null, which invoke treats as "do nothing".
    if (!chooser.showAndGet()) return null

    @Suppress("UNCHECKED_CAST")
    return (chooser.selectedElements ?: return null).map { (it as SwiftMemberChooserObject).symbol!! as T }
  }

  abstract fun createGenerationOptions(): Options

  /**
   * Called once per generation with freshly created options; the generator then renders each
   * selected element in turn.
   */
  abstract fun createGenerateHandler(context: Context, options: Options): Generator

  /**
   * A null message shows nothing; otherwise the hint is shown on the event dispatch thread.
   */
  protected open fun showErrorHint(editor: Editor, @NlsContexts.HintText message: String?) {
    if (message != null) {
      runInEdt {
        val hintManager = HintManager.getInstance()
        hintManager.showErrorHint(editor, message)
      }
    }
  }

  /**
   * Does nothing by default, so an empty selection ends the action silently.
   */
  protected open fun showEmptySelectedElementsError(editor: Editor) {}

  /**
   * Called only when a member declaration is found at the start of the inserted block.
   */
  abstract fun moveToDeclaration(editor: Editor, firstDeclaration: SwiftMemberDeclaration)
}

/*
 * Builds callable declarations from an unresolved call and lets the user finish them in a live
 * template. createAtLevel finds an anchor, asks the subclass for a declaration, marks it async or
 * throwing from the surrounding await and try, prepares parameter names, inserts it before the
 * anchor and fixes its attributes. In preview mode the post-template hooks are applied at once.
 * Otherwise a template over the parameters and result replaces the inserted text. When the
 * template finishes, the declaration is found again at the caret and the same hooks run inside a
 * write command.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes

import com.intellij.codeInsight.intention.preview.IntentionPreviewUtils
import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.TemplateBuilderImpl
import com.intellij.codeInsight.template.TemplateEditingAdapter
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.siblings
import com.intellij.util.IncorrectOperationException
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.codeinsight.template.SwiftTemplateUtils
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftCodeBlock
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftPsiElement
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.symbols.SwiftAsyncThrowsKind
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.codeinsight.asyncThrows.findSurroundingTryOperator
import com.jetbrains.swift.codeinsight.asyncThrows.hasSurroundingAwait
import com.jetbrains.swift.codeinsight.moveCaretToGeneratedDeclaration
import com.jetbrains.swift.codeinsight.wrapAndIndent

/**
 * T is the concrete declaration type a subclass creates, so every hook receives it already typed.
 */
abstract class CreateSwiftCallableDeclarationFixBase<T : SwiftCallableDeclaration<out SwiftCallableSymbol>>(
  referenceElement: SwiftCallExpression,
  name: String,
  callableKind: SwiftDeclarationKind
) : SwiftCreateFromUsageFixBase<SwiftCallExpression>(referenceElement, name, callableKind) {

  init {
    // The base is meant only for methods, functions, initializers and subscripts, and any other
    // kind is flagged when the fix is constructed.
    OCLog.LOG.assertTrue(callableKind == SwiftDeclarationKind.method ||
                         callableKind == SwiftDeclarationKind.globalFunction ||
                         callableKind == SwiftDeclarationKind.localFunction ||
                         callableKind == SwiftDeclarationKind.initializer ||
                         callableKind == SwiftDeclarationKind.subscript)
  }

  override fun isAvailable(project: Project, editor: Editor, file: PsiFile): Boolean {
    // A local function needs a local context around the call, or the fix is not offered.
    if (kind == SwiftDeclarationKind.localFunction) {
      if (getLocalContext(referenceElement) == null) return false
    }
    return super.isAvailable(project, editor, file)
  }

  override fun createAtLevel(referenceElement: SwiftCallExpression, targetLevel: SwiftPsiElement, editor: Editor) {
    // Without an anchor in the target level nothing is inserted, and the fix ends quietly.
    val anchor = findAnchorAtContext(referenceElement, targetLevel) ?: return
    // Only a type declaration supplies a symbol; at global or local level this stays null for
    // parameter preparation.
    val target = targetLevel as? SwiftTypeDeclaration
    val targetTypeSymbol = target?.swiftSymbol

    // A null from the subclass is a hard failure rather than a silent no-op.
    var declaration = createDeclaration(targetLevel, referenceElement) ?: throw IncorrectOperationException("Failed to create declaration")
    // For example, try await foo() yields an async throwing declaration. With no surrounding try,
    // or one whose isThrowing is false, the throws part is off.
    declaration.asyncThrowsKind = SwiftAsyncThrowsKind.create(
      referenceElement.hasSurroundingAwait(), referenceElement.findSurroundingTryOperator()?.isThrowing == true)
    // Names are worked out while the declaration is still detached and are kept for the template's
    // parameter fields.
    val suggestedNames = SwiftCreateFromUsageUtils.prepareFunctionParameters(declaration, referenceElement, targetTypeSymbol)
    // From here on the inserted copy is the one used; a null insertion ends the fix.
    declaration = insertDeclarationBeforeAnchor(declaration, anchor) ?: return
    SwiftCreateFromUsageUtils.fixAttributes(declaration, referenceElement)

    // A preview element cannot host a live template, so the final state is produced directly.
    if (IntentionPreviewUtils.isPreviewElement(targetLevel)) {
      showPreview(declaration, editor)
    }
    else {
      prepareTemplate(declaration, suggestedNames, targetLevel)
    }
  }

  /**
   * Applies the post-template updates directly, without running a live template.
   */
  protected open fun showPreview(callable: T, editor: Editor) {
    val document = callable.containingFile.viewProvider.document
    // Pending PSI changes are flushed so the hooks can edit the document text.
    PsiDocumentManager.getInstance(project).doPostponedOperationsAndUnblockDocument(document)
    updateBodyAfterTemplate(callable)
    updateCaretAfterTemplate(editor, callable)
  }

  private fun prepareTemplate(callable: T, suggestedNames: List<List<String>>, targetLevel: SwiftPsiElement) {
    val funBuilder = TemplateBuilderImpl(callable)
    // Parameter and result fields are registered on the inserted declaration before its text is
    // removed.
    SwiftCreateFromUsageUtils.buildFunctionParameters(funBuilder, callable, suggestedNames)

    val result = callable.functionResult
    if (result != null) SwiftCreateFromUsageUtils.buildFunctionResult(funBuilder, result)

    buildAdditionalVariables(funBuilder, callable)

    val file = targetLevel.containingFile
    // The declaration may be in another file, so an editor is opened on it. If none is obtained,
    // no template starts and the declaration stays as inserted.
    val newEditor = SwiftTemplateUtils.positionCursor(project, file, callable) ?: return
    val document = newEditor.document
    // Flush pending PSI operations before the document is edited directly.
    PsiDocumentManager.getInstance(project).doPostponedOperationsAndUnblockDocument(document)

    val template = funBuilder.buildTemplate()
    // The range is read before deletion. The declaration's text is removed because starting the
    // template at the cursor writes it back with editable fields.
    val range = callable.textRange
    document.deleteString(range.startOffset, range.endOffset)
    startTemplate(template, file, newEditor)
  }

  private fun startTemplate(template: Template, file: PsiFile, editor: Editor) {
    val onFinish = object : TemplateEditingAdapter() {
      override fun templateFinished(template: Template, brokenOff: Boolean) {
        // Committing first makes the PSI match the text the template produced before it is
        // searched.
        PsiDocumentManager.getInstance(project).commitDocument(editor.document)
        WriteCommandAction.writeCommandAction(project).withName(SwiftBundle.message("intention.create.new.swift.declaration")).run<RuntimeException> {
          val offset = editor.caretModel.offset
          // The search looks one character before the caret and is not strict. If no callable is
          // found there, both hooks are skipped.
          val newFunction = PsiTreeUtil.findElementOfClassAtOffset(file, offset - 1, SwiftCallableDeclaration::class.java, false) ?: return@run
          @Suppress("UNCHECKED_CAST")
          newFunction as T
          updateBodyAfterTemplate(newFunction)
          updateCaretAfterTemplate(editor, newFunction)
        }
      }
    }
    // templateMessage from the subclass is passed along when the template starts.
    SwiftTemplateUtils.startTemplate(editor, template, project, onFinish, templateMessage)
  }

  protected abstract fun createDeclaration(targetLevel: PsiElement, call: SwiftCallExpression): T?

  protected abstract val templateMessage: String

  /**
   * By default the body is left as created.
   */
  protected open fun updateBodyAfterTemplate(callable: T) {}

  protected open fun updateCaretAfterTemplate(editor: Editor, callable: T) {
    val document = callable.containingFile.viewProvider.document
    // Moving the caret only makes sense when the declaration is in the editor's own document.
    if (editor.document == document) {
      moveCaretToGeneratedDeclaration(editor, callable, true)
    }
    else {
      // A callable without a code block, such as a protocol requirement, gets no reformatting.
      val body = callable.firstChild?.siblings()?.find { it is SwiftCodeBlock } ?: return
      // Formatting is applied one character past the body's text offset.
      wrapAndIndent(document, callable.project, body.textOffset + 1)
    }
  }

  /**
   * Subclasses may add further template fields; by default none are added.
   */
  protected open fun buildAdditionalVariables(builder: TemplateBuilderImpl, callable: T) {}
}

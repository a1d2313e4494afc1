/*
 * Runs the Change Signature refactoring for Swift code. It finds the callable at the caret, or
 * resolves a reference to one, and passes it through substituteSuperMember, whose callback
 * receives the member to change. Objective-C callables go to OCChangeSignatureActionHandler. Swift
 * declarations with a resolved symbol open SwiftChangeSignatureDialog, and any change info it
 * returns is run through the processor from createProcessor. Other elements go to the
 * change-signature handler registered for their language. obtainChangeInfo and createProcessor are
 * open, so subclasses can replace the dialog step or the processor.
 */
package com.jetbrains.swift.refactoring.changeSignature

import com.intellij.application.options.CodeStyle
import com.intellij.lang.LanguageRefactoringSupport
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.util.EditorUtil
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.refactoring.RefactoringBundle
import com.intellij.refactoring.changeSignature.ChangeSignatureHandler
import com.intellij.refactoring.changeSignature.ChangeSignatureProcessorBase
import com.intellij.refactoring.util.CommonRefactoringUtil
import com.jetbrains.cidr.lang.psi.OCCallable
import com.jetbrains.cidr.lang.psi.OCFunctionDeclaration
import com.jetbrains.cidr.lang.refactoring.changeSignature.OCChangeSignatureActionHandler
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.refactoring.changeInfo.SwiftCallableBodyBuilder
import com.jetbrains.swift.refactoring.changeInfo.SwiftChangeInfo
import com.jetbrains.swift.refactoring.changeInfo.SwiftChangeMethodInfo
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import com.jetbrains.swift.symbols.SwiftGenericParametersInfo
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import java.util.EnumSet
import com.jetbrains.swift.lang.findTargetCallable
import com.jetbrains.swift.lang.findTargetElement
import com.jetbrains.swift.lang.findTargetReference
import com.jetbrains.swift.refactoring.substituteSuperMember

open class SwiftChangeSignatureHandler : ChangeSignatureHandler {
  override fun getTargetNotFoundMessage(): String? {
    return SwiftBundle.message("change.signature.target.not.found")
  }

  /**
   * The element is first tried as a callable itself. Otherwise a reference is resolved to its
   * callable's definition: if that definition sits inside an OCFunctionDeclaration, the
   * declaration is returned instead of the inner callable, else the callable's originalElement is
   * returned.
   */
  override fun findTargetMember(element: PsiElement): PsiElement? {
    return findTargetCallable(element)
           ?: findTargetReference(element)?.let {
             resolveToCallable(it)?.let { callable ->
               (callable.parent as? OCFunctionDeclaration) ?: callable.originalElement
             }
           }
  }

  /**
   * Yields null when the reference resolves to no callable symbol or when no definition is located
   * for it.
   */
  private fun resolveToCallable(reference: SwiftReferenceElement<*>): PsiElement? {
    val callableSymbol = reference.resolveToSymbol() as? SwiftCallableSymbol
    return callableSymbol?.locateDefinition(reference.element.project)
  }

  /**
   * Only the first selected element is used, and nothing happens without an editor in the data
   * context, because the shared path needs one for error hints.
   */
  override fun invoke(project: Project, elements: Array<out PsiElement>, dataContext: DataContext?) {
    val element = elements.firstOrNull() ?: return
    val editor = dataContext?.getData(CommonDataKeys.EDITOR) as? Editor ?: return

    invoke(element, editor)
  }

  /**
   * Builds the body builder from the symbol's declaration kind, containing type, declaration
   * specifiers and the file's code style, then shows the dialog. A null result makes the caller do
   * nothing.
   */
  protected open fun obtainChangeInfo(method: SwiftCallableDeclaration<*>, symbol: SwiftCallableSymbol): SwiftChangeMethodInfo? {
    val declarationKind: SwiftDeclarationKind = symbol.declarationKind
    val containingTypeSymbol: SwiftTypeSymbol? = symbol.containingTypeSymbol
    val declarationSpecifiers: EnumSet<SwiftDeclarationSpecifiers> = symbol.swiftAttributes.declarationSpecifiers

    val languageSettings = CodeStyle.getLanguageSettings(method.getContainingFile())

    val swiftCallableBodyBuilder: SwiftCallableBodyBuilder = object : SwiftCallableBodyBuilder(false, declarationKind, containingTypeSymbol, declarationSpecifiers, languageSettings) {
      // Generic parameters always come from the original symbol, whatever context or change info
      // is passed in.
      override fun getGenericInfo(context: PsiElement, changeInfo: SwiftChangeMethodInfo): SwiftGenericParametersInfo {
        return symbol.genericParametersInfo
      }
    }

    return SwiftChangeSignatureDialog(method, symbol, swiftCallableBodyBuilder).showAndGetChangeInfo()
  }

  override fun invoke(project: Project, editor: Editor, file: PsiFile, dataContext: DataContext?) {
    val element = findTargetElement(editor, file) ?: return
    invoke(element, editor)
  }

  /**
   * Both invoke entry points meet here; if no target member is found, the call returns without any
   * message.
   */
  private fun invoke(element: PsiElement, editor: Editor) {
    val targetElement = findTargetMember(element) ?: return

    substituteSuperMember(targetElement, editor) { method ->
      val project = method.project
      if (method is OCCallable<*>) {
        // Objective-C callables are handled entirely by the OC handler with an empty flag set, so
        // none of the Swift steps below run.
        val handler = OCChangeSignatureActionHandler.getHandler(method, element, EnumSet.noneOf(OCChangeSignatureActionHandler.ChangeSignatureFlags::class.java))
        handler.invoke()
        return@substituteSuperMember
      }

      val swiftCallableSymbol: SwiftCallableSymbol? =
        (method as? SwiftCallableDeclaration<*>)?.swiftSymbol as? SwiftCallableSymbol
      // A Swift declaration without a resolved symbol cannot be refactored
      if (method is SwiftCallableDeclaration<*> && swiftCallableSymbol == null) return@substituteSuperMember

      // The dialog only opens for a writable Swift declaration, and the processor runs only if the
      // dialog returns change info.
      if (swiftCallableSymbol != null && CommonRefactoringUtil.checkReadOnlyStatus(method)) {
        val changeInfo: SwiftChangeMethodInfo? = obtainChangeInfo(method as SwiftCallableDeclaration<*>, swiftCallableSymbol)

        if (changeInfo != null) {
          createProcessor(project, SwiftChangeInfo(changeInfo, method, swiftCallableSymbol)).run()
        }
      } else if (swiftCallableSymbol != null) {
        // A read-only Swift declaration gets an error hint naming it instead of the dialog.
        CommonRefactoringUtil.showErrorHint(project, editor, RefactoringBundle.message("0.is.read.only", (method as SwiftCallableDeclaration<*>).name), SwiftBundle.message("change.signature.title"), null)
      } else {
        // A member that is not a Swift declaration is delegated to its own language's handler
        // through the editor's data context; if that language has none, a generic error hint is
        // shown.
        val handler: ChangeSignatureHandler? = LanguageRefactoringSupport.INSTANCE.forContext(method)?.changeSignatureHandler
        if (handler != null) {
          handler.invoke(project, arrayOf<PsiElement?>(method), EditorUtil.getEditorDataContext(editor))
        } else {
          CommonRefactoringUtil.showErrorHint(project, editor, RefactoringBundle.message("cannot.perform.refactoring"), SwiftBundle.message("change.signature.title"), null)
        }
      }

    }
  }

  /**
   * Override point for subclasses that need a different processor for the same change info.
   */
  protected open fun createProcessor(project: Project, changeInfo: SwiftChangeInfo): ChangeSignatureProcessorBase {
    return SwiftChangeSignatureProcessor(project, changeInfo)
  }
}

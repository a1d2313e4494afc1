/*
 * Renames Swift named elements: substituteElementToRename picks the real target through
 * substituteSuperMember, refusing functions that are dynamic calls. prepareRenaming then widens
 * the set of renames, and renameElement adjusts override specifiers before the platform rename. A
 * post-rename callback does cleanup afterwards. Its dialog creates MyRenameProcessor, which
 * post-processes found usages for surrounding escapes.
 */
package com.jetbrains.swift.refactoring.rename

import com.intellij.ide.IdeEventQueue
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Pass
import com.intellij.psi.PsiElement
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.SearchScope
import com.intellij.refactoring.RefactoringBundle
import com.intellij.refactoring.listeners.RefactoringElementListener
import com.intellij.refactoring.rename.PsiElementRenameHandler
import com.intellij.refactoring.rename.RenameDialog
import com.intellij.refactoring.rename.RenameProcessor
import com.intellij.refactoring.util.CommonRefactoringUtil
import com.intellij.usageView.UsageInfo
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.psi.SwiftFunctionDeclaration
import com.jetbrains.swift.psi.SwiftNamedElement
import org.jetbrains.annotations.Nls
import com.jetbrains.swift.codeinsight.resolve.isDynamicCall
import com.jetbrains.swift.refactoring.substituteSuperMember

open class SwiftRenameProcessor : SwiftBaseRenameProcessor() {
  override fun canProcessElement(element: PsiElement) = element is SwiftNamedElement

  override fun prepareRenaming(element: PsiElement, newName: String, allRenames: MutableMap<PsiElement, String?>,
                               scope: SearchScope) {
    // allRenames is the map shared by the whole rename run, so any entries this helper adds are
    // renamed in the same operation as element.
    SwiftRenameUtils.prepareSuperMembersRenaming(element, newName, allRenames)
  }

  override fun substituteElementToRename(element: PsiElement, editor: Editor?): PsiElement? {
    // Without an editor no substitution is attempted and the element itself is returned.
    if (editor == null) return element
    // Set only from the callback; stays null if the callback has not run by the time the call
    // below returns, for example when the element cannot be renamed or is a dynamic call.
    var result: PsiElement? = null
    substituteElementToRename(element, editor, object : Pass<PsiElement?>() {
      override fun pass(substituted: PsiElement?) {
        result = substituted
      }
    })
    return result
  }

  override fun substituteElementToRename(element: PsiElement, editor: Editor, renameCallback: Pass<in PsiElement>) {
    // Both the original and the substitute must pass canRename; the wrapper below drops a null or
    // non-renamable substitute, so renameCallback never receives one.
    if (!PsiElementRenameHandler.canRename(element.project, editor, element)) return
    val pass = object : Pass<PsiElement?>() {
      override fun pass(substituted: PsiElement?) {
        if (substituted != null && PsiElementRenameHandler.canRename(substituted.project, editor, substituted)) {
          renameCallback.pass(substituted)
        }
      }
    }
    // Dynamic-call functions get an error hint and stop here, before any super-member lookup.
    if (element is SwiftFunctionDeclaration && element.isDynamicCall()) {
      showErrorMessage(element.project, editor, SwiftBundle.message("rename.error.dynamic.called.values"))
      return
    }
    substituteSuperMember(element, editor, pass)
  }

  /**
   * Closes all open popups first, then shows message as an error hint under the standard rename
   * title.
   */
  private fun showErrorMessage(project: Project, editor: Editor, @Nls message: String) {
    val eventQueue = IdeEventQueue.getInstance()
    eventQueue.popupManager.closeAllPopups(false)
    CommonRefactoringUtil.showErrorHint(project, editor, message, RefactoringBundle.message("rename.title"), null)
  }

  override fun renameElement(element: PsiElement, newName: String, usages: Array<UsageInfo>, listener: RefactoringElementListener?) {
    // Runs before super.renameElement, so the override specifier is handled while the element
    // still has its old name.
    SwiftRenameUtils.removeOverrideSpecifierIfNeeded(element, newName)
    super.renameElement(element, newName, usages, listener)
  }

  /**
   * newName and elementListener are ignored; the Runnable only runs the Swift cleanup on element.
   */
  override fun getPostRenameCallback(element: PsiElement, newName: String, elementListener: RefactoringElementListener): Runnable? = Runnable {
    SwiftRenameUtils.doPostRenameCleanup(element)
  }

  override fun createRenameDialog(project: Project, element: PsiElement, nameSuggestionContext: PsiElement?,
                                  editor: Editor?): RenameDialog {
    return object : RenameDialog(project, element, nameSuggestionContext, editor) {
      override fun createRenameProcessor(newName: String): RenameProcessor {
        // The dialog's scope and flags are passed on, with its non-Java-files flag going into the
        // text-occurrences parameter.
        return SwiftRenameProcessor.MyRenameProcessor(project, psiElement, newName, refactoringScope, isSearchInComments, isSearchInNonJavaFiles)
      }
    }
  }

  /**
   * Keeps its own reference to element because findUsages passes it to the escape helper after the
   * base search.
   */
  class MyRenameProcessor : RenameProcessor {
    private val element: PsiElement

    /**
     * Without an explicit scope, the search covers the whole project.
     */
    constructor(project: Project, element: PsiElement, newName: String, isSearchInComments: Boolean,
                isSearchTextOccurrences: Boolean) : this(project, element, newName, GlobalSearchScope.projectScope(project),
                                                         isSearchInComments, isSearchTextOccurrences)

    constructor(project: Project, element: PsiElement, newName: String, refactoringScope: SearchScope,
                isSearchInComments: Boolean, isSearchTextOccurrences: Boolean): super(project, element, newName, refactoringScope,
                                                                                      isSearchInComments, isSearchTextOccurrences) {
      this.element = element
    }

    override fun findUsages(): Array<UsageInfo> {
      return SwiftRenameUtils.updateUsagesWithSurroundingEscapes(super.findUsages(), element)
    }
  }
}

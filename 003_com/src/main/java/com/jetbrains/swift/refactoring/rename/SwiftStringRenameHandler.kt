/*
 * Offers in-place renaming for localized strings. The handler is available only for
 * OCLocalizedString elements and builds an OC in-place renamer for the symbol OCRenameUtil finds
 * for them. When the in-place session restarts, the inner renamer recreates itself with the same
 * stored state.
 */
package com.jetbrains.swift.refactoring.rename

import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiNamedElement
import com.intellij.refactoring.rename.inplace.VariableInplaceRenameHandler
import com.intellij.refactoring.rename.inplace.VariableInplaceRenamer
import com.jetbrains.cidr.lang.psi.OCLocalizedString
import com.jetbrains.cidr.lang.refactoring.rename.OCInplaceRenamer
import com.jetbrains.cidr.lang.refactoring.rename.OCRenameUtil
import com.jetbrains.cidr.lang.symbols.OCSymbol

class SwiftStringRenameHandler : VariableInplaceRenameHandler() {
  override fun isAvailable(element: PsiElement?,
                           editor: Editor,
                           file: PsiFile) = element is OCLocalizedString

  /**
   * Returns null, so no renamer is created, when no symbol is found; the element is cast to
   * PsiNamedElement, which throws if it is not one.
   */
  override fun createRenamer(elementToRename: PsiElement, editor: Editor): VariableInplaceRenamer? =
    OCRenameUtil.getSymbolToRename(elementToRename)?.let {
      InplaceRenamer(elementToRename as PsiNamedElement, it, editor)
    }

  inner class InplaceRenamer(elementToRename: PsiNamedElement,
                             symbol: OCSymbol,
                             editor: Editor,
                             categoryMode: Boolean = false,
                             initialName: String? = elementToRename.name,
                             oldName: String? = elementToRename.name) :
    OCInplaceRenamer(elementToRename, symbol, editor, categoryMode, initialName, oldName) {
    /**
     * The restarted renamer reuses the stored element, symbol, mode and names; the variable and
     * initialName arguments are not used.
     */
    override fun createInplaceRenamerToRestart(variable: PsiNamedElement, editor: Editor, initialName: String?): VariableInplaceRenamer =
      this@SwiftStringRenameHandler.InplaceRenamer(myElementToRename, mySymbol, editor, myCategoryMode, myInitialName, myOldName)

    override fun getNameIdentifier(): PsiElement? = null
  }
}

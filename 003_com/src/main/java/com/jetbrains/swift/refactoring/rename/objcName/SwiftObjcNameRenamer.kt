/*
 * Runs the in-place rename of a Swift declaration's Objective-C name inside Objective-C code,
 * where the name may be one piece of a multi-part selector. getNameIdentifier and
 * addReferenceAtCaret find the token and reference under the caret. Both getRangeToRename
 * overloads narrow each occurrence to the selector piece at the fake element's selectorIndex, and
 * otherwise fall back to the base ranges.
 */
package com.jetbrains.swift.refactoring.rename.objcName

import com.intellij.lang.Language
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.PsiReference
import com.intellij.refactoring.rename.inplace.MemberInplaceRenamer
import com.intellij.refactoring.rename.inplace.VariableInplaceRenamer
import com.jetbrains.cidr.lang.psi.OCArgumentSelector
import com.jetbrains.cidr.lang.psi.OCSelectorExpression
import com.jetbrains.cidr.lang.psi.OCSendMessageExpression
import com.jetbrains.cidr.lang.util.OCNamesValidator

/**
 * In-place renamer for the Objective-C name of a Swift declaration.
 *
 * For selector expressions and message sends only the selector part at the index of the renamed
 * element is renamed (e.g. "bar" in a selector "foo:bar:"), not the whole expression.
 */
class SwiftObjcNameRenamer : MemberInplaceRenamer {

  /**
   * The fake element fills both the renamed-element slot and the second constructor slot.
   */
  constructor(elementToRename: SwiftObjcNameFakePsiElement, editor: Editor)
      : super(elementToRename, elementToRename, editor)

  constructor(elementToRename: SwiftObjcNameFakePsiElement, editor: Editor, initialName: String?, oldName: String?)
      : super(elementToRename, null, editor, initialName, oldName)


  /**
   * A restart passes myOldName on, so the name from before the edit is kept; the cast fails for
   * any element other than SwiftObjcNameFakePsiElement.
   */
  override fun createInplaceRenamerToRestart(variable: PsiNamedElement, editor: Editor, initialName: String?): VariableInplaceRenamer {
    return SwiftObjcNameRenamer((variable as SwiftObjcNameFakePsiElement), editor, initialName, myOldName)
  }

  override fun getNameIdentifier(): PsiElement? {
    val identifier = myEditor.elementAtCaret(myProject)
    val parent = identifier?.parent
    // When the caret is inside an argument selector, that argument's selector identifier is used
    // in place of the caret token.
    if (parent is OCArgumentSelector) {
      return parent.selectorIdentifier
    }
    if (parent is OCSelectorExpression) {
      return identifier
    }
    return super.getNameIdentifier()
  }

  override fun getRangeToRename(element: PsiElement): TextRange {
    return getSelectorPartRange(element) ?: super.getRangeToRename(element)
  }

  override fun getRangeToRename(reference: PsiReference): TextRange {
    val element = reference.element
    return getSelectorPartRange(element) ?: super.getRangeToRename(reference)
  }

  /**
   * Returns the selector piece's range relative to the element's start, or null for other element
   * kinds or an index past the parts; e.g. an expression at offset 100 whose piece spans 104..107
   * gives 4..7.
   */
  private fun getSelectorPartRange(element: PsiElement): TextRange? {
    val objcNameElement = myElementToRename as SwiftObjcNameFakePsiElement

    val elementToRename: PsiElement? = when (element) {
      is OCSelectorExpression -> element.selectorParts?.getOrNull(objcNameElement.selectorIndex)
      is OCSendMessageExpression -> element.argumentSelectors.getOrNull(objcNameElement.selectorIndex)?.selectorIdentifier
      else -> null
    }
    return elementToRename?.textRange?.shiftLeft(element.textRange.startOffset)
  }

  /**
   * A new name must pass both the Objective-C identifier check and the base language check.
   */
  override fun isIdentifier(newName: String, language: Language): Boolean {
    return OCNamesValidator.isIdentifier(newName) && super.isIdentifier(newName, language)
  }

  /**
   * Adds the reference under the caret at most once; the PSI file of the editor's document is used
   * first, with the renamed element's own file as fallback.
   */
  override fun addReferenceAtCaret(refs: MutableCollection<in PsiReference>) {
    val document = myEditor.document
    val file = PsiDocumentManager.getInstance(myProject).getPsiFile(document) ?: myElementToRename.containingFile
    val reference = file.findReferenceAt(myEditor.caretModel.offset)
    if (reference != null && !refs.contains(reference)) {
      refs.add(reference)
    }
  }
}

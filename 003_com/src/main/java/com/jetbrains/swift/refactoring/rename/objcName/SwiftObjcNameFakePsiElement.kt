/*
 * Presents one selector part of an Objective-C name attribute argument as a renameable PSI element
 * tied to a Swift named element. The argument comes from renameType and the part is picked by
 * selectorIndex. getNameIdentifier finds that part, getName reads its text and setName replaces it
 * with a freshly parsed identifier. Declaration lookups go to the wrapped element.
 */
package com.jetbrains.swift.refactoring.rename.objcName

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNameIdentifierOwner
import com.intellij.psi.impl.RenameableFakePsiElement
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftDeclarationOwner
import com.jetbrains.swift.psi.SwiftNamedElement
import com.jetbrains.swift.psi.SwiftPsiElementFactory

class SwiftObjcNameFakePsiElement(
  val element: SwiftNamedElement,
  val selectorIndex: Int,
  val renameType: SwiftObjcNameRenameType
) : RenameableFakePsiElement(element), SwiftNamedElement, PsiNameIdentifierOwner {
  override fun getName(): String? = nameIdentifier?.text

  override fun setName(name: String): PsiElement {
    // Parse a dummy member access to obtain an identifier element with the new name
    val newNameIdentifier = SwiftPsiElementFactory.getInstance(element.project)
      .createReferenceExpressionFromText("a.$name", element, false)!!
      .nameElement
    nameIdentifier?.replace(newNameIdentifier!!)
    return this
  }

  override fun getTypeName(): String = ""

  /**
   * Position 0 is the argument label when one exists, and counting then goes on through the
   * value's children that can be selector parts. For example, with a label and selectorIndex 2,
   * the label is 0, the first part is 1 and the second part is returned. An index past the last
   * part returns the whole argument.
   */
  override fun getNameIdentifier(): PsiElement? {
    val objcNameArgument = getObjcNameArgument()
    val objcNameLabel = objcNameArgument?.attributeArgumentLabel
    if (objcNameLabel != null && selectorIndex == 0) {
      return objcNameLabel.firstChild
    }
    var currentIndex = if (objcNameLabel != null) 1 else 0
    var currentChild = objcNameArgument?.attributeArgumentValue?.firstChild
    while (currentChild != null) {
      if (currentChild.canBeSelectorPart()) {
        if (currentIndex == selectorIndex) {
          return currentChild
        }
        currentIndex++
      }
      currentChild = currentChild.nextSibling
    }
    return objcNameArgument
  }

  private fun getObjcNameArgument() = renameType.getTargetObjcNameArgument()

  override fun findDeclaration(): SwiftDeclarationOwner? = element.findDeclaration()

  override fun getDeclarationKind(): SwiftDeclarationKind = element.declarationKind

  override fun getIcon() = null
}

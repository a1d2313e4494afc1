/*
 * Wraps a Swift named element as a renameable fake element that takes its name from the wrapped
 * element and passes renames on to it.
 */
package com.jetbrains.swift.refactoring.rename

import com.intellij.psi.PsiElement
import com.intellij.psi.impl.RenameableFakePsiElement
import com.jetbrains.swift.psi.SwiftNamedElement

import javax.swing.Icon

class SwiftFromOCFakePsiElement(val element: SwiftNamedElement, val ocName: String, val hasCustomGetter: Boolean = false, val hasCustomSetter: Boolean = false)
  : RenameableFakePsiElement(element) {

  override fun getIcon(): Icon? = null

  override fun getName(): String? = element.name

  override fun getTypeName(): String {
    return ""
  }

  override fun setName(name: String): PsiElement {
    return element.setName(name)
  }

  /**
   * Two wrappers are equal when they wrap the same element, whatever their ocName or getter and
   * setter flags; hashCode follows the same rule.
   */
  override fun equals(other: Any?): Boolean {
    return (other as? SwiftFromOCFakePsiElement)?.element == element
  }

  override fun hashCode(): Int {
    return element.hashCode()
  }
}

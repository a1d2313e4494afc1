/*
 * Supplies the usage view with the change-signature header from the Swift bundle, the single
 * element being changed, and a line counting references and files to change.
 */
package com.jetbrains.swift.refactoring.changeSignature

import com.intellij.psi.PsiElement
import com.intellij.refactoring.RefactoringBundle
import com.intellij.usageView.UsageViewBundle
import com.intellij.usageView.UsageViewDescriptor
import com.jetbrains.swift.SwiftBundle

class SwiftUsageViewDescriptor(private val element: PsiElement) : UsageViewDescriptor {

  override fun getProcessedElementsHeader(): String = SwiftBundle.message("change.signature.processed.elements.header")

  /**
   * The processed list always holds just the element passed to the constructor.
   */
  override fun getElements(): Array<PsiElement> = arrayOf(element)

  override fun getCodeReferencesText(usagesCount: Int, filesCount: Int): String {
    // The usage and file counts are formatted into one string, then placed in the
    // references-to-be-changed message.
    return RefactoringBundle.message("references.to.be.changed", UsageViewBundle.getReferencesString(usagesCount, filesCount))
  }
}

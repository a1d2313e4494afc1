/*
 * Supplies Swift documentation targets on top of the shared Cidr base. Rendering is handed to a
 * Swift documentation provider, pointers rebuild the same Swift target type from smart pointers,
 * and the presentation uses the element's Swift symbol when there is one.
 */
package com.jetbrains.swift.lang.documentation

import com.intellij.model.Pointer
import com.intellij.platform.backend.documentation.DocumentationTarget
import com.intellij.platform.backend.presentation.TargetPresentation
import com.intellij.psi.PsiElement
import com.intellij.refactoring.suggested.createSmartPointer
import com.jetbrains.cidr.lang.documentation.CidrDocumentationPointer
import com.jetbrains.cidr.lang.documentation.CidrDocumentationProvider
import com.jetbrains.cidr.lang.documentation.CidrDocumentationTarget
import com.jetbrains.swift.codeinsight.resolve.asSwiftSymbol
import com.jetbrains.swift.search.SwiftSymbolPresentation

open class SwiftCodeDocumentationTarget(
  targetElement: PsiElement,
  sourceElement: PsiElement?,
) : CidrDocumentationTarget(targetElement, sourceElement) {

  override fun getOldDocumentationProvider(): CidrDocumentationProvider {
    return SwiftCodeDocumentationProvider()
  }

  override fun createPointer(): Pointer<out DocumentationTarget> {
    // Smart pointers let the target be restored after the PSI is reparsed; the source element is
    // optional, so its pointer may be null.
    val targetPtr = targetElement.createSmartPointer()
    val sourcePtr = sourceElement?.createSmartPointer()

    return object : CidrDocumentationPointer<CidrDocumentationTarget>(targetPtr, sourcePtr) {
      // Recreating a SwiftCodeDocumentationTarget rather than the base type keeps the Swift
      // overrides after the pointer is dereferenced.
      override fun createTarget(targetElement: PsiElement, sourceElement: PsiElement?): CidrDocumentationTarget =
        SwiftCodeDocumentationTarget(targetElement, sourceElement)
    }
  }

  override fun computePresentation(): TargetPresentation {
    val swiftSymbol = targetElement.asSwiftSymbol()
    if (swiftSymbol == null) return super.computePresentation()
    return SwiftSymbolPresentation(swiftSymbol, targetElement.project)
  }
}

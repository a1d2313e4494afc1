/*
 * Adapts a SwiftLabelReference element to the SwiftReference contract. Text, project and context
 * come straight from the element, and access control is fixed to the global context. Resolution
 * runs a SwiftLabelResolverProcessor over the local scope around the element, then passes
 * everything it gathered to the caller's processor in one call.
 */
package com.jetbrains.swift.codeinsight.resolve.reference

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlContext
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftLabelResolverProcessor
import com.jetbrains.swift.psi.SwiftLabelReference
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.symbols.SwiftLabelSymbol

class SwiftReferenceForLabelReference(private val psi: SwiftLabelReference) : SwiftReference<SwiftLabelSymbol> {
  override fun getAccessControlContext(): SwiftAccessControlContext = SwiftAccessControlContext.GLOBAL_CONTEXT
  override fun getContext(): PsiElement = psi

  override fun getText(): String = psi.text

  override fun getProject(): Project = psi.project

  override fun doMultiResolve(resultProcessor: SwiftResultProcessor<in SwiftLabelSymbol>): Boolean {
    // The name comes from the caller's processor; under the default getName it is null whenever
    // incompleteName is set.
    val name = resultProcessor.getName(this)
    val processor = SwiftLabelResolverProcessor(name, SwiftPlace.of(psi))
    processLocalRaw(psi, processor)
    // The caller's processor decides the Boolean returned here.
    return resultProcessor.process(processor.results)
  }
}

/*
 * Resolves a type reference by choosing a session, qualified when the reference has a qualifier
 * and non-qualified otherwise, and giving both the same name, member context, enclosing type and
 * project.
 */
package com.jetbrains.swift.codeinsight.resolve.reference.typeReferenceResolve

import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftResultProcessor
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReferenceImpl
import com.jetbrains.swift.symbols.SwiftSymbol

internal class SwiftTypeReferenceResolve(
  private val reference: SwiftTypeReferenceImpl,
  resultProcessor: SwiftResultProcessor<in SwiftSymbol>,
) {
  @Suppress("UNCHECKED_CAST")
  private val resultProcessor = resultProcessor as SwiftResultProcessor<SwiftSymbol>

  fun resolve(): Boolean {
    val (project, qualifier) = reference.project to reference.qualifier
    // The name comes from the result processor, so the processor decides which name is looked up.
    val name = resultProcessor.getName(reference)
    val context = reference.memberContext
    val containingClass = SwiftResolveUtil.findContainingTypeByContext(context)

    val session = if (qualifier != null)
      QualifiedReferenceResolveSession(qualifier, reference, resultProcessor, context, containingClass, name, project)
    else
      NonQualifiedReferenceResolveSession(reference, resultProcessor, context, containingClass, name, project)

    // For a qualified reference, this is the result processor's verdict on the collected type
    // results.
    return session.resolve()
  }
}

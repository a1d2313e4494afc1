/*
 * Supplies an NSObject extension that exists only as a symbol and exposes synthetic key-value
 * observing methods to name resolution. The constructor builds the extended type from the NSObject
 * class name in the context of the given element, and init clears generics and superclasses.
 * processMembers offers the synthetic methods to the processor before the inherited members and
 * stops as soon as the processor returns false. Equality and hashing depend only on the project.
 */
package com.jetbrains.swift.symbols.impl.typeDeclarations

import com.intellij.psi.PsiElement
import com.intellij.psi.ResolveState
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.symbols.SwiftGenericParametersInfo

// Extension NSObject auto conformance to KeyValueCoding and KeyValueObserving
class SwiftKeyValueCodingAndObservingExtensionSymbol(context: PsiElement) : SwiftSyntheticExtensionSymbol(context, SwiftTypeFactory.getInstance().createClassType(SwiftCommonClassNames.nsObject, SwiftContext.of(context))) {
  init {
    generics = SwiftGenericParametersInfo.EMPTY
    superClasses = listOf()
  }

  override fun processMembers(processor: SwiftSymbolProcessor, state: ResolveState): Boolean {
    return processSyntheticMethods(processor, state) &&
           super.processMembers(processor, state)
  }

  /**
   * With a null processor name every group is offered; otherwise a group is offered only if the
   * name starts with its prefix. For example, the name "didChangeValue" skips the three willChange
   * methods and reaches the three didChange ones. A false from process ends the walk.
   */
  private fun processSyntheticMethods(processor: SwiftSymbolProcessor, state: ResolveState): Boolean {
    val factory = SwiftSyntheticMemberFactory(this)
    val name = processor.name
    // A name filter that doesn't match a method prefix skips that group of methods
    return (name != null && !name.startsWith("willChange") || (
      processor.process(factory.createWillChangeValue(), state) &&
      processor.process(factory.createWillChangeValueWithSetMutation(), state) &&
      processor.process(factory.createWillChange(), state)
    )) &&
      (name != null && !name.startsWith("didChange") || (
      processor.process(factory.createDidChangeValue(), state) &&
      processor.process(factory.createDidChangeValueWithSetMutation(), state) &&
      processor.process(factory.createDidChange(), state)
    )) &&
      (!processor.acceptsName("observe") || processor.process(factory.createObserveMethod(), state))
  }

  override fun hashCode(): Int {
    return hashCodeExcludingOffset()
  }

  override fun hashCodeExcludingOffset(): Int {
    return project.hashCode()
  }

  /**
   * Two instances from the same project compare equal whatever element they were built from, which
   * matches hashCode, since that uses only the project hash.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false
    return this.project == (other as? SwiftKeyValueCodingAndObservingExtensionSymbol)?.project
  }
}

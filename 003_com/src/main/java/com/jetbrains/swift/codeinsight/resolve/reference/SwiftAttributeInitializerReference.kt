/*
 * Resolves an attribute initializer to the initializers of the type its attribute names.
 * doMultiResolve resolves the attribute to a type symbol and turns its substitutor into a resolve
 * state. It then asks SwiftInitializers to feed that type's initializers to a
 * SwiftInitializerResolverProcessor. The processor describes the call through the inner CallInfo,
 * which reads argument types and explicit generic arguments from the same initializer and
 * attribute. The matched results are handed to the caller's result processor.
 */
package com.jetbrains.swift.codeinsight.resolve.reference

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.swift.codeinsight.resolve.SwiftInitializers
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlContext
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlContextFile
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftInitializerResolverProcessor
import com.jetbrains.swift.psi.SwiftAttributeInitializer
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo
import com.jetbrains.swift.psi.impl.types.substitution.SwiftPartialSubstitutor
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftTupleType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftInitializerSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.codeinsight.resolve.withValidity

class SwiftAttributeInitializerReference(private val initializer: SwiftAttributeInitializer) : SwiftCallableReference<SwiftInitializerSymbol> {
  override fun getText(): String = initializer.text

  override fun getProject(): Project = initializer.project

  override fun getContext(): PsiFile? = initializer.containingFile

  /**
   * Uses a file-based context when the initializer has a containing PsiFile, otherwise falls back
   * to the global context.
   */
  override fun getAccessControlContext(): SwiftAccessControlContext {
    val context = context
    return if (context != null) SwiftAccessControlContextFile(context) else SwiftAccessControlContext.GLOBAL_CONTEXT
  }

  override fun doMultiResolve(resultProcessor: SwiftResultProcessor<in SwiftInitializerSymbol>): Boolean {
    // If the attribute does not resolve to a type symbol, this returns true at once and gives
    // resultProcessor no results at all.
    val result = initializer.attribute.advancedResolve().asSymbolResult(SwiftTypeSymbol::class.java) ?: return true
    // An inaccessible type is not dropped: its initializers are still collected, but under a state
    // marked INACCESSIBLE.
    val state = if (result.isAccessible) result.substitutor.asResolveState()
    else
      result.substitutor.asResolveState().withValidity(SwiftResolveResult.Validity.INACCESSIBLE)

    // The processor takes its argument limit and type checking from the caller's result processor,
    // so the same initializers can be matched with different strictness.
    val processor =
      SwiftInitializerResolverProcessor(SwiftPlace.of(initializer),
                                        CallInfo(),
                                        resultProcessor.checkUpToArgument,
                                        resultProcessor.checkTypes)

    SwiftInitializers.getInstance(project).processTypeInitializers(result.symbol, state, processor, true)
    return resultProcessor.process(processor.results)
  }

  /**
   * Describes the attribute as an unqualified call outside any async context, with no expected
   * types and null labels. The cache key is the enclosing reference, so every CallInfo of one
   * reference shares a key.
   */
  inner class CallInfo : SwiftAbstractCallInfo() {
    private val place: PsiElement = initializer.attribute
    private val cacheKey: Any = this@SwiftAttributeInitializerReference

    override fun getCallArguments(upToArgument: Int, inferTypes: Boolean): SwiftTupleType =
      initializer.getArgumentType(upToArgument, inferTypes)

    override fun getExpectedTypes(incomplete: Boolean, partialSubstitutor: SwiftPartialSubstitutor): List<SwiftExpectedTypeInfo> =
      emptyList()

    override fun isQualified(): Boolean = false

    override fun isCall(): Boolean = true

    override fun getArgumentLabels(): List<String>? = null

    override fun getPlace(): PsiElement = place

    override fun getCacheKey(): Any = cacheKey

    override val explicitGenericArguments: List<SwiftType> get() =
      initializer.attribute.genericArgumentClause?.types ?: emptyList()

    /**
     * Presence of the generic clause decides this, not the number of types inside it.
     */
    override val hasExplicitGenerics: Boolean get() = initializer.attribute.genericArgumentClause != null

    override fun isInAsyncContext(): Boolean = false

  }
}

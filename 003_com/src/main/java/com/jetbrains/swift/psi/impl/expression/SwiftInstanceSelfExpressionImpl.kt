/*
 * Implements the instance self expression. Resolution goes through SwiftInstanceSelfReference, and
 * when that yields nothing valid the type is rebuilt as the Self type of the enclosing member.
 * Mutability answers are cached in the symbols manager, and weak-reference checks run only inside
 * closures. Labels, qualifier and argument labels are null or empty because self takes none.
 */
package com.jetbrains.swift.psi.impl.expression

import com.intellij.lang.ASTNode
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveService
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil
import com.jetbrains.swift.codeinsight.resolve.inferIsMutable
import com.jetbrains.swift.codeinsight.resolve.mutableType
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftInstanceSelfReference
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftReference
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftRequirementSubstitutionCache
import com.jetbrains.swift.psi.SwiftArgumentLabel
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftInstanceSelfExpression
import com.jetbrains.swift.psi.impl.expression.closure.SwiftClosureExpressionImpl
import com.jetbrains.swift.psi.impl.types.adjustOptionalLevelForContext
import com.jetbrains.swift.psi.impl.types.canSubstituteSelfInPlace
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.symbols.SwiftGenericOwnerSymbol
import com.jetbrains.swift.symbols.SwiftSymbol

abstract class SwiftInstanceSelfExpressionImpl(node: ASTNode) : SwiftReferenceExpressionBase(node), SwiftInstanceSelfExpression {
  override fun getLabelNames(): List<String>? = null
  override fun getArgumentLabelList(): List<SwiftArgumentLabel> = emptyList()
  override fun getQualifier(): SwiftExpression? = null
  override fun createSwiftReference(): SwiftReference<SwiftSymbol> = SwiftInstanceSelfReference(this)

  /**
   * A type is built here only when no resolve result is valid; a single valid result hands the
   * work to the base implementation.
   */
  override fun doInferType(): SwiftType {
    val results = multiResolveReference()
    if (results.any { it.isValidResult }) return super.doInferType()

    val typeFactory = SwiftTypeFactory.getInstance()

    val containingMemberSymbol = SwiftResolveService.getInstance(project).getContainingMemberSymbol(this) ?: return SwiftType.UNKNOWN
    val containingTypeSymbol = containingMemberSymbol.surroundingTypeSymbol ?: return SwiftType.UNKNOWN
    // The generic context is the member itself if it owns generics, otherwise the nearest symbol
    // up its context chain that does; finding none yields UNKNOWN.
    val genericContext = containingMemberSymbol as? SwiftGenericOwnerSymbol
                         ?: generateSequence(containingMemberSymbol.context) { it.context }.filterIsInstance<SwiftGenericOwnerSymbol>().firstOrNull()
                         ?: return SwiftType.UNKNOWN

    val selfType = typeFactory.createSelfType(containingMemberSymbol, false)
    // Where Self can be substituted in place, Self is left as is; otherwise the cached requirement
    // substitution for the generic context binds Self to the containing type.
    val substitutor = if (canSubstituteSelfInPlace(this)) {
      SwiftSubstitutor.EMPTY
    }
    else {
      SwiftRequirementSubstitutionCache.getInstance(project).get(genericContext).withSelves(containingTypeSymbol)
    }
    // In a static context self denotes the type, so the result becomes a metatype; otherwise its
    // optional level is adjusted to where the expression sits.
    return substitutor.substitute(selfType).let { type ->
      if (SwiftResolveUtil.isInStaticContext(this)) typeFactory.createImplementationMetaType(type) else type.adjustOptionalLevelForContext(this)
    }
  }

  override fun isMutable(): Boolean =
      symbolsManager.cacheIsMutable(this) {
        // A non-null answer from inferIsMutable wins; null falls back to whether a mutable type
        // can be found, and either outcome is cached for this element.
        inferIsMutable(this) ?: checkSelfMutable()
      }

  private fun checkSelfMutable() =
      this.mutableType(null) != null

  override fun isWeakReference(): Boolean {
    // Outside any closure self is not treated as a weak capture, so resolution is skipped.
    if (PsiTreeUtil.getParentOfType(this, SwiftClosureExpressionImpl::class.java) == null) return false
    val result = advancedResolve().asSymbolResult()
    // Without a symbol result, the check falls back to isWeakSelf, which accepts captures whose
    // expression is an instance self expression.
    if (result == null) {
      return isWeakSelf()
    }
    return checkWeakReference(result)
  }

  private fun isWeakSelf() =
      SwiftResolveUtil.isWeakReference(this) { capture -> capture.expression is SwiftInstanceSelfExpression }
}

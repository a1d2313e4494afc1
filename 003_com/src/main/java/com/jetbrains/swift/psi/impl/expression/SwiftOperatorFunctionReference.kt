/*
 * Resolves a Swift operator sign (infix, prefix or postfix) to the operator functions it may call.
 * multiResolve creates a call-info object that turns the operands into argument symbols and gives
 * it to a callable resolver processor. The processor is then fed candidates from global scope and
 * from the static members of the operand types, with Swift.Optional as a fallback. The collected
 * results go to the caller's processor. The inner call-info class and getDependencies both find
 * operands the same way: binary operators go through the logical binary expression of the
 * enclosing complex operator expression, and unary operators use their operand directly.
 */
package com.jetbrains.swift.psi.impl.expression

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Pair
import com.intellij.psi.PsiElement
import com.intellij.psi.ResolveState
import com.intellij.util.Processor
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.codeinsight.resolve.SwiftDependencyCollectingVisitor
import com.jetbrains.swift.codeinsight.resolve.SwiftExpectedTypeProvider
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlContext
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalBinaryExpression
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalExpression
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalExpressionLeaf
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftCallableResolverProcessor
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftDelegatingResolverProcessor
import com.jetbrains.swift.codeinsight.resolve.recursive.CacheKind
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftAbstractCallInfo
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftCallableReference
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftReference
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftReferenceBase
import com.jetbrains.swift.psi.SwiftBinaryOperator
import com.jetbrains.swift.psi.SwiftComplexOperatorExpression
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftPostfixExpression
import com.jetbrains.swift.psi.SwiftPrefixExpression
import com.jetbrains.swift.psi.SwiftUnaryOperatorExpression
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo
import com.jetbrains.swift.psi.impl.types.substitution.SwiftPartialSubstitutor
import com.jetbrains.swift.psi.types.SwiftTupleType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.symbols.SwiftFunctionSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.impl.SwiftArgumentSymbol

import java.util.EnumSet

/**
 * The kind must be infixOperator, prefixOperator or postfixOperator, otherwise the functionKinds
 * getter throws once multiResolve runs.
 */
class SwiftOperatorFunctionReference(
  private val operatorSign: SwiftOperatorSignImpl,
  private val kind: SwiftDeclarationKind,
) : SwiftReferenceBase<SwiftSymbol>(), SwiftCallableReference<SwiftSymbol> {
  override fun getText(): String = operatorSign.text

  override fun getContext(): PsiElement = operatorSign

  override fun getProject(): Project = operatorSign.project

  override fun getAccessControlContext(): SwiftAccessControlContext = SwiftAccessControlContext.create(operatorSign)

  override fun multiResolve(
    incompleteName: Boolean,
    checkUpToArgument: Int,
    checkTypes: Boolean,
    resultProcessor: Processor<in List<SwiftSymbolResult<out SwiftSymbol>>>,
  ): Boolean {
    // For an incomplete name no name is passed, so the processor gets no name to match against.
    val name = if (incompleteName) null else text

    val callInfo = SwiftOperatorFunctionCallInfo()
    // The same callInfo serves as the processor's argument source and is also queried directly
    // below.
    val functionProcessor = SwiftCallableResolverProcessor<SwiftFunctionSymbol>(
      name, operatorSign, functionKinds, callInfo,
      checkUpToArgument, checkTypes,
    )

    // The operand-type search needs the full argument tuple, which exists only when types are
    // inferred and no argument cutoff (-1) applies; otherwise only the global scope is walked.
    if (!checkTypes || checkUpToArgument != -1) {
      processGlobal(functionProcessor, true)
    } else {
      // With inferTypes true, getCallArguments builds the tuple from the operands around the
      // operator sign.
      val args = callInfo.getCallArguments(checkUpToArgument, checkTypes)!!

      // global functions are only visited when the argument types did not stop processing
      processArguments(functionProcessor, args) && processGlobalFunctions(functionProcessor)

      // Optional's static members are searched only as a fallback when nothing accessible has been
      // found yet; the Boolean result is not used.
      if (!functionProcessor.hasAccessibleResults()) {
        processOptionalMethods(functionProcessor)
      }
    }

    // Results are handed over whether or not an earlier step stopped processing.
    return resultProcessor.process(functionProcessor.results)

  }

  /**
   * Maps the operator kind to its function kind, e.g. prefixOperator gives only
   * prefixOperatorFunction declarations.
   */
  private val functionKinds: EnumSet<SwiftDeclarationKind>
    get() = when (kind) {
      SwiftDeclarationKind.infixOperator -> SwiftDeclarationKind.infixOperatorFunction.asEnumSet()
      SwiftDeclarationKind.prefixOperator -> SwiftDeclarationKind.prefixOperatorFunction.asEnumSet()
      SwiftDeclarationKind.postfixOperator -> SwiftDeclarationKind.postfixOperatorFunction.asEnumSet()
      else -> throw AssertionError("invalid operator kind")
    }

  /**
   * Each distinct class type symbol is visited once, so in `a + b` with both operands Int, Int's
   * static members are processed a single time. Operands whose type does not resolve to a class
   * symbol are skipped. Returns false as soon as member processing asks to stop.
   */
  private fun processArguments(processor: SwiftCallableResolverProcessor<SwiftFunctionSymbol>, arguments: SwiftTupleType): Boolean {
    val processed = mutableSetOf<SwiftTypeSymbol>()
    for (item in arguments.items) {
      val symbol = SwiftTypeUtil.resolveClassTypeSymbol(item.swiftType)
      if (symbol != null && processed.add(symbol) && !SwiftResolveUtil.processStaticClassSymbolMembers(symbol, processor)) {
        return false
      }
    }
    return true
  }

  /**
   * Returns true when Swift.Optional cannot be found, so a missing class is not treated as a stop.
   */
  private fun processOptionalMethods(processor: SwiftCallableResolverProcessor<SwiftFunctionSymbol>): Boolean {
    val optional = SwiftResolveUtil.findClass("Swift.Optional", processor.context)
    return optional == null || optional.let {
      SwiftResolveUtil.processStaticClassSymbolMembers(it, processor)
    }
  }

  /**
   * Symbols with a containing type are skipped by returning true, which keeps the walk going; type
   * members are reached through processArguments instead.
   */
  private fun processGlobalFunctions(processor: SwiftCallableResolverProcessor<SwiftFunctionSymbol>): Boolean {
    class MethodsFilter : SwiftDelegatingResolverProcessor<SwiftFunctionSymbol>(processor) {
      override fun processImpl(symbol: SwiftFunctionSymbol, state: ResolveState): Boolean {
        return symbol.containingTypeSymbol != null || super.processImpl(symbol, state)
      }
    }
    return processGlobal(MethodsFilter(), true)
  }

  /**
   * Returns empty when a binary operator is not inside a complex operator expression, or when its
   * logical expression is not binary.
   */
  override fun getDependencies(): List<Pair<Any, CacheKind>> {
    val parent = operatorSign.parent
    if (parent is SwiftBinaryOperator) {
      (parent.parent as? SwiftComplexOperatorExpression)?.let {
        val expression = it.resolveLogicalExpression()
          .findParentLogicalExpression(parent)

        if (expression is SwiftLogicalBinaryExpression) {
          val dependencies = SwiftDependencyCollectingVisitor()
          expression.left.accept(dependencies)
          expression.right.accept(dependencies)

          return dependencies.dependencies
        }
      }
    } else if (parent is SwiftUnaryOperatorExpression) {
      val dependencies = SwiftDependencyCollectingVisitor()
      parent.expression?.accept(dependencies)

      return dependencies.dependencies
    }
    return emptyList()
  }

  /**
   * Describes an operator application as an unqualified call without labels or explicit generics,
   * cached under the owning reference.
   */
  inner class SwiftOperatorFunctionCallInfo : SwiftAbstractCallInfo() {
    override val place: PsiElement get() = operatorSign

    override val hasExplicitGenerics: Boolean get() = false

    override val cacheKey: SwiftReference<SwiftSymbol>
      get() = this@SwiftOperatorFunctionReference

    override fun getArgumentLabels(): List<String>? = null

    override fun isQualified() = false

    override fun getExplicitGenericArguments() = emptyList<SwiftType>()

    /**
     * An upToArgument of -1 means every argument is built without the soft type.
     */
    override fun getCallArguments(upToArgument: Int, inferTypes: Boolean): SwiftTupleType? {
      if (!inferTypes) {
        return null
      }

      val parent = operatorSign.parent
      if (parent is SwiftBinaryOperator) {
        // A binary operator has two arguments, so the cutoff can only be -1, 0 or 1.
        assert(upToArgument == -1 || upToArgument == 0 || upToArgument == 1)
        val logicalExpression = (parent.parent as? SwiftComplexOperatorExpression)
          ?.resolveLogicalExpression()
          ?.findParentLogicalExpression(parent)
        if (logicalExpression is SwiftLogicalBinaryExpression) {
          return buildInfixArgImpl(logicalExpression.left, logicalExpression.right, upToArgument)
        }

        // After logging, control falls through and returns null, because this parent is not a
        // unary expression.
        OCLog.LOG.error("Binary operator not in operator expression")
      }

      if (parent is SwiftUnaryOperatorExpression) {
        assert(upToArgument == -1 || upToArgument == 0)
        return buildUnaryArgImpl(parent.expression, upToArgument)
      }

      return null
    }

    /**
     * Soft marking by cutoff: 0 makes both arguments soft, 1 makes only the right one soft, and -1
     * makes neither soft.
     */
    private fun buildInfixArgImpl(left: SwiftLogicalExpression, right: SwiftLogicalExpression, upToArgument: Int): SwiftTupleType {
      val arg1 = buildArgument(left, upToArgument == 0)
      val arg2 = buildArgument(right, upToArgument == 0 || upToArgument == 1)

      return SwiftTypeFactory.getInstance().createTupleTypeOfItems(listOf(arg1, arg2))
    }

    private fun buildUnaryArgImpl(expression: SwiftExpression?, upToArgument: Int): SwiftTupleType {
      val arg = buildArgument(expression, upToArgument == 0)

      return SwiftTypeFactory.getInstance().createTupleTypeOfItems(listOf(arg))
    }

    /**
     * Only a leaf wraps a concrete expression, so composite subexpressions always get the
     * immutable label.
     */
    private fun buildArgument(expression: SwiftLogicalExpression, isSoft: Boolean): SwiftArgumentSymbol {
      val isMutable = expression is SwiftLogicalExpressionLeaf && expression.expression.isMutable

      val label = when {
        isMutable -> "<soft_operator_mutable_arg_label>"
        else -> "<soft_operator_immutable_arg_label>"
      }

      // Symbol properties are anchored at the PSI element that contains the logical expression.
      val props = SwiftResolveUtil.props(label, expression.containingPsiElement)
      return SwiftArgumentSymbol(props, label, expression, if (isSoft) SwiftType.SOFT else null)
    }

    /**
     * A missing operand counts as immutable, and its properties are anchored at the operator sign
     * instead.
     */
    private fun buildArgument(expression: SwiftExpression?, isSoft: Boolean): SwiftArgumentSymbol {
      val isMutable = expression?.isMutable ?: false

      val label = when {
        isMutable -> "<soft_operator_mutable_arg_label>"
        else -> "<soft_operator_immutable_arg_label>"
      }

      val props = SwiftResolveUtil.props(label, expression ?: operatorSign)
      return SwiftArgumentSymbol(props, label, expression, if (isSoft) SwiftType.SOFT else null)
    }

    /**
     * An operator sign under any other parent is not reported as a call.
     */
    override fun isCall(): Boolean {
      val parent = operatorSign.parent
      return parent is SwiftBinaryOperator
             || parent is SwiftPostfixExpression
             || parent is SwiftPrefixExpression
    }

    /**
     * Expected types come from the expression that directly holds the operator sign.
     */
    override fun getExpectedTypes(incomplete: Boolean, partialSubstitutor: SwiftPartialSubstitutor): List<SwiftExpectedTypeInfo> =
      SwiftExpectedTypeProvider.getExpectedTypes(operatorSign.parent, incomplete, partialSubstitutor)
  }
}

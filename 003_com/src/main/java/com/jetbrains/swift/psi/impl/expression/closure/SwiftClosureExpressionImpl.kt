/*
 * Works out a closure's type in three stages: the type built from the written signature, then
 * recursive generic inference, then a fallback guarded against recursion. The result is read
 * through inferredType, keyed by a SwiftClosureDomainHolder. Parameter counts and anonymous
 * parameter lookups use that inferred function type, or scan the body for anonymous parameter
 * names. When the signature leaves out async or throws, those flags are filled in by scanning the
 * body's statements.
 */
package com.jetbrains.swift.psi.impl.expression.closure

import com.intellij.psi.ResolveState
import com.intellij.lang.ASTNode
import com.intellij.openapi.util.RecursionManager
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.CommonProcessors
import com.jetbrains.swift.codeinsight.asyncThrows.processAsyncStatements
import com.jetbrains.swift.codeinsight.asyncThrows.processThrowingStatements
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor
import com.jetbrains.swift.codeinsight.resolve.recursive.CacheKind
import com.jetbrains.swift.codeinsight.resolve.recursive.TooComplexInferenceException
import com.jetbrains.swift.psi.SwiftStatement
import com.jetbrains.swift.psi.SwiftAsyncThrowsClause
import com.jetbrains.swift.psi.SwiftClassDeclaration
import com.jetbrains.swift.psi.SwiftClosureExpression
import com.jetbrains.swift.psi.SwiftClosureSignature
import com.jetbrains.swift.psi.SwiftEnumDeclaration
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftExtensionDeclaration
import com.jetbrains.swift.psi.SwiftFunctionDeclaration
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.psi.SwiftProtocolDeclaration
import com.jetbrains.swift.psi.SwiftRecursiveVisitor
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.SwiftReturnStatement
import com.jetbrains.swift.psi.SwiftReturnUtil
import com.jetbrains.swift.psi.SwiftStructDeclaration
import com.jetbrains.swift.psi.impl.SwiftExpressionGenImpl
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.psi.impl.types.SwiftVoidVoidFunctionType
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.symbols.SwiftAsyncThrowsKind
import com.jetbrains.swift.symbols.SwiftBuildingService
import com.jetbrains.swift.symbols.SwiftThrowKind
import kotlin.math.max

abstract class SwiftClosureExpressionImpl(node: ASTNode) : SwiftExpressionGenImpl(node), SwiftClosureExpression {

  /**
   * Built anew on each access; as a data class, holders for the same closure are equal and hash
   * alike.
   */
  internal val inferredTypeHolder: SwiftClosureDomainHolder
    get() = SwiftClosureDomainHolder(this)

  /**
   * Asks symbolsManager for the type keyed by the holder, passing `type` as the lambda that
   * supplies it.
   */
  internal val inferredType: SwiftType
    get() = symbolsManager.getType(inferredTypeHolder) { type }

  /**
   * Calculates type without inference
   * If there's missed component(e.g. type of the parameter) it will be returned [SwiftType.UNKNOWN]
   */
  private val declaredType: SwiftFunctionType?
    get() = SwiftBuildingService.getInstance().buildClosureType(this)


  override val asyncThrowsClause: SwiftAsyncThrowsClause? get() {
    return closureSignature?.asyncThrowsClause
  }

  /**
   * Prefers an explicit parameter clause, then an inlined one, and only without either scans the
   * body for anonymous parameter names.
   */
  override fun getAmountOfParameters(): Int {
    val closureSignature = closureSignature
    if (closureSignature != null) {
      val closureParameterClause = closureSignature.closureParameterClause
      if (closureParameterClause != null) return closureParameterClause.closureParameterList.size
      val inlinedParameterClause = closureSignature.inlinedClosureParameterClause
      if (inlinedParameterClause != null) return inlinedParameterClause.inlinedParameterList.size
    }
    return inferAnonymousParametersAmount()
  }

  /**
   * Returns true, meaning nothing was offered, unless the closure has no signature and the
   * inferred function type has a parameter at this index.
   */
  override fun processAnonymousParameters(processor: SwiftSymbolProcessor, index: Int): Boolean {
    if (closureSignature != null) {
      return true
    }
    val functionType = inferredType as? SwiftFunctionType ?: return true
    if (index >= functionType.domain.itemCount()) return true
    val symbol = (functionType.domain[index] as SwiftFunctionDomainType.ParameterItem).resolveResult.symbol
    return if (symbol == null) true else processor.process(symbol, ResolveState.initial())
  }

  /**
   * Tries three sources in order; UNKNOWN comes back only when the guarded fallback yields null.
   */
  override fun inferType(): SwiftType {
    val declaredType = declaredType
    // A signature with every type known needs no inference, only the async and throws flags.
    if (declaredType != null && allTypesAreProvided(declaredType)) {
      return substituteActualAsyncThrows(declaredType)
    }

    val hasSignature = PsiTreeUtil.getChildOfType(this, SwiftClosureSignature::class.java) != null

    // No signature and no statements at any depth means an empty closure, typed as taking and
    // returning nothing.
    if (!hasSignature &&
        SwiftPsiUtil.getDeepStatementCount(this) == 0) {
      return SwiftVoidVoidFunctionType
    }
    val genericValue = SwiftClosureGenericValue(this, declaredType)

    // A too-complex inference is dropped on purpose so the fallback below still runs.
    try {
      val genericCalculedType = symbolsManager.resolveContext.tryRecursiveGenericInference(
          this, genericValue, CacheKind.Type, project) as SwiftType?
      if (genericCalculedType != null) {
        return genericCalculedType
      }
    } catch (ignore: TooComplexInferenceException) {
      // Ignore the exception from inference.
    }

    // Blocks re-entry for this closure without memoizing; a recursive call gets null, which
    // becomes UNKNOWN.
    return RecursionManager.doPreventingRecursion<SwiftType?>(this, false) {
      genericValue.inferFallbackType()
    } ?: SwiftType.UNKNOWN
  }

  /**
   * An empty parameter list leaves only the result type to check.
   */
  private fun allTypesAreProvided(type: SwiftFunctionType): Boolean {
    return type.image != SwiftType.UNKNOWN &&
           type.domain.items.all { (it as SwiftFunctionDomainType.ParameterItem).swiftType != SwiftType.UNKNOWN }
  }

  /**
   * Returns one past the highest anonymous index found, so indices 0 and 2 give 3, and none gives
   * 0.
   */
  fun inferAnonymousParametersAmount(): Int {
    var index = 0
    acceptChildren(object : SwiftRecursiveVisitor() {
      override fun visitReferenceExpression(o: SwiftReferenceExpression) {
        if (o.qualifier != null) {
          super.visitReferenceExpression(o)
          return
        }
        val name = o.name
        val parameterIndex = SwiftNameUtil.parseAnonymousClosureParameterIndex(name)
        if (parameterIndex >= 0) {
          index = max(index, parameterIndex + 1)
        }
      }

      // Anonymous names inside a nested closure belong to it and must not raise this count.
      override fun visitClosureExpression(o: SwiftClosureExpression) {
        // do not look inside another nested closure:
      }

      override fun visitFunctionDeclaration(o: SwiftFunctionDeclaration) {
        // do not look inside another functions:
      }

      override fun visitClassDeclaration(o: SwiftClassDeclaration) {
        // do not look inside another classes:
      }

      override fun visitProtocolDeclaration(o: SwiftProtocolDeclaration) {
        // do not look inside another protocols:
      }

      override fun visitStructDeclaration(o: SwiftStructDeclaration) {
        // do not look inside another structs:
      }

      override fun visitEnumDeclaration(o: SwiftEnumDeclaration) {
        // do not look inside another enums:
      }

      override fun visitExtensionDeclaration(o: SwiftExtensionDeclaration) {
        // do not look inside another extensions:
      }
    })

    return index
  }

  /**
   * Keeps domain, result and attributes, and scans the body only for flags the type does not
   * declare.
   */
  private fun substituteActualAsyncThrows(type: SwiftFunctionType): SwiftFunctionType {
    val throws = type.isThrows
    val async = type.isAsync
    if (throws && async) {
      return type
    }
    // Short-circuit means inferThrowing runs only when throws is undeclared; the same holds for
    // inferAsync.
    val throwKind = if (throws || inferThrowing()) SwiftThrowKind.THROWS else SwiftThrowKind.NONE
    val asyncKind = async || inferAsync()

    val typeFactory = SwiftTypeFactory.getInstance()
    return typeFactory.createFunctionType(type.domain, type.image, SwiftAsyncThrowsKind.create(asyncKind, throwKind) , type.attributes)
  }

  /**
   * The always-false processor stops at the first async statement, so the negated result is true
   * when one exists.
   */
  fun inferAsync(): Boolean {
    val processor = CommonProcessors.alwaysFalse<SwiftStatement>()
    return !this.processAsyncStatements(processor)
  }

  fun inferThrowing(): Boolean {
    val processor = CommonProcessors.alwaysFalse<SwiftStatement>()

    return !this.processThrowingStatements(processor)
  }

  override fun isMetaTypeReference(): Boolean {
    return false
  }

  override val flowElement: PsiElement? get() {
    return this
  }

  /**
   * The lambda stops at the first return statement, so the result is true only when the body
   * reports none.
   */
  fun isAllowsResultBuilderTransformation(): Boolean {
    return SwiftReturnUtil.processReturnStatements(this) {
      return@processReturnStatements false
    }
  }

  /**
   * Needs a single statement that is an expression or a return carrying a value; a bare return
   * fails.
   */
  fun shouldInferReturnTypeFromBody(): Boolean {
    if (!SwiftPsiUtil.hasSingleStatement(this)) return false
    val statement = SwiftPsiUtil.getDeepFirstStatement(this)
    return statement is SwiftExpression || statement is SwiftReturnStatement && statement.expression != null
  }

  /**
   * An expression gives its own type, a return gives its value's type or VOID when bare, anything
   * else SOFT.
   */
  fun inferReturnTypeFromBody(): SwiftType {
    val statement = SwiftPsiUtil.getDeepFirstStatement(this)
    return when(statement) {
      is SwiftExpression -> statement.type
      is SwiftReturnStatement -> statement.expression?.type ?: SwiftType.VOID
      else -> SwiftType.SOFT
    }
  }

  /**
   * Places the clause right after the parameter clause; closures without a signature throw
   * instead.
   */
  override fun addAsyncThrowClause(clause: SwiftAsyncThrowsClause) {
    val signature = closureSignature ?: throw UnsupportedOperationException("No signature in closure")
    signature.addAfter(clause, signature.closureParameterClause)
  }
}

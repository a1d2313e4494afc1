/*
 * Decides whether a Swift expression is written to or mutated, and which type's mutable state it
 * depends on, by walking the PSI parent chain and resolving symbols. isAssigned and isMutated
 * climb from an expression through settable parents, found via getParentExpression. They then
 * inspect the first non-settable use: an assignment in a resolved logical operator tree, an inout
 * operator parameter, an inout call argument or a mutating method call. Mutation only passes
 * upward through value-typed links, because isAlwaysMutable is true for classes, actors and
 * class-bound protocols. inferIsMutable resolves references to settable symbols and checks them
 * against a SwiftMutatingContext, using two-pass recursive inference for implicit members inside
 * operator expressions.
 */
@file:JvmName("SwiftMutatingUtils")

package com.jetbrains.swift.codeinsight.resolve

import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalBinaryExpression
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalExpression
import com.jetbrains.swift.codeinsight.resolve.recursive.CacheKind
import com.jetbrains.swift.psi.SwiftActorDeclaration
import com.jetbrains.swift.psi.SwiftAttributesHolder
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftClassDeclaration
import com.jetbrains.swift.psi.SwiftComplexOperatorExpression
import com.jetbrains.swift.psi.SwiftControlFlowOwner
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftExtensionDeclaration
import com.jetbrains.swift.psi.SwiftFile
import com.jetbrains.swift.psi.SwiftForcedValueExpression
import com.jetbrains.swift.psi.SwiftFunctionDeclaration
import com.jetbrains.swift.psi.SwiftImplicitMemberExpression
import com.jetbrains.swift.psi.SwiftInitializerDeclaration
import com.jetbrains.swift.psi.SwiftInoutExpression
import com.jetbrains.swift.psi.SwiftMemberDeclaration
import com.jetbrains.swift.psi.SwiftModifierClause
import com.jetbrains.swift.psi.SwiftOperatorExpression
import com.jetbrains.swift.psi.SwiftOptionalChainingExpression
import com.jetbrains.swift.psi.SwiftParenthesizedExpression
import com.jetbrains.swift.psi.SwiftPostfixIfConfigExpression
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.SwiftSetterClause
import com.jetbrains.swift.psi.SwiftSubscriptExpression
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.SwiftUnaryOperatorExpression
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.psi.impl.types.isInout
import com.jetbrains.swift.psi.impl.types.resolveClassTypeSymbol
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftActorSymbol
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftClassSymbol
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import com.jetbrains.swift.symbols.SwiftEnumSymbol
import com.jetbrains.swift.symbols.SwiftExtensionSymbol
import com.jetbrains.swift.symbols.SwiftGenericSymbol
import com.jetbrains.swift.symbols.SwiftModifierInfo
import com.jetbrains.swift.symbols.SwiftModifierOwnerSymbol
import com.jetbrains.swift.symbols.SwiftProtocolSymbol
import com.jetbrains.swift.symbols.SwiftSettableSymbol
import com.jetbrains.swift.symbols.SwiftStructSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeAliasSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.psi.impl.types.unwrapOptional

/**
 * True only when the outermost settable chain around this expression is the left operand of an
 * assignment-precedence operator, e.g. `a` in `a.b = x` with `a` a struct. A reference-typed or
 * unresolved link in the chain gives false, since writing a member of a class instance doesn't
 * assign the outer variable.
 */
fun SwiftExpression.isAssigned(): Boolean {
  val topmostSettableExpression: SwiftExpression = topmostSettableExpression(this) ?: return false
  val parentExpression: SwiftExpression? = topmostSettableExpression.getParentExpression()

  // The operator expression is resolved into a logical tree, so precedence decides which operand
  // the assignment applies to.
  return parentExpression is SwiftComplexOperatorExpression &&
         parentExpression.resolveLogicalExpression().findParentLogicalExpression(topmostSettableExpression)?.isAssigned() == true
}

/**
 * Only the left child of a binary node with assignment precedence counts; the right side of `x =
 * y` gives false.
 */
private fun SwiftLogicalExpression.isAssigned(): Boolean {
  val parent: SwiftLogicalExpression = parent ?: return false
  return parent is SwiftLogicalBinaryExpression && parent.left == this && parent.precedence?.isAssignment == true
}

/**
 * A write through a parent is cancelled when this expression resolves to a property or subscript
 * whose setter is nonmutating. Without such a write, only a mutating getter makes a read count as
 * a mutation.
 */
fun SwiftExpression.isMutated(): Boolean {
  return when {
    isMutatedByParent() -> !isNonMutatingSetter()
    else -> isMutatingGetter()
  }
}

private fun SwiftExpression.isMutatedByParent(): Boolean {
  val parent: SwiftExpression = getParentExpression() ?: return false

  // Covers `x.append(1)`: the parent is the member reference `x.append` and the grandparent is the
  // call, so a mutating method call mutates its receiver.
  if (parent.getParentExpression().isMutatingFunction()) {
    return true
  }

  // Mutation propagates up a settable chain recursively, but only through a known value type. For
  // `obj.field = 1` with obj a class, obj itself isn't mutated, and an unresolved (null) type
  // stops propagation the same way.
  if (parent.isSettable()) {
    return parent.isMutated() && type.isAlwaysMutable() == false
  }

  // Other parents mutate only in these forms: an assignment target or inout operand, a unary
  // operator taking its operand inout, `&x` passed as a call argument, or the qualifier of a
  // postfix #if expression whose active branch calls a mutating method.
  return when (parent) {
    is SwiftComplexOperatorExpression -> parent.isMutatingOperand(this)
    is SwiftUnaryOperatorExpression -> parent.isMutating
    is SwiftInoutExpression -> SwiftResolveUtil.isCallArgument(parent)
    is SwiftPostfixIfConfigExpression -> {
      parent.qualifier == this && parent.effectiveActiveExpression.isMutatingFunction()
    }
    else -> false
  }
}

/**
 * Finds the topmost settable expression enclosing [expression].
 * Returns null if, below a non-call parent, an expression has a reference type or a type that can't be resolved.
 */
private fun topmostSettableExpression(expression: SwiftExpression): SwiftExpression? {
  var topmostSettableExpression: SwiftExpression = expression
  var parent: SwiftExpression? = topmostSettableExpression.getParentExpression()
  while (parent != null && parent.isSettable()) {
    if (parent !is SwiftCallExpression && topmostSettableExpression.type.isAlwaysMutable() != false) {
      return null
    }
    // Each accepted step moves one level up; the loop ends at the first parent that isn't
    // settable, or at the root.
    topmostSettableExpression = parent
    parent = topmostSettableExpression.getParentExpression()
  }
  return topmostSettableExpression
}

/**
 * Treats a parenthesized expression three PSI levels up as the parent. If that parenthesized
 * expression holds more than this single expression, null is returned even when the direct parent
 * is an expression.
 */
private fun SwiftExpression.getParentExpression(): SwiftExpression? {
  // an expression wrapped in parentheses has the parenthesized expression as its parent expression
  val parenthesizedExpr = parent?.parent?.parent as? SwiftParenthesizedExpression
  if (parenthesizedExpr != null) {
    return if (parenthesizedExpr.singleExpression == this) parenthesizedExpr else null
  }
  return parent as? SwiftExpression
}

/**
 * Settable means a form that can sit in an lvalue chain; parentheses and postfix #if expressions
 * qualify only through their inner or active expression.
 */
private fun SwiftExpression.isSettable(): Boolean = when (this) {
  is SwiftParenthesizedExpression -> singleExpression?.isSettable() ?: false
  is SwiftReferenceExpression,
  is SwiftSubscriptExpression,
  is SwiftOptionalChainingExpression,
  is SwiftForcedValueExpression -> {
    true
  }
  is SwiftPostfixIfConfigExpression -> effectiveActiveExpression?.isSettable() == true
  else -> false
}

/**
 * Only a GET entry containing mutating in the resolved symbol's accessor modifiers yields true.
 */
private fun SwiftExpression.isMutatingGetter(): Boolean {
  val modifierOwner: SwiftModifierOwnerSymbol = resolveToModifierOwner() ?: return false
  return modifierOwner.modifiers?.get(SwiftModifierInfo.Modifier.GET)?.contains(SwiftDeclarationSpecifiers.MUTATING) == true
}

private fun SwiftExpression.isNonMutatingSetter(): Boolean {
  val modifierOwner: SwiftModifierOwnerSymbol = resolveToModifierOwner() ?: return false
  return modifierOwner.modifiers?.get(SwiftModifierInfo.Modifier.SET)?.contains(SwiftDeclarationSpecifiers.NONMUTATING) == true
}

/**
 * Only references and subscripts are resolved. Any other expression, or a symbol that isn't a
 * modifier owner, gives null, so neither accessor check applies.
 */
private fun SwiftExpression.resolveToModifierOwner(): SwiftModifierOwnerSymbol? = when (this) {
  is SwiftReferenceExpression -> resolveToSymbol()
  is SwiftSubscriptExpression -> resolveToSymbol()
  else -> null
} as? SwiftModifierOwnerSymbol

/**
 * The receiver is nullable so getParentExpression() results can be passed directly; anything but a
 * call resolving to a callable symbol gives false.
 */
private fun SwiftExpression?.isMutatingFunction(): Boolean {
  val functionSymbol: SwiftCallableSymbol = (this as? SwiftCallExpression)?.resolveToSymbol() as? SwiftCallableSymbol ?: return false
  return functionSymbol.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.MUTATING)
}

private val SwiftAttributesHolder.hasMutatingSpecifier
  get() = attributes.hasDeclarationSpecifier(SwiftDeclarationSpecifiers.MUTATING)

private val SwiftInitializerDeclaration.isConvenience
  get() = attributes.hasDeclarationSpecifier(SwiftDeclarationSpecifiers.CONVENIENCE)

/**
 * E.g. for a custom operator declared as (inout T, U), the left operand of `a <~ b` is mutated and
 * the right one isn't.
 */
private fun SwiftComplexOperatorExpression.isMutatingOperand(operand: SwiftExpression): Boolean {
  val logicalExpression: SwiftLogicalExpression = resolveLogicalExpression().findParentLogicalExpression(operand) ?: return false
  if (logicalExpression.isAssigned()) {
    return true
  }
  val logicalBinaryExpression: SwiftLogicalBinaryExpression = logicalExpression.parent as? SwiftLogicalBinaryExpression ?: return false
  val signSymbol: SwiftCallableSymbol = logicalBinaryExpression.operator
                                          .operatorSign
                                          .resolveToSymbol() as? SwiftCallableSymbol
                                        ?: return false

  val domain = signSymbol.swiftDeclaredType.domain
  // Only two-parameter operator declarations are examined; domain[0] belongs to the left operand,
  // domain[1] to the right.
  if (domain.itemCount() != 2) {
    return false
  }

  val arg = if (logicalExpression == logicalBinaryExpression.left) domain[0] else domain[1]
  return arg.swiftType.isInout()
}

private val SwiftUnaryOperatorExpression.isMutating: Boolean
  get() {
    val signSymbol: SwiftSymbol? = operatorSign.resolveToSymbol()
    // True when the operator's first declared parameter is inout.
    return signSymbol is SwiftCallableSymbol && signSymbol.swiftDeclaredType.domain[0].swiftType.isInout()
  }

/**
 * Returns type symbol of the mutable state [dependentExpression] depends on or this expression for self expression, or null
 * for immutable expressions
 *
 * [dependentExpression] expression on which the mutable state depends or null for mutable self
 */
fun SwiftExpression.mutableType(dependentExpression: SwiftExpression?): SwiftTypeSymbol? {
  // For `a.x` with dependent expression `a`, a value-typed `a` that isn't itself mutable gives
  // null. A reference or unresolved type goes on to symbol resolution.
  if (dependentExpression != null) {
    val type = dependentExpression.type
    if (type.isAlwaysMutable() == false && !dependentExpression.isMutable) {
      return null
    }
    return unwrapOptionalAndResolveToSymbol(type)
  }

  // The first recognised ancestor decides; others, including functions not directly in a type and
  // initializers whose parent isn't a type, are skipped.
  var context: PsiElement? = this.context
  while (context != null) {
    val contextParent: PsiElement? = context.parent
    val mutableDeclaration = when {
      context is SwiftFile -> return null

      context is SwiftInitializerDeclaration -> contextParent as? SwiftTypeDeclaration
      context is SwiftFunctionDeclaration && contextParent is SwiftTypeDeclaration -> {
        // A non-mutating method of a struct or enum can't mutate self, so the search ends with
        // null instead of continuing outward.
        if (context.hasMutatingSpecifier || contextParent.isAlwaysMutable()) {
          contextParent
        }
        else {
          return null
        }
      }

      // The type is taken as the parent of the enclosing member declaration.
      context is SwiftModifierClause && context.hasMutatingSpecifier || context is SwiftSetterClause -> {
        PsiTreeUtil.getParentOfType(context, SwiftMemberDeclaration::class.java)?.parent as? SwiftTypeDeclaration
      }

      // Reached only when no method, initializer or accessor of this type encloses the expression.
      context is SwiftTypeDeclaration -> if (context.isAlwaysMutable()) context else return null

      else -> null
    }
    if (mutableDeclaration != null) {
      // Extensions are unwrapped so the result is the extended type.
      return mutableDeclaration.swiftSymbol?.let { it.unwrapExtension() }
    }
    context = contextParent
  }
  return null
}

private fun unwrapOptionalAndResolveToSymbol(type: SwiftType) = type.unwrapOptional().resolveClassTypeSymbol()

/**
 * Returns true if this expression is inside a non-convenience initializer, false otherwise.
 */
fun SwiftExpression.isInInitializer(): Boolean {
  // With strict = true the search starts at the parent and stops at the nearest type declaration,
  // so an outer type's initializer doesn't count inside a nested type. A convenience initializer
  // maps to null, giving false.
  return PsiTreeUtil.getParentOfType(this, SwiftInitializerDeclaration::class.java, true, SwiftTypeDeclaration::class.java)
           ?.takeUnless { it.isConvenience } != null
}

/**
 * Classes and actors are mutable; an extension follows its base type (false when unresolved);
 * every other declaration gives false.
 */
private fun SwiftTypeDeclaration.isAlwaysMutable() = when (this) {
  is SwiftActorDeclaration,
  is SwiftClassDeclaration -> true

  is SwiftExtensionDeclaration -> baseClassReference?.type?.isAlwaysMutable() ?: false

  else -> false
}

/**
 * Null when the unwrapped type doesn't resolve to a symbol. Callers test == false or != false, so
 * null always falls on the reference-type side.
 */
fun SwiftType.isAlwaysMutable(): Boolean? = unwrapOptionalAndResolveToSymbol(this)?.isAlwaysMutable()

/**
 * True for reference semantics; extensions defer to their base type. Unhandled symbol kinds are
 * logged as errors and treated as value types.
 */
fun SwiftTypeSymbol.isAlwaysMutable(): Boolean = when (this) {
  is SwiftActorSymbol,
  is SwiftClassSymbol -> true
  is SwiftProtocolSymbol -> isClassProtocol
  is SwiftExtensionSymbol -> resolveBaseTypeSymbol()?.isAlwaysMutable() ?: false
  is SwiftTypeAliasSymbol,
  is SwiftEnumSymbol,
  is SwiftGenericSymbol,
  is SwiftStructSymbol -> false
  else -> {
    OCLog.LOG.error("Swift symbol is not considered in mutability calculations: " + this::class.java.simpleName)
    false
  }
}

fun SwiftSymbol.isReadWrite(): Boolean = this is SwiftSettableSymbol && !isReadOnly

/**
 * The subscripted base expression is what the mutating context is built from.
 */
fun inferIsMutable(expression: SwiftSubscriptExpression): Boolean? = inferIsMutableOf(expression) {
  SwiftMutatingContext.createForExpression(expression, expression.invokedExpression)
}

/**
 * The qualifier, null for an unqualified name, is what the mutating context is built from.
 */
fun inferIsMutable(expression: SwiftReferenceExpression): Boolean? = inferIsMutableOf(expression) {
  SwiftMutatingContext.createForExpression(expression, expression.qualifier)
}

/**
 * Implicit members have no base to inspect, so the IGNORE context is used.
 */
fun inferIsMutable(expression: SwiftImplicitMemberExpression): Boolean? = inferIsMutableOf(expression) { SwiftMutatingContext.IGNORE }

private fun <E> inferIsMutableOf(expression: E, mutationContext: () -> SwiftMutatingContext): Boolean?
  where E : SwiftReferenceElement<*>, E : SwiftExpression {
  // Implicit references inside an operator expression, not crossing a control-flow owner, are
  // inferred twice under assumed results. True if the pass assuming true gives true, false if the
  // pass assuming false gives false, otherwise null.
  val isInOperatorExpr = PsiTreeUtil.getParentOfType(expression, SwiftOperatorExpression::class.java, true,
                                                     SwiftControlFlowOwner::class.java) != null
  return if (isInOperatorExpr && SwiftPsiUtil.isImplicitOrImplicitlyQualified(expression)) {
    val resolveContext = expression.symbolsManager.resolveContext
    val resultAssumingTrue = resolveContext.tryRecursiveInference(expression, true, CacheKind.Mutability,
                                                                  expression.project) { expression.advancedResolve().asValidSymbolResult()?.symbol?.isMutable(mutationContext()) }
    if (resultAssumingTrue == true) {
      return true
    }
    val resultAssumingFalse = resolveContext.tryRecursiveInference(expression, false, CacheKind.Mutability,
                                                                   expression.project) { expression.resolveToSymbol()?.isMutable(mutationContext()) }
    if (resultAssumingFalse == false) false else null
  }
  else {
    // The mutating context is built only when a symbol resolves; an unresolved reference gives
    // null.
    expression.resolveToSymbol()?.isMutable(mutationContext())
  }
}

/**
 * Both must hold: a settable symbol flagged mutable, and a context that allows mutating it.
 */
private fun SwiftSymbol.isMutable(mutatingContext: SwiftMutatingContext) = (this as? SwiftSettableSymbol)?.isMutable == true &&
                                                                           mutatingContext.canMutateSymbol(this)

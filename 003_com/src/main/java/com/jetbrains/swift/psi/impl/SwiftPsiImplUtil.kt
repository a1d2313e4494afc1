/*
 * Supplies the behaviour behind Swift PSI element accessors. Each top-level function takes the
 * element as its first argument, reads its AST children or PSI tree, and returns a child, a
 * derived type or a flag. The SwiftPsiImplUtil object at the end forwards every call to the
 * top-level function or property of the same name, so each piece of logic exists once. Several
 * helpers build on each other: isStatement guards findContainingStatement and
 * replaceWithStatement, setInitializer goes through setExpression, and getSwitchCaseList recurses
 * through conditional directives. No state is kept in this file between calls.
 */
package com.jetbrains.swift.psi.impl

import com.intellij.lang.ASTNode
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.impl.source.SourceTreeToPsiMap
import com.intellij.psi.impl.source.tree.LeafElement
import com.intellij.psi.impl.source.tree.TreeUtil
import com.intellij.psi.tree.IElementType
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.IncorrectOperationException
import com.intellij.util.containers.ContainerUtil
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.codeinsight.resolve.module.iocache.SwiftModuleIOCacheUtils
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.psi.EscapeKind
import com.jetbrains.swift.psi.SwiftAttributes
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftClosureExpression
import com.jetbrains.swift.psi.SwiftCodeBlock
import com.jetbrains.swift.psi.SwiftComment
import com.jetbrains.swift.psi.SwiftConditionalDirective
import com.jetbrains.swift.psi.SwiftDeclarationSpecifier
import com.jetbrains.swift.psi.SwiftDidSetClause
import com.jetbrains.swift.psi.SwiftEllipsisTypeElement
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftExpressionPattern
import com.jetbrains.swift.psi.SwiftFile
import com.jetbrains.swift.psi.SwiftGenericArgumentClause
import com.jetbrains.swift.psi.SwiftGenericParameterClause
import com.jetbrains.swift.psi.SwiftIdentifierPattern
import com.jetbrains.swift.psi.SwiftImplicitForcedValueExpression
import com.jetbrains.swift.psi.SwiftImplicitOptionalChainingExpression
import com.jetbrains.swift.psi.SwiftImplicitSubscriptExpression
import com.jetbrains.swift.psi.SwiftInitializer
import com.jetbrains.swift.psi.SwiftInitializerDeclaration
import com.jetbrains.swift.psi.SwiftInoutIsolatedTypeElement
import com.jetbrains.swift.psi.SwiftLabeledStatement
import com.jetbrains.swift.psi.SwiftMemberDeclaration
import com.jetbrains.swift.psi.SwiftModifierBlock
import com.jetbrains.swift.psi.SwiftModifierClause
import com.jetbrains.swift.psi.SwiftNamedElement
import com.jetbrains.swift.psi.SwiftPattern
import com.jetbrains.swift.psi.SwiftPrimaryAssociatedType
import com.jetbrains.swift.psi.SwiftProtocolCompositionTypeElement
import com.jetbrains.swift.psi.SwiftPsiElement
import com.jetbrains.swift.psi.SwiftQualifiedReferenceElement
import com.jetbrains.swift.psi.SwiftRecursiveVisitor
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.SwiftRequirement
import com.jetbrains.swift.psi.SwiftStatement
import com.jetbrains.swift.psi.SwiftStatementOwner
import com.jetbrains.swift.psi.SwiftSubscriptExpression
import com.jetbrains.swift.psi.SwiftSwitchCase
import com.jetbrains.swift.psi.SwiftSwitchStatement
import com.jetbrains.swift.psi.SwiftTrailingClosureArgument
import com.jetbrains.swift.psi.SwiftTuplePatternItem
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.SwiftTypeElement
import com.jetbrains.swift.psi.SwiftTypeFragment
import com.jetbrains.swift.psi.SwiftWillSetClause
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftBuildingService
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol

/**
 * Delegates to buildTypesFromList with the clause's type elements; the protocol-composition
 * overload below does the same with its reference type elements.
 */
fun getTypes(clause: SwiftGenericArgumentClause): List<SwiftType> =
  buildTypesFromList(clause.typeElementList)

/**
 * Only direct children of the clause are collected, in source order; deeper descendants are
 * ignored.
 */
fun getPrimaryAssociatedTypeList(clause: SwiftGenericParameterClause): List<SwiftPrimaryAssociatedType> =
  PsiTreeUtil
    .getChildrenOfTypeAsList(clause, SwiftPrimaryAssociatedType::class.java)
    .toList()

fun getTypes(protocolCompositionTypeElement: SwiftProtocolCompositionTypeElement): List<SwiftType> =
  buildTypesFromList(protocolCompositionTypeElement.referenceTypeElementList)

/**
 * The subject is the first direct child whose type is in the EXPRESSIONS set; the result is null
 * when there is no such child.
 */
fun getExpression(statement: SwiftSwitchStatement): SwiftExpression? =
  statement.node.findChildByType(SwiftTokenTypes.EXPRESSIONS)?.getPsi(SwiftExpression::class.java)

/**
 * Uses the PSI context rather than the parent, and returns null whenever that context is not a
 * type declaration.
 */
fun getContainingClass(declaration: SwiftMemberDeclaration): SwiftTypeDeclaration? =
  declaration.context as? SwiftTypeDeclaration

/**
 * Finds the first direct child node in CODE_BLOCKS. When there is none, the null node maps to a
 * null PSI element, and the safe cast also turns any non-SwiftCodeBlock into null.
 */
fun getCodeBlock(psiElement: PsiElement): SwiftCodeBlock? =
  SourceTreeToPsiMap
    .treeElementToPsi(psiElement.node
                        .findChildByType(SwiftTokenTypes.CODE_BLOCKS)) as? SwiftCodeBlock

/**
 * Takes the same path as getCodeBlock, so it yields the first code block child of whatever element
 * it is given.
 */
fun getElseBlock(psiElement: PsiElement): SwiftCodeBlock? =
  getCodeBlock(psiElement)

/**
 * Only the first modifier clause decides. An empty clause list gives null, which is neither clause
 * type, so the result is false.
 */
fun isObserving(modifier: SwiftModifierBlock): Boolean {
  val modifierClause: SwiftModifierClause? =
    ContainerUtil.getFirstItem(modifier.modifierClauseList)
  return modifierClause is SwiftWillSetClause
      || modifierClause is SwiftDidSetClause
}

/**
 * Unlike the switch-statement overload, this one asserts that the expression exists, so a pattern
 * with no expression child throws a NullPointerException.
 */
fun getExpression(pattern: SwiftExpressionPattern): SwiftExpression {
  val child = pattern.node
    .findChildByType(SwiftTokenTypes.EXPRESSIONS)!!
  return child.getPsi(SwiftExpression::class.java)
}

// The type before the colon or `==` (`T: Proto` and `T == Int` give `T`).
fun getTargetTypeElement(requirement: SwiftRequirement): SwiftTypeElement =
  PsiTreeUtil.getChildOfType(requirement, SwiftTypeElement::class.java)!!

/**
 * findChildOfType searches all descendants depth-first, not only direct children, so an
 * initializer nested below the element can be returned; null when none exists.
 */
fun getInitializer(element: SwiftPsiElement): SwiftInitializer? {
  return PsiTreeUtil.findChildOfType(element, SwiftInitializer::class.java)
}

/**
 * Null when the item has no name element.
 */
fun getName(item: SwiftTuplePatternItem): String? =
  item.nameElement?.name

/**
 * True only for a closure expression whose direct parent is a trailing-closure argument; a closure
 * wrapped in anything else gives false.
 */
fun isTailClosure(closure: PsiElement): Boolean =
  closure is SwiftClosureExpression
      && closure.parent is SwiftTrailingClosureArgument

/**
 * The smart cast makes this call resolve to the SwiftStatement overload below, so it does not
 * recurse into itself; non-statements give false.
 */
fun isStatement(element: PsiElement): Boolean =
  element is SwiftStatement && isStatement(element)

/**
 * A statement counts only when its direct parent owns statements or labels it. When the parent is
 * a file, that file must also pass SwiftFile.isMain.
 */
fun isStatement(element: SwiftStatement): Boolean {
  val parent = element.parent
  val validParent =
    parent is SwiftStatementOwner || parent is SwiftLabeledStatement
  return validParent && (parent !is SwiftFile || SwiftFile.isMain(parent))
}

/**
 * Starts from the element itself, which is returned at once if it already is a statement. Each
 * further step jumps to the nearest strict SwiftStatement ancestor, and getParentOfType gives null
 * if it meets a SwiftStatementOwner first, which ends the loop with null.
 */
fun findContainingStatement(element: PsiElement): SwiftStatement? {
  var statement: PsiElement? = element
  while (statement != null && !isStatement(statement)) {
    statement = PsiTreeUtil.getParentOfType(statement,
                                            SwiftStatement::class.java,
                                            true,
                                            SwiftStatementOwner::class.java)
  }
  return statement as? SwiftStatement
}

// A bare `return` never ends a statement; otherwise a following `{` continues the previous statement unless it ended with `}`
fun checkIfStatementsSplit(prevStatement: ASTNode,
                           nextStatement: ASTNode): Boolean {
  val nextFirstLeaf: LeafElement? = TreeUtil.findFirstLeaf(nextStatement)
  val prevLastLeaf: ASTNode? = TreeUtil.findLastLeaf(prevStatement)
  // Both the statement type and its last leaf are checked, so a `return x` that carries a value
  // falls through to the brace rule below.
  return if (prevStatement.elementType == SwiftParserTypes.RETURN_STATEMENT
    && prevLastLeaf?.elementType == SwiftParserTypes.RETURN
  ) {
    false
  }
  else {
    // True means the two are separate statements. For example, a previous `foo()` (last leaf `)`)
    // followed by a node starting with `{` fails all four tests, so the result is false and the
    // brace joins `foo()`. A previous `if c { }` ends with `}`, so the result is true. A missing
    // leaf on either side also gives true.
    nextFirstLeaf == null
    || prevLastLeaf == null
    || nextFirstLeaf.elementType != SwiftParserTypes.L_CURLY
    || prevLastLeaf.elementType == SwiftParserTypes.R_CURLY
  }
}

/**
 * Checks for a situation, when class instance is referenced.
 * For example: 'let x: A = A.init()', then 'A.init()` is class qualifier.
 *
 * NOTE: Do not handle static modifiers of declarations using this function.
 *
 * Examples:
 * * A.init() -> true
 * * B.C() -> true
 * * let a = A() -> false
 * * a.init() -> false
 */
fun hasClassQualifier(reference: SwiftReferenceElement<*>?): Boolean {
  // strict is false, so the reference itself is tested before its descendants. A null reference
  // finds nothing and returns false, as does a reference with no qualified element inside.
  val ref = PsiTreeUtil.findChildOfType(reference, SwiftQualifiedReferenceElement::class.java, false) ?: return false
  // A qualifier that is not a plain reference expression also gives false.
  val qualifier = ref.qualifier as? SwiftReferenceExpression ?: return false

  // The answer rests on what the qualifier resolves to, not on its spelling; an unresolved
  // qualifier is not a type symbol and gives false.
  return qualifier.resolveToSymbol() is SwiftTypeSymbol
}

/**
 * For example, `foo()` and `foo[0]` give true, and `a.foo()` gives false because of its qualifier.
 * A bare `foo` used as a value also gives false, because its parent is neither a call nor a
 * subscript.
 */
fun isNonQualifiedInvokedReference(expression: SwiftExpression): Boolean =
  expression is SwiftReferenceExpression
      && expression.qualifier == null
      && (expression.parent is SwiftCallExpression || expression.parent is SwiftSubscriptExpression)

/**
 * Only a direct SwiftAttributes child is considered; the result is null if there is none.
 */
fun getAttributes(psi: SwiftTypeElement): SwiftAttributes? =
  PsiTreeUtil.getChildOfType(psi, SwiftAttributes::class.java)

/**
 * Collects identifier patterns in visiting order, so the variables of a tuple pattern come back
 * left to right.
 */
fun getVariables(pattern: SwiftPattern): List<SwiftIdentifierPattern> {
  val result = mutableListOf<SwiftIdentifierPattern>()
  pattern.accept(object : SwiftRecursiveVisitor() {
    // The override does not call the superclass method, so the walk adds the pattern and goes no
    // further below it; other pattern kinds are still traversed.
    override fun visitIdentifierPattern(o: SwiftIdentifierPattern) {
      result.add(o)
    }
  })

  return result
}

/**
 * An identifier pattern is its own single variable, so no visitor walk is needed.
 */
fun getVariables(pattern: SwiftIdentifierPattern): List<SwiftIdentifierPattern> = listOf(pattern)

/**
 * The escape kind comes from the parent when that parent is a named element; any other parent
 * gives memberDeclaration.
 */
fun getEscapeKind(pattern: SwiftIdentifierPattern): EscapeKind =
  pattern.run {
    (parent as? SwiftNamedElement)?.escapeKind ?: EscapeKind.memberDeclaration
  }

/**
 * Delegates to the SwiftBuildingService instance.
 */
fun getDeclarationSpecifier(specifier: SwiftDeclarationSpecifier): SwiftDeclarationSpecifiers =
  SwiftBuildingService.getInstance().getDeclarationSpecifier(specifier)

@Throws(IncorrectOperationException::class)
fun <S : SwiftStatement> replaceWithStatement(
  self: SwiftStatement,
  newStatement: S,
  reformat: Boolean
): S {
  // Precondition: self must pass isStatement, meaning it sits directly under a statement owner or
  // label. Otherwise the replacement is refused with IncorrectOperationException before the tree
  // changes.
  if (!isStatement(self)) {
    throw IncorrectOperationException("Cannot replace non-statement with a statement, $self")
  }
  // The result is cast to S without a check, so the caller gets back what replaceStatement
  // returned, typed as the new statement's class.
  return SwiftStatementModificationUtil.replaceStatement(self,
                                                         newStatement,
                                                         reformat) as S
}

fun setExpression(initializer: SwiftInitializer, expression: SwiftExpression): SwiftExpression {
  // Replaces the current expression when there is one. With no expression, or if the replacement
  // yields null, the new expression is added before any trailing comment instead.
  return initializer.expression?.replaceWithExpression(expression)
         ?: initializer.addBeforeTrailingComment(expression)
}

fun getType(element: SwiftTypeFragment, allowEllipsis: Boolean): SwiftType {
  // A type fragment that starts with a parse error yields UNKNOWN without reading typeElement.
  if (element.firstChild is PsiErrorElement) {
    return SwiftType.UNKNOWN
  }
  val typeElement: SwiftTypeElement = element.typeElement
  return when {
    // For example, with `Int...` and allowEllipsis false, the ellipsis is stripped and the
    // component `Int` type is returned; with allowEllipsis true, the variadic type itself is
    // returned.
    !allowEllipsis && typeElement is SwiftEllipsisTypeElement -> typeElement.component.type
    else -> typeElement.type
  }
}

/**
 * Behaves exactly like setExpression, under the initializer-setter name.
 */
fun setInitializer(initializer: SwiftInitializer, expression: SwiftExpression): SwiftExpression =
  setExpression(initializer, expression)

/**
 * A `throws` or `rethrows` initializer.
 */
fun isThrowing(declaration: SwiftInitializerDeclaration): Boolean =
  declaration.asyncThrowsClause?.let { it.isThrows || it.isRethrows } ?: false

/**
 * A symbol read from a library module's interface rather than from the project's sources.
 */
fun isLibrarySymbol(symbol: SwiftSymbol): Boolean =
  SwiftModuleIOCacheUtils.isLibraryModuleFile(symbol.containingFile)

/**
 * These implicit expressions get no type computed here; each overload gives UNKNOWN regardless of
 * the expression's content.
 */
fun inferType(element: SwiftImplicitOptionalChainingExpression): SwiftType = SwiftType.UNKNOWN
fun inferType(element: SwiftImplicitForcedValueExpression): SwiftType = SwiftType.UNKNOWN
fun inferType(element: SwiftImplicitSubscriptExpression): SwiftType = SwiftType.UNKNOWN

/**
 * Extension form for Kotlin callers; the object's getSwitchCaseList calls the private collector
 * directly and gets the same list.
 */
fun SwiftSwitchStatement.getSwitchCaseList(): List<SwiftSwitchCase> = collectSwitchCaseList(this)

/**
 * Walks direct children in order and keeps each case. A conditional directive's own children are
 * collected recursively and spliced in at its position, so `case 1`, `#if X case 2 #endif`, `case
 * 3` gives cases 1, 2, 3 in that order. All other children are skipped.
 */
private fun collectSwitchCaseList(switchCaseOwner: SwiftPsiElement): List<SwiftSwitchCase> {
  val switchCases = mutableListOf<SwiftSwitchCase>()
  for (child in switchCaseOwner.childSequence) {
    when (child) {
      is SwiftSwitchCase -> switchCases += child
      is SwiftConditionalDirective -> switchCases += collectSwitchCaseList(child)
    }
  }
  return switchCases
}

/**
 * The comment's kind is the element type of its AST node.
 */
fun SwiftComment.getTokenType(): IElementType = node.elementType

/**
 * True when a direct child node of type INOUT exists.
 */
val SwiftInoutIsolatedTypeElement.isInout: Boolean
  get() = node.findChildByType(SwiftParserTypes.INOUT) != null

/**
 * `isolated` is detected by text on an IDENTIFIER child rather than by a dedicated element type,
 * so any direct identifier child spelled exactly `isolated` counts.
 */
val SwiftInoutIsolatedTypeElement.isIsolated: Boolean
  get() = childSequence.any { it.elementType == SwiftParserTypes.IDENTIFIER && it.text == "isolated" }

/**
 * The PSI implementation helpers (the generated PSI classes call `SwiftPsiImplUtil.getCodeBlock(this)`, ...) under the name their callers use: Java and Kotlin alike call `SwiftPsiImplUtil.name(...)`. Each member
 * hands on to the top-level function or property of the same name.
 */
object SwiftPsiImplUtil {
  @JvmStatic
  fun getTypes(clause: SwiftGenericArgumentClause): List<SwiftType> = com.jetbrains.swift.psi.impl.getTypes(clause)

  @JvmStatic
  fun getPrimaryAssociatedTypeList(clause: SwiftGenericParameterClause): List<SwiftPrimaryAssociatedType> = com.jetbrains.swift.psi.impl.getPrimaryAssociatedTypeList(clause)

  @JvmStatic
  fun getTypes(protocolCompositionTypeElement: SwiftProtocolCompositionTypeElement): List<SwiftType> = com.jetbrains.swift.psi.impl.getTypes(protocolCompositionTypeElement)

  @JvmStatic
  fun getExpression(statement: SwiftSwitchStatement): SwiftExpression? = com.jetbrains.swift.psi.impl.getExpression(statement)

  @JvmStatic
  fun getContainingClass(declaration: SwiftMemberDeclaration): SwiftTypeDeclaration? = com.jetbrains.swift.psi.impl.getContainingClass(declaration)

  @JvmStatic
  fun getCodeBlock(psiElement: PsiElement): SwiftCodeBlock? = com.jetbrains.swift.psi.impl.getCodeBlock(psiElement)

  @JvmStatic
  fun getElseBlock(psiElement: PsiElement): SwiftCodeBlock? = com.jetbrains.swift.psi.impl.getElseBlock(psiElement)

  @JvmStatic
  fun isObserving(modifier: SwiftModifierBlock): Boolean = com.jetbrains.swift.psi.impl.isObserving(modifier)

  @JvmStatic
  fun getExpression(pattern: SwiftExpressionPattern): SwiftExpression = com.jetbrains.swift.psi.impl.getExpression(pattern)

  @JvmStatic
  fun getTargetTypeElement(requirement: SwiftRequirement): SwiftTypeElement = com.jetbrains.swift.psi.impl.getTargetTypeElement(requirement)

  @JvmStatic
  fun getInitializer(element: SwiftPsiElement): SwiftInitializer? = com.jetbrains.swift.psi.impl.getInitializer(element)

  @JvmStatic
  fun getName(item: SwiftTuplePatternItem): String? = com.jetbrains.swift.psi.impl.getName(item)

  @JvmStatic
  fun isTailClosure(closure: PsiElement): Boolean = com.jetbrains.swift.psi.impl.isTailClosure(closure)

  @JvmStatic
  fun isStatement(element: PsiElement): Boolean = com.jetbrains.swift.psi.impl.isStatement(element)

  @JvmStatic
  fun isStatement(element: SwiftStatement): Boolean = com.jetbrains.swift.psi.impl.isStatement(element)

  @JvmStatic
  fun findContainingStatement(element: PsiElement): SwiftStatement? = com.jetbrains.swift.psi.impl.findContainingStatement(element)

  @JvmStatic
  fun checkIfStatementsSplit(prevStatement: ASTNode, nextStatement: ASTNode): Boolean = com.jetbrains.swift.psi.impl.checkIfStatementsSplit(prevStatement, nextStatement)

  @JvmStatic
  fun hasClassQualifier(reference: SwiftReferenceElement<*>?): Boolean = com.jetbrains.swift.psi.impl.hasClassQualifier(reference)

  @JvmStatic
  fun isNonQualifiedInvokedReference(expression: SwiftExpression): Boolean = com.jetbrains.swift.psi.impl.isNonQualifiedInvokedReference(expression)

  @JvmStatic
  fun getAttributes(psi: SwiftTypeElement): SwiftAttributes? = com.jetbrains.swift.psi.impl.getAttributes(psi)

  @JvmStatic
  fun getVariables(pattern: SwiftPattern): List<SwiftIdentifierPattern> = com.jetbrains.swift.psi.impl.getVariables(pattern)

  @JvmStatic
  fun getVariables(pattern: SwiftIdentifierPattern): List<SwiftIdentifierPattern> = com.jetbrains.swift.psi.impl.getVariables(pattern)

  @JvmStatic
  fun getEscapeKind(pattern: SwiftIdentifierPattern): EscapeKind = com.jetbrains.swift.psi.impl.getEscapeKind(pattern)

  @JvmStatic
  fun getDeclarationSpecifier(specifier: SwiftDeclarationSpecifier): SwiftDeclarationSpecifiers = com.jetbrains.swift.psi.impl.getDeclarationSpecifier(specifier)

  /**
   * Keeps the unchecked cast and the IncorrectOperationException of the top-level function.
   */
  @JvmStatic
  fun <S : SwiftStatement> replaceWithStatement(self: SwiftStatement, newStatement: S, reformat: Boolean): S = com.jetbrains.swift.psi.impl.replaceWithStatement(self, newStatement, reformat)

  @JvmStatic
  fun getType(element: SwiftTypeFragment, allowEllipsis: Boolean): SwiftType = com.jetbrains.swift.psi.impl.getType(element, allowEllipsis)

  @JvmStatic
  fun setInitializer(initializer: SwiftInitializer, expression: SwiftExpression): SwiftExpression = com.jetbrains.swift.psi.impl.setInitializer(initializer, expression)

  @JvmStatic
  fun isThrowing(declaration: SwiftInitializerDeclaration): Boolean = com.jetbrains.swift.psi.impl.isThrowing(declaration)

  @JvmStatic
  fun isLibrarySymbol(symbol: SwiftSymbol): Boolean = com.jetbrains.swift.psi.impl.isLibrarySymbol(symbol)

  @JvmStatic
  fun inferType(element: SwiftImplicitOptionalChainingExpression): SwiftType = com.jetbrains.swift.psi.impl.inferType(element)

  @JvmStatic
  fun inferType(element: SwiftImplicitForcedValueExpression): SwiftType = com.jetbrains.swift.psi.impl.inferType(element)

  @JvmStatic
  fun inferType(element: SwiftImplicitSubscriptExpression): SwiftType = com.jetbrains.swift.psi.impl.inferType(element)

  /**
   * Calls the private collector rather than the extension function; both produce the same
   * flattened list.
   */
  @JvmStatic
  fun getSwitchCaseList(receiver: SwiftSwitchStatement): List<SwiftSwitchCase> = collectSwitchCaseList(receiver)

  /**
   * Exposes the extension property as a plain function taking the element as an argument.
   */
  @JvmStatic
  fun isInout(element: SwiftInoutIsolatedTypeElement): Boolean = element.isInout

  /**
   * Same as isInout, for the `isolated` text check.
   */
  @JvmStatic
  fun isIsolated(element: SwiftInoutIsolatedTypeElement): Boolean = element.isIsolated

  /**
   * Wraps the extension function so the comment can be passed as an ordinary argument.
   */
  @JvmStatic
  fun getTokenType(comment: SwiftComment): IElementType = comment.getTokenType()
}

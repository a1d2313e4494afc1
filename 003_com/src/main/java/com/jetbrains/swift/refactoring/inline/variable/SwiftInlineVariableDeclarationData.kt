/*
 * Collects one Swift variable's initializer, references and reassignments, and works out which
 * value each reference would be replaced with. findReferencesExpressions walks the statements of
 * the single owner that holds every assignment, tracking the value current before each statement.
 * findInlineVariableType then chooses to inline that value as a closure, a referenced function or
 * a copied expression. inline replaces one usage at a time, and deleteAssignments removes the
 * reassignment expressions; all maps are built once, in the constructor.
 */
package com.jetbrains.swift.refactoring.inline.variable

import com.jetbrains.swift.codeinsight.resolve.reference.assignedExpression
import com.jetbrains.swift.codeinsight.resolve.reference.findAllReferenceExpressions
import com.jetbrains.swift.codeinsight.resolve.reference.findDeclarationDefinition
import com.jetbrains.swift.psi.SwiftComplexOperatorExpression
import com.jetbrains.swift.psi.SwiftIdentifierPattern
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.refactoring.inline.SwiftInlineDeclarationData
import com.jetbrains.swift.refactoring.inline.SwiftInlineError
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.parents
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftClosureExpression
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftFunctionDeclaration
import com.jetbrains.swift.psi.SwiftPsiElement
import com.jetbrains.swift.psi.SwiftStatement
import com.jetbrains.swift.psi.impl.types.asFunctionType
import com.jetbrains.swift.refactoring.inline.hasConditionallyNotCompiledCode
import com.jetbrains.swift.refactoring.inline.replaceSafeParenthesized
import com.jetbrains.swift.refactoring.inline.function.SwiftInlineFunctionDeclarationData
import com.jetbrains.swift.refactoring.inline.function.SwiftInlineFunctionRefactoring
import com.jetbrains.swift.codeinsight.resolve.isAssigned

class SwiftInlineVariableDeclarationData(
  override val declaration: SwiftIdentifierPattern
) : SwiftInlineDeclarationData(declaration.name) {
  private val definitionExpression = declaration.findDeclarationDefinition()

  private val allReferences = declaration.findAllReferenceExpressions()

  /**
   * Only references that receive a value are kept, each paired with its assigned expression.
   */
  private val assignedExpressions = allReferences
    .mapNotNull { ref ->
      ref
        .assignedExpression()
        ?.let { SwiftInlineVariableAssignedExpression(ref, it) }
    }

  /**
   * A set, so inline can skip assignment targets in constant time.
   */
  private val assignedExpressionsReferences = assignedExpressions
    .mapTo(mutableSetOf()) { it.reference }

  /**
   * Null when the assignments span several statement owners; every later inline call then fails.
   */
  private val referencesExpressions = findReferencesExpressions(
    allReferences,
    assignedExpressions,
    definitionExpression
  )

  private val type: SwiftType = declaration.swiftType

  /**
   * True if any closure or function chosen for inlining contains conditionally compiled code.
   */
  val hasConditionallyNotCompiledCode = referencesExpressions
    .hasConditionallyNotCompiledCode()

  fun inline(reference: SwiftReferenceExpression) {
    // Left-hand sides of assignments are not usages, so they stay untouched.
    if (reference in assignedExpressionsReferences) return

    // Both a null map and a reference with no known value end in NoSingleDefinition.
    val inlineType = referencesExpressions?.get(reference)
      ?: SwiftInlineError.NoSingleDefinition.exit()

    reference.replaceUsage(type, inlineType)
  }

  fun deleteAssignments() {
    assignedExpressions.forEach { assignedExpression ->
      assignedExpression.reference.parent.run {
        if (this is SwiftComplexOperatorExpression) {
          delete()
        }
      }
    }
  }
}

internal fun SwiftReferenceExpression.replaceUsage(referenceType: SwiftType?,
                                                   inlineType: SwiftInlineVariableType) {
  // A reference being written to is never replaced.
  if (this.isAssigned()) return
  when (inlineType) {
    is SwiftInlineVariableType.Closure -> inline(inlineType.closure, this)
    is SwiftInlineVariableType.Function -> inline(inlineType.declaration, this)
    is SwiftInlineVariableType.Expression -> {
      // Each usage gets its own copy, so the source expression stays in the tree for other usages.
      val copied = inlineType.expression.copy() as SwiftExpression
      replaceSafeParenthesized(copied, referenceType, copied.type)
    }
  }
}

private fun findInlineVariableType(
  ref: SwiftReferenceExpression,
  referenceType: SwiftType,
  expression: SwiftExpression,
): SwiftInlineVariableType {
  // Closure and function inlining are only considered when the reference has a function type.
  val isFunctionalType = referenceType.asFunctionType() != null
  // A closure is inlined as a body only where the variable is called directly, as in `f()`;
  // elsewhere it is copied as an expression.
  if (isFunctionalType && expression is SwiftClosureExpression && ref.parent is SwiftCallExpression) {
    return SwiftInlineVariableType.Closure(expression)
  }
  // A value like `let f = foo` resolves to the function foo, whose body is inlined instead of the
  // name.
  val declaration = (expression as? SwiftReferenceExpression)?.resolve() as? SwiftFunctionDeclaration
  if (isFunctionalType && declaration != null) {
    return SwiftInlineVariableType.Function(declaration)
  }
  return SwiftInlineVariableType.Expression(expression)
}

/**
 * This function builds a map from all references of the declaration to their definition.
 * It returns `null` if basic dataflow heuristics failed.
 * All assignments should be in the same statement owner.
 *
 * @param allReferences all references to this declaration on which we want to inline it.
 * @param assignedExpressions assignments of new values to the declaration.
 * @param definitionExpression initializer of the declaration.
 * @return map from all references to their inline type. Null if the assignments belong to different statement owners.
 */
internal fun findReferencesExpressions(
  allReferences: List<SwiftReferenceExpression>,
  assignedExpressions: List<SwiftInlineVariableAssignedExpression>,
  definitionExpression: SwiftExpression?
): Map<SwiftReferenceExpression, SwiftInlineVariableType?>? {
  if (assignedExpressions.isEmpty()) {
    // Without reassignments every reference maps to the initializer, or to null if there is none.
    return allReferences.associateWith { ref -> definitionExpression?.let { findInlineVariableType(ref, ref.type, it) } }
  }
  // Get the statement owner where all assignments happen.
  val owner = assignedExpressions.mapTo(mutableSetOf()) { it.statementOwner }.singleOrNull() ?: return null
  // If one statement holds two assignments, associateBy keeps the last.
  val assignmentByStatement = assignedExpressions.associateBy { it.containingStatement }
  val topStatements = owner.statements.toSet()
  // Every statement gets the value last assigned in the statements before it.
  val valueBeforeStatement = mutableMapOf<SwiftStatement, SwiftExpression?>()
  var currExpression: SwiftExpression? = definitionExpression
  // Example: definition 1, statements [print(x), x = 2, print(x)] give 1, 1 and 2 before each
  // statement.
  for (stmt in owner.statements) {
    valueBeforeStatement[stmt] = currExpression
    // The value assigned here reads the variable's value before it (`total = total + 1`)
    val before = currExpression
    // For `total = total + 1` with 5 before it, the right-hand `total` is replaced in the tree by
    // a copy of 5; this is skipped when no earlier value exists.
    assignmentByStatement[stmt]?.takeIf { before != null }?.let { assignment ->
      PsiTreeUtil.findChildrenOfType(assignment.expression, SwiftReferenceExpression::class.java)
        .filter { it.resolve() == assignment.reference.resolve() }.forEach { it.replaceSafeParenthesized(before!!.copy() as SwiftExpression, null, null) }
    }
    // A statement without an assignment carries the current value forward.
    currExpression = assignmentByStatement[stmt]?.expression ?: currExpression
  }
  // Every reference is looked up in the map or implicitly resolved to the definition in case
  // it had no assignment in its statement.
  return allReferences.associateWith { ref ->
    val topStmt = findContainingTopStatement(ref, topStatements)
    // A null value, as when the first use comes before any value is known, yields a null type.
    valueBeforeStatement[topStmt]?.let { findInlineVariableType(ref, ref.type, it) }
  }
}

/**
 * The reference's function type is passed so the function is inlined against the type seen at the
 * usage.
 */
private fun inline(function: SwiftFunctionDeclaration, reference: SwiftReferenceExpression) =
  inline(reference, function) { SwiftInlineFunctionDeclarationData(it, reference.type.asFunctionType()) }

private fun inline(closure: SwiftClosureExpression, reference: SwiftReferenceExpression) =
  inline(reference, closure) { SwiftInlineFunctionDeclarationData(it) }

private inline fun <T> inline(reference: SwiftReferenceExpression,
                              declaration: T,
                              create: (T) -> SwiftInlineFunctionDeclarationData) {
  // Builds function declaration data and runs the function inline refactoring on this single
  // reference.
  val declarationData = create(declaration)
  SwiftInlineFunctionRefactoring(declarationData, reference).performRefactoring(reference)
}

internal fun Map<SwiftReferenceExpression, SwiftInlineVariableType?>?.hasConditionallyNotCompiledCode(): Boolean {
  val values = this?.values ?: return false
  return values
    .any {
      when (it) {
        is SwiftInlineVariableType.Closure -> it.closure.hasConditionallyNotCompiledCode()
        is SwiftInlineVariableType.Function -> it.declaration.hasConditionallyNotCompiledCode()
        is SwiftInlineVariableType.Expression -> false
        // Plain expressions and unknown values never report conditional code.
        null -> false
      }
    }
}

/**
 * Walks up from the reference itself to the first ancestor that is a top-level statement of the
 * owner.
 */
private fun findContainingTopStatement(ref: SwiftPsiElement, topStatements: Set<SwiftStatement>) =
  (ref.parents(withSelf = true).firstOrNull { it in topStatements } as? SwiftStatement)
  ?: SwiftInlineError.NotPartOfStatement.exit()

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

internal class SwiftInlineVariableDeclarationData(
  override val declaration: SwiftIdentifierPattern
) : SwiftInlineDeclarationData(declaration.name) {
  private val definitionExpression = declaration.findDeclarationDefinition()

  private val allReferences = declaration.findAllReferenceExpressions()

  private val assignedExpressions = allReferences
    .mapNotNull { ref ->
      ref
        .assignedExpression()
        ?.let { SwiftInlineVariableAssignedExpression(ref, it) }
    }

  private val assignedExpressionsReferences = assignedExpressions
    .mapTo(mutableSetOf()) { it.reference }

  /**
   * Kotlin initializes properties in declaration order, so this must stay below allReferences,
   * assignedExpressions and definitionExpression.
   */
  private val referencesExpressions = findReferencesExpressions(
    allReferences,
    assignedExpressions,
    definitionExpression
  )

  private val type: SwiftType = declaration.swiftType

  val hasConditionallyNotCompiledCode = referencesExpressions
    .hasConditionallyNotCompiledCode()

  fun inline(reference: SwiftReferenceExpression) {
    // Assignment targets are skipped, so a write site is never replaced by the value.
    if (reference in assignedExpressionsReferences) return

    // A null map, or a reference absent from it, aborts with NoSingleDefinition.
    val inlineType = referencesExpressions?.get(reference)
      ?: SwiftInlineError.NoSingleDefinition.exit()

    reference.replaceUsage(type, inlineType)
  }

  /**
   * Only references whose parent is a SwiftComplexOperatorExpression have that parent deleted.
   * Other assignments stay in place.
   */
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

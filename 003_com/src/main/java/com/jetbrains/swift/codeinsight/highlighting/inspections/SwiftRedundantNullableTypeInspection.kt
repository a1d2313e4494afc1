/*
 * Flags `let` constants and functions whose declared type is optional, yet whose value is never
 * optional or nil and fits the innermost wrapped type, and offers to remove the optional wrappers.
 * The visitor works out one assigned type from the initializer or implicit return expression.
 * Failing that, it uses the single type shared by all assignments or return statements.
 * checkAssignedType then tests that type against the innermost component and highlights the
 * optional markers. componentOptional and outerOptional walk nested optional type elements inward
 * and outward, and both the visitor and the quick fix use them.
 */
package com.jetbrains.swift.codeinsight.highlighting.inspections

import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.util.TextRange
import com.intellij.psi.search.LocalSearchScope
import com.intellij.refactoring.suggested.endOffset
import com.intellij.refactoring.suggested.startOffset
import com.jetbrains.swift.SwiftBundle.message
import com.jetbrains.swift.codeinsight.resolve.reference.assignedExpression
import com.jetbrains.swift.codeinsight.resolve.reference.findAllReferenceExpressions
import com.jetbrains.swift.psi.SwiftFunctionDeclaration
import com.jetbrains.swift.psi.SwiftIdentifierPattern
import com.jetbrains.swift.psi.SwiftOptionalTypeElement
import com.jetbrains.swift.psi.SwiftPattern
import com.jetbrains.swift.psi.SwiftReturnUtil
import com.jetbrains.swift.psi.SwiftTypeAnnotatedPattern
import com.jetbrains.swift.psi.SwiftTypeElement
import com.jetbrains.swift.psi.SwiftVariableDeclaration
import com.jetbrains.swift.psi.SwiftVisitor
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.psi.impl.types.isOptional
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftType

class SwiftRedundantNullableTypeInspection : SwiftInspection() {
  override fun buildVisitor(holder: ProblemsHolder) = object : SwiftVisitor() {
    override fun visitVariableDeclaration(o: SwiftVariableDeclaration) {
      // Only constants with exactly one pattern initializer are checked, so `let a: Int?, b: Int?`
      // is skipped by singleOrNull.
      if (!o.isConstant) return
      val patternInitializer = o.patternInitializerList.singleOrNull() ?: return
      val declaredTypePattern = patternInitializer.pattern as? SwiftTypeAnnotatedPattern ?: return
      val declaredTypeElement = declaredTypePattern.typeAnnotation.typeElement ?: return
      declaredTypeElement as? SwiftOptionalTypeElement ?: return

      val declaredIdentifierPattern = declaredTypePattern.pattern
      // The initializer's type wins. Without one, the type assigned through references in the same
      // file is used.
      val assignedType = patternInitializer.initializer?.expression?.type ?:
                        declaredIdentifierPattern?.findAllReferencesAssignedCommonType() ?: return

      checkAssignedType(assignedType, declaredTypeElement) {
        message("inspection.redundant.nullable.type.error", declaredIdentifierPattern?.text)
      }
    }

    override fun visitFunctionDeclaration(o: SwiftFunctionDeclaration) {
      val declaredTypeElement = o.functionResult?.typeElement
      declaredTypeElement as? SwiftOptionalTypeElement ?: return

      // The implicit return expression's type comes first. Otherwise every return statement must
      // share one type.
      val assignedType = o.codeBlock?.let { SwiftReturnUtil.getImplicitReturnExpression(it) }?.type ?: o.findAllReturnsCommonType() ?: return
      checkAssignedType(assignedType, declaredTypeElement) { message("inspection.redundant.nullable.function.type.error", o.name) }
    }

    private fun checkAssignedType(assignedType: SwiftType, declaredTypeElement: SwiftOptionalTypeElement, messageSource: () -> String) {
      // An optional or nil value needs the optional declaration, so nothing is reported.
      if (assignedType.isOptional()) return
      val context = SwiftContext.of(declaredTypeElement)
      if (assignedType.equalsInContext(SwiftType.NIL, context)) return
      val component = componentOptional(declaredTypeElement)
      // For example, declared `Int??` and assigned `Int`: the component is `Int`, `Int` is
      // assignable, and the problem is reported.
      if (!component.type.isAssignableFrom(assignedType, context)) return
      val prevElementInOptionalType = SwiftPsiUtil.getNextNonWhitespaceOrCommentLeaf(component) ?: return
      val outerOptional = outerOptional(declaredTypeElement)
      val lastChildOfOuterOptionalType = outerOptional.lastChild ?: return
      // registerProblem expects a range relative to outerOptional, so the absolute offsets are
      // shifted by its start.
      val rangeInElement =
        TextRange(prevElementInOptionalType.startOffset, lastChildOfOuterOptionalType.endOffset).shiftLeft(outerOptional.startOffset)
      holder.registerProblem(
        outerOptional,
        rangeInElement,
        messageSource(),
        SwiftRemoveRedundantNullableTypeQuickFix
      )
    }
  }

  object SwiftRemoveRedundantNullableTypeQuickFix : SwiftQuickFixWithIntentionAction<SwiftOptionalTypeElement>(
    SwiftOptionalTypeElement::class.java,
    "inspection.redundant.nullable.type.fix"
  ) {
    override fun invoke(target: SwiftOptionalTypeElement) {
      // The whole nested chain is replaced by a copy of its innermost component, so `Int??`
      // becomes `Int`.
      outerOptional(target).replace(componentOptional(target).copy() as SwiftTypeElement)
    }
  }
}

fun SwiftFunctionDeclaration.findAllReturnsCommonType(): SwiftType? {
    val set = LinkedHashSet<SwiftType>()

    SwiftReturnUtil.collectReturnStatements(this).forEach { returnStatement ->
        val expression = returnStatement.expression
        // A bare `return` counts as VOID, so mixing it with valued returns gives two types and the
        // result is null.
        set.add(expression?.type ?: SwiftType.VOID)
    }

    // No returns or differing types both give null.
    return set.singleOrNull()
}

/**
 * Returns null when this is not an identifier pattern, when the reference search gives null, or
 * when assigned types differ. References with no assigned expression are ignored.
 */
fun SwiftPattern.findAllReferencesAssignedCommonType(): SwiftType? {
    return (this as? SwiftIdentifierPattern)
               ?.let {
                   it
                       .findAllReferenceExpressions(LocalSearchScope(it.containingFile))
                       ?.map { ref -> ref.assignedExpression()?.type }
               }
               ?.filterNotNull()
               ?.toSet()
               ?.singleOrNull()
}

fun componentOptional(elem: SwiftTypeElement): SwiftTypeElement {
    var element = elem
    // `Int??` unwraps to `Int?`, then to `Int`.
    while (element is SwiftOptionalTypeElement) {
        element = element.component
    }
    return element
}

fun outerOptional(elem: SwiftOptionalTypeElement): SwiftOptionalTypeElement {
    var element = elem
    while (true) {
        // Climbs while the parent is still an optional type and returns the topmost one.
        element = element.parent as? SwiftOptionalTypeElement
                  ?: return element
    }
}

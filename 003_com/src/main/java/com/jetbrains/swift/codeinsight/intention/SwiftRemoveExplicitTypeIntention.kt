/*
 * Removes an optional type annotation from a variable pattern or a closure parameter.
 * findTargetElement picks the annotation and refuses one that is mandatory. invoke first rewrites
 * the initializer's leftmost qualifier, so an implicit member such as `.caseA` does not lose the
 * type it took from the annotation. Only after that does it delete the annotation.
 * findTopMostQualifier and getInitializer supply that qualifier.
 */
package com.jetbrains.swift.codeinsight.intention

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.SwiftIntentionAction
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftClosureParameter
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftImplicitMemberExpression
import com.jetbrains.swift.psi.SwiftInitializer
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.SwiftTypeAnnotatedPattern
import com.jetbrains.swift.psi.SwiftTypeAnnotation
import com.jetbrains.swift.psi.SwiftVariableDeclaration
import com.jetbrains.swift.refactoring.disambiguateImplicitMemberExpressions
import com.jetbrains.swift.refactoring.disambiguateUsingExpectedTypeElement

internal class SwiftRemoveExplicitTypeIntention : SwiftIntentionAction<SwiftTypeAnnotation>("intention.remove.explicit.type") {

  override fun findTargetElement(file: PsiFile, editor: Editor, element: PsiElement): SwiftTypeAnnotation? {
    // A typed pattern is tried first; the closure parameter lookup below only runs when no pattern
    // annotation was found.
    var typeAnnotation = PsiTreeUtil.getParentOfType(element, SwiftTypeAnnotatedPattern::class.java)?.typeAnnotation
    if (typeAnnotation == null) {
      typeAnnotation = PsiTreeUtil.getParentOfType(element, SwiftClosureParameter::class.java)?.typeAnnotation
    }
    return typeAnnotation?.takeIf { !it.isMandatory() }
  }

  override fun invoke(project: Project, editor: Editor, target: SwiftTypeAnnotation) {
    // Null when the annotation is not inside a variable declaration, as with closure parameters,
    // or when there is no initializer; then nothing is rewritten.
    val qualifier = getInitializer(target)?.expression?.let { findTopMostQualifier(it) }
    val typeElement = target.typeElement
    // Handle first case: the RHS expression is an ImplicitMemberExpression, e.g. `let v: Enum = .caseA`.
    if (typeElement == null ||
        qualifier !is SwiftImplicitMemberExpression ||
        qualifier.disambiguateUsingExpectedTypeElement(typeElement) == null) {
      // For the other cases use a generic algorithm that would unqualify the implicit member expression accordingly.
      qualifier?.let { it.disambiguateImplicitMemberExpressions() }
    }
    // Deletion comes last because the disambiguation above reads the annotation's typeElement.
    target.delete()
  }

  /**
   * Follows qualifiers of references and invoked expressions of calls until neither applies or one
   * is null, e.g. `.foo.bar()` goes to `.foo.bar`, then `.foo`, which is returned.
   */
  private fun findTopMostQualifier(start: SwiftExpression): SwiftExpression {
    var expression: PsiElement = start

    while (true) {
      expression = when (expression) {
        is SwiftReferenceExpression -> expression.getQualifier()
        is SwiftCallExpression -> expression.invokedExpression
        else -> null
      } ?: return expression as SwiftExpression
    }
  }

  private fun getInitializer(typeAnnotation: SwiftTypeAnnotation): SwiftInitializer? {
    // Null when the annotation has no enclosing variable declaration.
    val variableDeclaration = PsiTreeUtil.getParentOfType(typeAnnotation, SwiftVariableDeclaration::class.java) ?: return null
    return PsiTreeUtil.findChildOfType(variableDeclaration, SwiftInitializer::class.java)
  }
}

package com.jetbrains.swift.codeinsight.intention

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.SwiftIntentionAction
import com.jetbrains.swift.psi.SwiftPatternInitializer
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftStatementOwner
import com.jetbrains.swift.psi.SwiftTuplePattern
import com.jetbrains.swift.psi.SwiftTuplePatternItem
import com.jetbrains.swift.psi.SwiftTypeAnnotatedPattern
import com.jetbrains.swift.psi.SwiftVariableDeclaration
import com.jetbrains.swift.psi.impl.isDeclarativeSwiftFile
import com.jetbrains.swift.lang.findTargetPatternInitializer

/**
 * Splits a variable declaration into a declaration without initializers followed by one assignment
 * statement for each initializer.
 */
class SwiftSplitDeclarationAndAssignmentIntention :
  SwiftIntentionAction<List<SwiftPatternInitializer>>("intention.split.declaration.and.assignment") {
  override fun findTargetElement(file: PsiFile, editor: Editor, element: PsiElement): List<SwiftPatternInitializer>? {
    val declaration = PsiTreeUtil.getNonStrictParentOfType(element, SwiftVariableDeclaration::class.java) ?: return null
    // The assignments become sibling statements, so the declaration must sit directly in a
    // statement owner outside a declarative Swift file.
    if (declaration.parent !is SwiftStatementOwner ||
        declaration.parent.isDeclarativeSwiftFile) return null
    val pattern = findTargetPatternInitializer(element)
    if (pattern != null) {
      // A pattern with nothing assigned has nothing to split off, so the intention is not offered.
      return if (pattern.initializer != null) listOf(pattern) else null
    }
    else {
      val patterns = declaration.patternInitializerList
      return if (patterns.isNotEmpty()) patterns else null
    }
  }

  override fun invoke(project: Project, editor: Editor, initializers: List<SwiftPatternInitializer>) {
    // Every initializer comes from the same declaration, so the first one is enough to find it.
    val anchor = initializers.first()
    val declaration = PsiTreeUtil.getNonStrictParentOfType(anchor, SwiftVariableDeclaration::class.java) ?: return
    val owner = declaration.parent as? SwiftStatementOwner ?: return

    val factory = SwiftPsiElementFactory.getInstance(project)

    // Each assignment is inserted right after the declaration, so walking in reverse keeps the assignments in declaration order.
    for (patternInitializer in initializers.reversed()) {
      // A pattern without a variable, initializer or expression is skipped, and the remaining
      // patterns are still split.
      val variable = patternInitializer.variables.firstOrNull() ?: continue
      val initializer = patternInitializer.initializer ?: continue
      val expression = initializer.expression ?: continue

      // A variable inside a tuple pattern is assigned through the whole tuple.
      val reference = if (variable.parent is SwiftTuplePatternItem) {
        // The topmost tuple is used so a nested tuple is assigned as a whole, e.g. items "a" and
        // "(b, c)" give "(a, (b, c))".
        val tuple = PsiTreeUtil.getTopmostParentOfType(variable.parent, SwiftTuplePattern::class.java)!!
        val items = tuple.tuplePatternItemList.joinToString(prefix = "(", postfix = ")") { it.text }
        factory.createExpression(items, patternInitializer)
      }
      else {
        factory.createExpression(variable.rawName ?: return, patternInitializer)
      }

      // Without a type annotation the type would be lost together with the initializer, so an explicit type is added.
      if (PsiTreeUtil.getParentOfType(variable, SwiftTypeAnnotatedPattern::class.java)?.typeAnnotation == null) {
        SwiftAddExplicitTypeIntention.addExplicitType(project, editor, variable)
      }
      val assignment = factory.createAssignment(reference, expression, patternInitializer)
      owner.addStatementAfter(assignment, declaration)
      // The initializer is cleared only after its expression has been used to build the
      // assignment.
      patternInitializer.setInitializer(null)
    }
  }
}

/*
 * Works out which execution traits (throws, async, isolation, global actor) a fragment from start
 * to end needs once it is pulled out into its own method. Each of four expression visitors walks
 * the whole scope, and a hit counts only if its text range falls inside the fragment's offsets.
 * Every hit widens the shared result through its with* calls. Isolation is looked for only after
 * the async pass, so the order of the passes matters.
 */
package com.jetbrains.swift.refactoring.extractMethod

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.swift.codeinsight.asyncThrows.SwiftAsyncExpressionVisitor
import com.jetbrains.swift.codeinsight.asyncThrows.SwiftGlobalActorIsolatedExpressionVisitor
import com.jetbrains.swift.codeinsight.asyncThrows.SwiftIsolatedExpressionVisitor
import com.jetbrains.swift.codeinsight.asyncThrows.SwiftThrowingExpressionVisitor
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalBinaryExpression
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftThrowStatement
import com.jetbrains.swift.symbols.SwiftActorSymbol
import com.jetbrains.swift.symbols.SwiftExecutionContext

/**
 * The scope must enclose both start and end, because the visitors only walk the scope and filter
 * by offset; anything outside it is never seen.
 */
internal fun inferExecutionContextForExtraction(
  start: PsiElement,
  end: PsiElement,
  scope: PsiElement
): SwiftExecutionContext {
  // Starts from DEFAULT and is reassigned by the visitor callbacks below, so the traits build up
  // one by one.
  var result: SwiftExecutionContext = SwiftExecutionContext.DEFAULT

  // Compute boundaries for the sub-fragment
  val fragmentStart = start.textRange.startOffset
  // Example: start at offset 10 and end ending at 40 give the span 10..40; an element at 12..30
  // counts, while one at 5..15 or 35..45 does not.
  val fragmentEnd = end.textRange.endOffset
  val file = scope.containingFile

  // Helper extensions to check if element is within fragment
  fun PsiElement.isInsideFragment(file: PsiFile): Boolean {
    // Containment is checked on offsets alone, so an element must lie wholly within the span, with
    // both edges inclusive.
    return file == file &&
           textRange.startOffset >= fragmentStart &&
           textRange.endOffset <= fragmentEnd
  }

  // Logical binary expressions are not PsiElements themselves, so their file is reached through
  // containingPsiElement before the same offset test.
  fun SwiftLogicalBinaryExpression.isInsideFragment(file: PsiFile): Boolean {
    return this.containingPsiElement.containingFile == file && textRange.startOffset >= fragmentStart && textRange.endOffset <= fragmentEnd
  }

  // A throw statement, a throwing expression or a throwing logical expression inside the fragment
  // each marks the result as throwing.
  object : SwiftThrowingExpressionVisitor() {
    override fun visit(throwStatement: SwiftThrowStatement) {
      if (throwStatement.isInsideFragment(file)) {
        result = result.withThrows()
      }
    }

    override fun visit(throwingExpression: SwiftExpression) {
      if (throwingExpression.isInsideFragment(file)) {
        result = result.withThrows()
      }
    }

    override fun visit(throwingExpression: SwiftLogicalBinaryExpression) {
      if (throwingExpression.isInsideFragment(file)) {
        result = result.withThrows()
      }
    }
  }.process(scope)

  // Any async expression inside the fragment marks the result async; the next pass reads that
  // flag.
  object : SwiftAsyncExpressionVisitor() {
    override fun visit(asyncExpression: SwiftExpression) {
      if (asyncExpression.isInsideFragment(file)) {
        result = result.withAsync()
      }
    }

    override fun visit(asyncExpression: SwiftLogicalBinaryExpression) {
      if (asyncExpression.isInsideFragment(file)) {
        result = result.withAsync()
      }
    }
  }.process(scope)

  // The isolation pass runs only when no async expression was found, so an async fragment never
  // gets the needs-isolation flag.
  if (!result.isAsync) {
    object : SwiftIsolatedExpressionVisitor() {
      override fun visit(isolatedExpression: SwiftExpression) {
        if (isolatedExpression.isInsideFragment(file)) {
          result = result.withNeedsIsolation()
        }
      }
    }.process(scope)
  }

  // withGlobalActor is called once for each matching expression, in visit order; how several
  // different actors combine depends on that method.
  object : SwiftGlobalActorIsolatedExpressionVisitor() {
    override fun visit(expression: SwiftExpression, globalActor: SwiftActorSymbol) {
      if (expression.isInsideFragment(file)) {
        result = result.withGlobalActor(globalActor)
      }
    }

    override fun visit(expression: SwiftLogicalBinaryExpression, globalActor: SwiftActorSymbol) {
      if (expression.isInsideFragment(file)) {
        result = result.withGlobalActor(globalActor)
      }
    }
  }.process(scope)

  return result
}

/*
 * Splices an inlined body into a call site in one of three ways, each driven through replace with
 * reference data. InlinedStatements normalizes the subject's body, moves the definitions and then
 * the body range ahead of the reference, and substitutes the result expression. InlinedClosure
 * hoists the definitions and substitutes the closure itself. InvokedClosure first substitutes the
 * call and then pushes the definitions into the body of the called closure.
 */
package com.jetbrains.swift.refactoring.inline.function

import com.intellij.psi.PsiElement
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftClosureExpression
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.refactoring.inline.addStatementOrCommentAfter

sealed interface SwiftInlineFunctionStatementsData {
  fun replace(refData: SwiftInlineFunctionReferenceData): SwiftExpression?

  class InlinedStatements(private val resultExpression: SwiftExpression?, private val resultType: SwiftType?,
                          private val definitions: List<PsiElement>, private val subject: SwiftInlineFunctionSubject)
    : SwiftInlineFunctionStatementsData {
    override fun replace(refData: SwiftInlineFunctionReferenceData): SwiftExpression? {
      // Normalize statements before moving them out of parent.
      // e.g. remove empty return statements
      subject.statementOwner?.also { normalizeStatements(it, definitions.size, refData) }

      definitions.forEach {
        refData.addBeforeReference(it)
      }

      // An empty body yields a (null, null) range, which is passed on unchanged.
      val (first, last) = subject.getStatementOwnerRange()
      refData.addRangeBeforeReference(first, last)

      return refData.replaceWith(resultExpression, resultType)
    }
  }

  class InlinedClosure(private val closureExpression: SwiftClosureExpression, private val definitions: List<PsiElement>)
    : SwiftInlineFunctionStatementsData {
    override fun replace(refData: SwiftInlineFunctionReferenceData): SwiftExpression? {
      definitions.forEach {
        refData.addBeforeReference(it)
      }

      return refData.replaceWith(closureExpression, null)
    }
  }

  class InvokedClosure(private val callExpression: SwiftCallExpression, private val definitions: List<PsiElement>)
    : SwiftInlineFunctionStatementsData {
    override fun replace(refData: SwiftInlineFunctionReferenceData): SwiftExpression? {
      val replacedExpression = refData.replaceWith(callExpression, null)

      // Find inlined closure.
      val closure = (replacedExpression as? SwiftCallExpression)?.expression as? SwiftClosureExpression
                    ?: return replacedExpression

      // Every definition is inserted at the same anchor, after the signature or else the first
      // child. Inserting them from last to first leaves them in their original order.
      definitions.asReversed().forEach {
        closure.addStatementOrCommentAfter(it, closure.closureSignature ?: closure.firstChild)
      }

      return replacedExpression
    }
  }
}

/*
 * Reports stack overflows hit during recursive resolution and offers trace-level logging. logSOE
 * wraps the error in TrimmedStackTraceError and, for expression keys, attaches the source text of
 * the outermost expression.
 */
package com.jetbrains.swift.codeinsight.resolve.recursive

import com.intellij.openapi.diagnostic.AttachmentFactory
import com.intellij.openapi.diagnostic.Logger
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.psi.SwiftExpression

object RecursiveResolveLogger {

  val LOG: Logger = Logger.getInstance(RecursiveResolveLogger::class.java)

  @JvmStatic
  fun <K> logSOE(key: K, e: StackOverflowError) {
    // Non-expression keys are logged without any context text.
    if (key is SwiftExpression) {
      val topmostExpression = findTopmostExpression(key)
      val text = topmostExpression.text
      LOG.error(e.message ?: "StackOverflowError", TrimmedStackTraceError(e),
                AttachmentFactory.createContext(text))
    }
    else {
      LOG.error(TrimmedStackTraceError(e))
    }
  }

  private fun findTopmostExpression(key: SwiftExpression): SwiftExpression {
    // This call gives null when no SwiftExpression ancestor exists, and in that case the key
    // itself is used.
    val possibleTopmostExpr = PsiTreeUtil.getTopmostParentOfType(key, SwiftExpression::class.java)
    return possibleTopmostExpr ?: key
  }

  @JvmStatic
  inline fun print(text: () -> String) {
    if (LOG.isTraceEnabled) LOG.trace(text())
  }
}

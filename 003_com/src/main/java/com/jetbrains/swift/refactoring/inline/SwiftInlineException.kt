/*
 * Carries an inline error as an unchecked exception and adds helpers that log the bad PSI and
 * abort with UnexpectedError.
 */
package com.jetbrains.swift.refactoring.inline

import com.intellij.openapi.diagnostic.Attachment
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.DebugUtil
import com.intellij.util.containers.MultiMap
import com.jetbrains.cidr.lang.OCLog

/**
 * Reports the error's full refactoring message as its own message.
 */
internal class SwiftInlineException(val reason: SwiftInlineError) : RuntimeException() {

  override val message: String
    get() = reason.message
}

/**
 * Files the error's plain description under the element, so one element can build up several
 * conflicts.
 */
internal fun MultiMap<PsiElement, String>.collect(error: SwiftInlineError, element: PsiElement) {
  putValue(element, error.getDescription())
}

internal inline fun <reified T : PsiElement, V : Any> T.requireNotNull(
  extraMessage: String = "Unexpected null",
  logAction: (T) -> Unit = { t: T ->
    OCLog.LOG.error(
      extraMessage, Attachment("invalid-psi.txt", DebugUtil.psiToString(t, true))
    )
  },
  action: (T) -> V?
): V {
  // A null result from action first runs logAction, which by default logs the element's PSI tree
  // as an attachment, and then throws.
  return action(this) ?: run {
    logAction(this)
    SwiftInlineError.UnexpectedError.exit()
  }
}

internal inline fun <reified T : PsiElement> T?.assertNull(
  extraMessage: String = "Expected null",
  logAction: (T) -> Unit = { t: T ->
    OCLog.LOG.error(
      extraMessage, Attachment("invalid-psi.txt", DebugUtil.psiToString(t, true))
    )
  }
) {
  // A non-null receiver is logged and aborts the same way; a null receiver does nothing.
  this?.run {
    logAction(this)
    SwiftInlineError.UnexpectedError.exit()
  }
}

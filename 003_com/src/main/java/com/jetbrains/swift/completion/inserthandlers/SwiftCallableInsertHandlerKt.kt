/*
 * Finds the Swift expression at an insertion context's start offset and maps it through
 * SwiftOptionalUtil's topmost optional-chaining lookup.
 */
@file:JvmName("SwiftCallableInsertHandlerKt")

package com.jetbrains.swift.completion.inserthandlers

import com.intellij.codeInsight.completion.InsertionContext
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.impl.types.SwiftOptionalUtil

fun InsertionContext.findInvokedExpression(): SwiftExpression? {
  // Uses the leaf's direct parent, and yields null when there is no leaf at that offset or the
  // parent is not a SwiftExpression.
  val element = file.findElementAt(startOffset)?.parent as? SwiftExpression
  return element?.let { SwiftOptionalUtil.topmostOptionalChainingExpression(it) }
}

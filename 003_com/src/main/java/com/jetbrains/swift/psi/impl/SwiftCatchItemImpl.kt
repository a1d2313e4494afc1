/*
 * Decides whether a Swift catch clause catches every error. isDefaultCatch walks the clause's
 * pattern from the outside in and strips single-item unlabeled tuple wrappers with
 * unwrapParentheses at each step. It returns true only on reaching a bare name or wildcard, or an
 * `is` check whose type accepts Swift.Error or Foundation.NSError.
 */
package com.jetbrains.swift.psi.impl

import com.intellij.lang.ASTNode
import com.jetbrains.swift.psi.SwiftAsPattern
import com.jetbrains.swift.psi.SwiftCatchItem
import com.jetbrains.swift.psi.SwiftIdentifierPattern
import com.jetbrains.swift.psi.SwiftIsPattern
import com.jetbrains.swift.psi.SwiftPattern
import com.jetbrains.swift.psi.SwiftTuplePattern
import com.jetbrains.swift.psi.SwiftValueBindingPattern
import com.jetbrains.swift.psi.SwiftWildcardPattern
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory

abstract class SwiftCatchItemImpl(node: ASTNode) : SwiftPsiElementImpl(node), SwiftCatchItem {
  override fun isDefaultCatch(): Boolean {
    val pattern = pattern ?: return true // absence of any pattern means a "catch all" case
    val context = SwiftPlace.of(pattern)
    var cur: SwiftPattern = pattern
    // Each pass peels one layer. An as-pattern whose type check passes, or a value binding, moves
    // cur inward, while every other case returns, so the loop ends at the innermost pattern. For a
    // binding around `(e) as NSError`, it reaches `e` and returns true.
    while (true) {
      cur = cur.unwrapParentheses()
      when (cur) {
        is SwiftIsPattern -> {
          // `case is Error` and `case is NSError` mean "catch all"
          val typeElement = cur.typeElement ?: return false
          val type = typeElement.getType()
          return type != null && isAssignableFromErrorOrNSError(type, context)
        }
        is SwiftAsPattern -> {
          // `case <pattern> as Error` and `case <pattern> as NSError` depend on the inner pattern
          val typeElement = cur.typeElement ?: return false
          val type = typeElement.getType()
          if (type == null || !isAssignableFromErrorOrNSError(type, context)) return false
          cur = cur.pattern
        }
        is SwiftIdentifierPattern, is SwiftWildcardPattern -> return true // `catch` variables which specify nothing mean "catch all" case
        is SwiftValueBindingPattern -> cur = cur.pattern ?: return false
        else -> return false
      }
    }
  }

  /**
   * True when a Swift.Error or Foundation.NSError value can be assigned to type. The NSError type
   * is only created if the Error check fails.
   */
  private fun isAssignableFromErrorOrNSError(type: SwiftType, context: SwiftPlace): Boolean {
    val typeFactory = SwiftTypeFactory.getInstance()
    val errorType = typeFactory.createClassType("Swift.Error", context)
    if (type.isAssignableFrom(errorType, context)) return true
    val nsErrorType = typeFactory.createClassType("Foundation.NSError", context)
    return type.isAssignableFrom(nsErrorType, context)
  }

  /**
   * Replaces a tuple pattern that has exactly one unlabeled item, such as `((e))`, by that item's
   * pattern, repeatedly. Several items, a label or a missing inner pattern stops it and returns
   * the pattern reached so far.
   */
  private fun SwiftPattern.unwrapParentheses(): SwiftPattern {
    var pattern = this
    while (true) {
      pattern = when (pattern) {
        is SwiftTuplePattern -> (pattern.tuplePatternItemList.singleOrNull() ?: break).takeIf { it.name == null }?.pattern ?: break
        else -> break
      }
    }
    return pattern
  }
}

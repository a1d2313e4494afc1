/*
 * Completes enum members at switch-body and case-body positions, using type information derived
 * from the nearest enclosing switch statement.
 */
package com.jetbrains.swift.completion

import com.intellij.patterns.StandardPatterns
import com.jetbrains.swift.completion.getExpectedTypeInfo
import com.jetbrains.swift.completion.addEnumMembers
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.psi.SwiftSwitchStatement

class SwiftSwitchCaseCompletionContributor : SwiftCompletionContributor() {

  init {
    extendSmartAndBasic(StandardPatterns.or(SWITCH_BODY, SwiftCompletionLocations.SWITCH_CASE_BODY)) { parameters, _, result ->
      val statement = PsiTreeUtil.getParentOfType(parameters.position,
                                                  SwiftSwitchStatement::class.java,
                                                  true)
      // No items are added when no expected type information is derived from the statement.
      val expectedType = getExpectedTypeInfo(statement) ?: return@extendSmartAndBasic

      addEnumMembers(parameters,
                                                 result,
                                                 expectedType,
                                                 parameters.completionType,
                                                 true)
    }
  }
}

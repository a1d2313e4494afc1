/*
 * Models, as three sealed cases, what an inlined variable stands for: a closure, a function
 * declaration or a general expression, each holding its node so a `when` over them is exhaustive.
 */
package com.jetbrains.swift.refactoring.inline.variable

import com.jetbrains.swift.psi.SwiftClosureExpression
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftFunctionDeclaration

sealed interface SwiftInlineVariableType {
  class Closure(val closure: SwiftClosureExpression) : SwiftInlineVariableType
  class Function(val declaration: SwiftFunctionDeclaration) : SwiftInlineVariableType
  class Expression(val expression: SwiftExpression) : SwiftInlineVariableType
}

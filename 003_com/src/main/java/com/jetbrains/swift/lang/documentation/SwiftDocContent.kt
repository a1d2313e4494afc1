/*
 * Holds what a doc comment stub needs from a callable declaration: its parameter names, whether it
 * returns a non-void value, and whether it throws. The companion extension builds it, and in dumb
 * mode it checks only the syntax of the result.
 */
package com.jetbrains.swift.lang.documentation

import com.intellij.openapi.project.DumbService
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftFunctionResult
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftType

data class SwiftDocContent(
  val parameters: List<String>,
  val returnsNotVoid: Boolean,
  val isThrowing: Boolean,
) {
  companion object {

    fun SwiftCallableDeclaration<*>?.getSwiftDocContent(): SwiftDocContent? {
      if (this == null) return null

      val isDumbMode = DumbService.getInstance(project).isDumb
      // Unnamed parameters are dropped, and a missing parameter clause gives an empty list.
      val parameters = parameterClause?.parameterList?.mapNotNull { it.name } ?: emptyList()
      // Types can't be resolved in dumb mode, so any declared result counts as non-void there
      val nonVoid = if (isDumbMode) functionResult != null else !functionResult.isVoidInContextOf(this)

      return SwiftDocContent(parameters, nonVoid, isThrowing())
    }

    private fun SwiftFunctionResult?.isVoidInContextOf(declaration: SwiftCallableDeclaration<*>): Boolean {
      // A declaration with no result clause counts as void.
      if (this == null) return true
      // A result whose type cannot be resolved counts as non-void.
      return this.typeElement?.type?.equalsInContext(SwiftType.VOID, SwiftContext.of(declaration)) ?: false
    }

  }
}

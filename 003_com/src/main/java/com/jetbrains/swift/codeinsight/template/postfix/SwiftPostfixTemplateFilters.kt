package com.jetbrains.swift.codeinsight.template.postfix

import com.intellij.psi.PsiElement
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames
import com.jetbrains.swift.codeinsight.asyncThrows.isAsyncExpression
import com.jetbrains.swift.codeinsight.asyncThrows.isThrowingExpression
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.impl.types.resolvesTo
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftOptionalType
import com.jetbrains.swift.psi.types.SwiftType

// Template-text variables of the Swift postfix templates: $expr$ is filled with the selected expression's text by the
// string-based template, $END$ is where the caret ends, the others are editable variables the templates add.
const val EXPR_VAR = "\$expr\$"
const val END_VAR = "\$END\$"
const val NAME_VAR = "\$NAME\$"
const val MATCH_VAR = "\$MATCH\$"
const val PREFIX_VAR = "\$PREFIX\$"
const val SUFFIX_VAR = "\$SUFFIX\$"
const val LOWERBOUND_VAR = "\$LOWERBOUND\$"

/** The expression is a statement of its own (not part of a larger expression, declaration or clause). */
val SwiftExpression.isTopMostExpressionFilter: Boolean
  get() = isStatement

/** A top-most expression that also passes [filter]. Callable as `e.isTopMostExpressionOfTypeFilter(f)` and `isTopMostExpressionOfTypeFilter(e, f)`. */
val isTopMostExpressionOfTypeFilter: PsiElement.((SwiftExpression) -> Boolean) -> Boolean = { filter ->
  this is SwiftExpression && isTopMostExpressionFilter && filter(this)
}

fun isBoolFilter(expression: SwiftExpression): Boolean =
  expression.type.resolvesTo(SwiftCommonClassNames.swiftBool, SwiftContext.of(expression))

fun isOptionalFilter(expression: SwiftExpression): Boolean =
  expression.type.resolveType() is SwiftOptionalType

fun isUnknownTypeFilter(expression: SwiftExpression): Boolean =
  expression.type.let { it === SwiftType.UNKNOWN || it.resolveType() === SwiftType.UNKNOWN }

fun isNoVoidFilter(expression: SwiftExpression): Boolean =
  !expression.type.equalsInContext(SwiftType.VOID, SwiftContext.of(expression))

fun SwiftExpression.isNoVoidAndNoOptionalFilter(): Boolean = isNoVoidFilter(this) && !isOptionalFilter(this)

/** Calls of async functions (and expressions holding them) are the ones an `await` or `async let` is for. */
fun SwiftExpression.mightRequireAwaitFilter(): Boolean = isAsyncExpression()

/** (throws, async) that a call in this expression asks for; null when it asks for neither. */
fun SwiftExpression.extractCallModifierRequirement(): Pair<Boolean, Boolean>? {
  val throws = isThrowingExpression()
  val async = isAsyncExpression()
  return if (throws || async) throws to async else null
}

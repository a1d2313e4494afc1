package com.jetbrains.swift.codeinsight.template.postfix.templates

import com.jetbrains.swift.codeinsight.SwiftCommonClassNames
import com.jetbrains.swift.codeinsight.template.postfix.selectorAllExpressionsWithCurrentOffset
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftLiteralExpression
import com.jetbrains.swift.psi.impl.types.resolvesTo
import com.jetbrains.swift.psi.types.SwiftContext

// String literals that are not already written as multiline ("""-delimited) strings
private fun getExpressions() = selectorAllExpressionsWithCurrentOffset { element ->
  element is SwiftExpression && element is SwiftLiteralExpression
  && element.type.resolvesTo(SwiftCommonClassNames.swiftString, SwiftContext.of(element))
  && element.firstChild?.firstChild?.text != "\"\"\""
}

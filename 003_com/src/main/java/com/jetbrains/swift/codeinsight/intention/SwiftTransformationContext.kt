/*
 * Pairs an expression with its optional operator sign for intention transformations.
 */
package com.jetbrains.swift.codeinsight.intention

import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftOperatorSign

data class SwiftTransformationContext(val expression: SwiftExpression, val operator: SwiftOperatorSign?)

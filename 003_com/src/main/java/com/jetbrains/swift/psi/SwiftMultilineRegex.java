/*
 * Joins the regex literal expression with the closed and escaped regex literal traits into one PSI
 * type, with no members of its own.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.psi.impl.expression.SwiftClosedRegexLiteral;
import com.jetbrains.swift.psi.impl.expression.SwiftEscapedRegexLiteral;

public interface SwiftMultilineRegex extends SwiftRegexLiteralExpression, SwiftClosedRegexLiteral, SwiftEscapedRegexLiteral {
}

/*
 * Regex literal type that combines the closed and escaped regex literal contracts and declares
 * nothing beyond them.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.psi.impl.expression.SwiftClosedRegexLiteral;
import com.jetbrains.swift.psi.impl.expression.SwiftEscapedRegexLiteral;

public interface SwiftSingleLineEscapedRegex extends SwiftRegexLiteralExpression, SwiftClosedRegexLiteral, SwiftEscapedRegexLiteral {
}

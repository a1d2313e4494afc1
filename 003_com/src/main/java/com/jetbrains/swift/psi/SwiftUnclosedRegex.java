/*
 * Escaped regex literal that, unlike the single-line form, is not a closed literal and adds no
 * members.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.psi.impl.expression.SwiftEscapedRegexLiteral;

public interface SwiftUnclosedRegex extends SwiftRegexLiteralExpression, SwiftEscapedRegexLiteral {
}

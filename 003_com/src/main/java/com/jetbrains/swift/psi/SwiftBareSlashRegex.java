/*
 * A regex literal expression that is also a closed regex literal, and adds no members of its own.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.psi.impl.expression.SwiftClosedRegexLiteral;

public interface SwiftBareSlashRegex extends SwiftRegexLiteralExpression, SwiftClosedRegexLiteral {
    /**
     * BareSlashRegex → UnicodeScalar DelimitedRegex UnicodeScalar
     */
}
